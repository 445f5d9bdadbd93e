/*
 * Each event becomes a small key/value map that goes to QosReporter.report with the subclass's
 * type as the tag, so every record starts with the common device fields. Subclasses only choose
 * the type.
 */
package com.renvavan.mediaplayer.sdk.lib.stats;

import com.renvavan.mediaplayer.sdk.lib.bitrate.QosReporter;
import com.renvavan.mediaplayer.sdk.lib.videoview.CNCVideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the playback events of a view (start, buffering, first frame, stop with its reason).
 */
public abstract class StatsReporter extends QosReporter {

    public enum ReportReason {
        PLAY_STOP, PLAY_PAUSE, TIMEOUT, DATA_ERR
    }

    /**
     * chan_id is the view's URL and pos is its current position as text. A null view throws before
     * anything is reported.
     */
    public void reportEvent(String event, CNCVideoView view) {
        Map<String, String> args = new HashMap<String, String>();
        args.put("event", event);
        args.put("chan_id", view.getUrl());
        args.put("pos", String.valueOf(view.getCurrentPosition()));
        report(getType(), args, view.getContext());
    }

    /**
     * The reason string is stored as given, and no position is recorded.
     */
    public void reportStopEvent(String event, CNCVideoView view, String reason) {
        Map<String, String> args = new HashMap<String, String>();
        args.put("event", event);
        args.put("chan_id", view.getUrl());
        args.put("reason", reason);
        report(getType(), args, view.getContext());
    }

    /** "live" or "vod". */
    protected abstract String getType();
}
