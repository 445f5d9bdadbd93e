package cn.ralvonex.light.live.player.widget.media;

import android.view.View;
import android.widget.MediaController;

/**
 * Lets a player view drive any controller through the same calls that
 * android.widget.MediaController offers, plus showOnce.
 */
public interface IMediaController {

    /**
     * Set the view that acts as the anchor for the control view. This can for
     * example be a VideoView, or your Activity's main view.
     * 
     * @param view The view to which to anchor the controller when it is
     *            visible.
     */
    public void setAnchorView(View view);

    /**
     * Set the MediaPlayer to control.
     * 
     * @param player MediaPlayerControl for this controller to callback.
     */
    public void setMediaPlayer(MediaController.MediaPlayerControl player);

    /**
     * Control the action when the seekbar is dragged by the user.
     * 
     * @param enabled whether the seekbar is activated.
     */
    public void setEnabled(boolean enabled);

    /**
     * Show the controller on screen.
     */
    public void show();

    /**
     * Show the controller on screen. It will go away automatically after
     * 'timeout' milliseconds of inactivity.
     * 
     * @param timeout The timeout in milliseconds. Use 0 to show the controller
     *            until hide() is called.
     */
    public void show(int timeout);

    /**
     * Remove the controller from the screen.
     */
    public void hide();

    /**
     * @return True if the controller is currently showing, false otherwise.
     */
    public boolean isShowing();

    /**
     * Unlike show(), this takes a view argument.
     */
    public void showOnce(View view);

}
