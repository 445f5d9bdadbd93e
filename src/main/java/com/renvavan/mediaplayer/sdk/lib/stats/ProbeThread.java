/*
 * Builds a BitRateThread for a view and its reporter and adds no behaviour; all the work is done
 * in BitRateThread.
 */
package com.renvavan.mediaplayer.sdk.lib.stats;

import com.renvavan.mediaplayer.sdk.lib.bitrate.BitRateThread;
import com.renvavan.mediaplayer.sdk.lib.videoview.CNCVideoView;

/**
 * Probes the bit rate of the stream a view plays, once a minute while running, into the view's
 * stats reporter.
 */
public class ProbeThread extends BitRateThread {
    public ProbeThread(CNCVideoView view, StatsReporter reporter) {
        super(view, reporter);
    }
}
