/*
 * Callback for a click on a URL, passing the URL string.
 */
package cn.ralvonex.light.module;

public interface OnClickUrlListener {
    void onClickUrl(String url);
}
