/*
 * Callback reporting the index of the page selected in a forum pager.
 */
package cn.ralvonex.light.module;

public interface OnForumViewPagerListener {
    void pageSelected(int position);
}
