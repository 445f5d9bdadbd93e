package cn.ralvonex.light.my.profile;

import cn.ralvonex.light.profile.UserProfileActivity;

/**
 * 个人资料页 opened from the personal centre and from user links (ActivityBuilder.showMyProfileActivity):
 * the user profile screen for the user in "constant_user".
 */
public class MyProfileActivity extends UserProfileActivity {

    /**
     * Set when the login user's follow or fan relations changed in the friend lists, so the profile
     * counts are stale.
     */
    public static boolean isRelationChanged = false;

}
