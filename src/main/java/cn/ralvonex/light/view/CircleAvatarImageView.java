/*
 * Extends the circular image view with a user id and name that the caller sets alongside the
 * picture, so code handling a click can read back whose avatar was tapped.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round avatar that remembers whose avatar it shows, so a click listener (OnClickUserListener) can
 * open that user's profile.
 */
public class CircleAvatarImageView extends CircleImageView {

    /**
     * Defaults to 0 and null until set.
     */
    private int userId;
    private String userName;

    public CircleAvatarImageView(Context context) {
        super(context);
    }

    public CircleAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleAvatarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
