/*
 * Receives updates from a user screen: the title text and each follow or unfollow that succeeds.
 */
package cn.ralvonex.twitter.callback;

/**
 * A screen showing a user: told the user's name once known, and of each follow (toggled) or
 * unfollow (reverted) that succeeded.
 */
public interface TwitterCallback {

    void updateTitle(String text);

    void onActionToggled();

    void onActionReverted();
}
