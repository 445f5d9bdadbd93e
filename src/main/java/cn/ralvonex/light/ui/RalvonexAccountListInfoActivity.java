package cn.ralvonex.light.ui;

/**
 * 天涯号信息列表. The code names only this type: LiveShareDialogHelper counts a live share started
 * from it under the account statistics, and FriendListFragment knows it as a launch parent. No
 * code opens such a screen, so the type has no content of its own.
 */
public abstract class RalvonexAccountListInfoActivity extends ActivityExBase {
}
