/*
 * ImageView that also carries the id and name of the user it shows. This lets a click handler read
 * who was tapped straight from the view.
 */
package cn.ralvonex.twitter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A user's avatar. It carries the id and name of the user it shows, so a click on it can open
 * that user.
 */
public class AvatarImageView extends ImageView {

    /**
     * Stays 0 until setUserId is called, so a view that was never bound reports user id 0.
     */
    private int mUserId;
    /**
     * Null until setUserName is called.
     */
    private String mUserName;

    public AvatarImageView(Context context) {
        super(context);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }
}
