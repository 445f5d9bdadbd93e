/*
 * Holds one player in a static slot shared by the whole process and guarded by the class lock. The
 * Service itself is only started and stopped and cannot be bound. Putting a different value in the
 * slot stops and releases the player held before.
 */
package com.renvavan.mediaplayer.sdk.lib.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Keeps a player alive while its view is gone (background playback): the view parks its player
 * here and takes it back.
 */
public class MediaPlayerService extends Service {
    private static IMediaPlayer sMediaPlayer;

    public static Intent newIntent(Context context) {
        return new Intent(context, MediaPlayerService.class);
    }

    public static void startService(Context context) {
        context.startService(newIntent(context));
    }

    public static void stopService(Context context) {
        context.stopService(newIntent(context));
    }

    public static synchronized void setMediaPlayer(IMediaPlayer mp) {
        // Setting the same player again keeps it. Any other value, including null, stops the old
        // player if it is playing and then releases it, so clear the slot only once that player is
        // no longer used elsewhere.
        if (sMediaPlayer != null && sMediaPlayer != mp) {
            if (sMediaPlayer.isPlaying()) {
                sMediaPlayer.stop();
            }
            sMediaPlayer.release();
        }
        sMediaPlayer = mp;
    }

    public static synchronized IMediaPlayer getMediaPlayer() {
        return sMediaPlayer;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through
        // startService and stopService.
        return null;
    }
}
