/*
 * Callback for an avatar click, given that user's id and name.
 */
package cn.ralvonex.twitter.listener;

/**
 * 头像单击监听器
 */
public interface OnAvatarClickListener {
    void onAvatarClick(int myUserId, String myUserName);
}
