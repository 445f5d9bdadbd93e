/*
 * A singleton stats reporter whose records are tagged "live" through getType.
 */
package com.renvavan.mediaplayer.sdk.lib.stats;

/**
 * The stats of live streams.
 */
public class LiveStatsReporter extends StatsReporter {
    private static final LiveStatsReporter INSTANCE = new LiveStatsReporter();

    public static LiveStatsReporter getInstance() {
        return INSTANCE;
    }

    @Override
    protected String getType() {
        return "live";
    }
}
