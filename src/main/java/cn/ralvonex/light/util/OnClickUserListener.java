/*
 * Base click listener that builds a User from the clicked view and opens a profile screen for it.
 * Id and name come from an avatar view's own fields, from a ForumNote stored as a TextView's tag,
 * or from a TextView's tag and text. The toProfile flag and position, set by a constructor or
 * setToProfile, choose which profile screen opens.
 */
package cn.ralvonex.light.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.view.CircleAvatarImageView;

/**
 * Function: 弹出用户信息监听器 监听器基类
 */
public class OnClickUserListener implements View.OnClickListener {

    private Activity mContext;
    private boolean  toProfile;
    private int      position;

    /**
     * Leaves toProfile false and position 0, so clicks open showMyProfileActivity.
     */
    public OnClickUserListener(Activity context) {
        this.mContext = context;
    }

    @Override
    public void onClick(View v) {

        // Views of any other type leave this User with its default id and name, and it is still
        // passed on.
        User user = new User();

        if (v instanceof CircleAvatarImageView) {
            CircleAvatarImageView avatarView = (CircleAvatarImageView) v;
            user.setLoginId(avatarView.getUserId());
            user.setUserName(avatarView.getUserName());
        } else if (v instanceof TextView) {
            TextView view = (TextView) v;
            if (view.getTag() instanceof ForumNote) {
                ForumNote note = (ForumNote) view.getTag();
                // The note's true name wins; a null or empty one falls back to the author, so an
                // empty true name with author "bob" gives "bob".
                user.setUserName(TextUtils.isEmpty(note.getUserTrueName()) ? note.getAuthor() : note.getUserTrueName());
                user.setLoginId(note.getAuthorId());
            } else {
                // Here the tag must be non-null and its text a decimal int, e.g. a tag of 1024
                // gives login id 1024; otherwise toString or parseInt throws.
                user.setLoginId(Integer.parseInt(view.getTag().toString()));
                user.setUserName(view.getText().toString());
            }
        }
        // position is passed on only on the toProfile path.
        if (toProfile) {
            ActivityBuilder.showProfileActivity(mContext, user, position);
        } else {
            ActivityBuilder.showMyProfileActivity(mContext, user);
        }
    }

    public void setContext(Activity context) {
        this.mContext = context;
    }

    /**
     * Takes effect from the next click on.
     */
    public void setToProfile(boolean toProfile, int position) {
        this.toProfile = toProfile;
        this.position = position;
    }

    public OnClickUserListener(Activity context, boolean toProfile, int position) {
        this.mContext = context;
        this.toProfile = toProfile;
        this.position = position;
    }
}
