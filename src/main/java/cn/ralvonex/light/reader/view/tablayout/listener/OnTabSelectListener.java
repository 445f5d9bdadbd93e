/*
 * Callback for tab clicks, split by position into first selection and reselection.
 */
package cn.ralvonex.light.reader.view.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
