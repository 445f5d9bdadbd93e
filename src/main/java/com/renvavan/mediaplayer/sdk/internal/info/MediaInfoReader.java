/*
 * Builds a MediaInfo from the metadata Bundle of an IjkMediaPlayer. extract wraps the bundle in an
 * IjkMediaMeta and copies the container-level values: format, bitrate and the selected audio and
 * video stream indices. It then walks the stream list and sends each entry to the video setters or
 * the audio setters according to its type field. The player is fixed at construction, so each call
 * reads that player's metadata as it is at that moment.
 */
package com.renvavan.mediaplayer.sdk.internal.info;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IjkMediaMeta;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MediaInfoReader {
    IjkMediaPlayer player;

    public MediaInfoReader(IjkMediaPlayer player) {
        this.player = player;
    }

    public MediaInfo extract() {
        // With no player there is nothing to read, so the caller gets null rather than an empty
        // MediaInfo.
        if (player == null)
            return null;
        MediaInfo info = new MediaInfo();
        Bundle bundle = player.getMediaMeta();
        IjkMediaMeta meta = new IjkMediaMeta();
        meta.mMediaMeta = bundle;
        // When the key is absent, -1 stands for no selected stream.
        int videoStreamIndex = meta.getInt("video", -1);
        int audioStreamIndex = meta.getInt("audio", -1);
        info.setContainerFormat(meta.getString("format"));
        info.setBitrate(meta.getInt("bitrate"));
        info.setAudioStreamIndex(audioStreamIndex);
        info.setVideoStreamIndex(videoStreamIndex);
        ArrayList<Bundle> streams = meta.getParcelableArrayList("streams");
        // Without a stream list, the result carries only the container-level values set above.
        if (streams == null)
            return info;
        // The counter starts at -1 and advances before the null check, so each stream's index
        // matches its position in the list even when earlier entries are null.
        int i = -1;
        for (Bundle stream : streams) {
            i++;
            if (stream == null)
                continue;
            IjkMediaMeta.IjkStreamMeta streamMeta = new IjkMediaMeta.IjkStreamMeta(i);
            streamMeta.mMeta = stream;
            streamMeta.mType = streamMeta.getString("type");
            // Entries without a type are skipped, the match ignores case, and types other than
            // video or audio are ignored.
            if (TextUtils.isEmpty(streamMeta.mType))
                continue;
            // Each matching stream calls the setters again, so with several video streams the last
            // one's values replace earlier ones; audio behaves the same way.
            if (streamMeta.mType.equalsIgnoreCase("video")) {
                info.setVideoLanguage(streamMeta.getString("language"));
                info.setVideoCodec(streamMeta.getString("codec_name"));
                info.setVideoCodecLongName(streamMeta.getString("codec_long_name"));
                info.setVideoProfile(streamMeta.getString("codec_profile_id"));
                info.setFpsNum(streamMeta.getInt("fps_num"));
                info.setFpsDen(streamMeta.getInt("fps_den"));
                info.setVideoPixelFormat(streamMeta.getString("codec_pixel_format"));

            } else if (streamMeta.mType.equalsIgnoreCase("audio")) {
                info.setAudioLanguage(streamMeta.getString("language"));
                info.setAudioCodec(streamMeta.getString("codec_name"));
                info.setAudioCodecLongName(streamMeta.getString("codec_long_name"));
                info.setAudioProfile(streamMeta.getString("codec_profile_id"));
                info.setAudioSampleRate(streamMeta.getInt("sample_rate"));
                info.setAudioChannelLayout(streamMeta.getLong("channel_layout"));

            }
        }
        return info;
    }

}
