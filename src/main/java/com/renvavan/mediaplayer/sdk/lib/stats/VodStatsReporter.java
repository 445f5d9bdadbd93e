/*
 * Provides one shared stats reporter for on-demand videos, whose getType override gives the base
 * class the type "vod".
 */
package com.renvavan.mediaplayer.sdk.lib.stats;

/**
 * The stats of on-demand videos.
 */
public class VodStatsReporter extends StatsReporter {
    /**
     * Created once when the class loads, so each getInstance call returns this same object.
     */
    private static final VodStatsReporter INSTANCE = new VodStatsReporter();

    public static VodStatsReporter getInstance() {
        return INSTANCE;
    }

    @Override
    protected String getType() {
        return "vod";
    }
}
