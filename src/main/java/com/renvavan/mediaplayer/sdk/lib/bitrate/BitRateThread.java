/*
 * Loops on its own thread, reading the view's total loaded byte count and turning it into a bit
 * rate formatted to three decimals under avg_dr. Each rate goes to the reporter with the view URL
 * as chan_id. The loop ends after setRunning(false) or an interrupt, and an interrupt during the
 * sleep returns at once.
 */
package com.renvavan.mediaplayer.sdk.lib.bitrate;

import com.renvavan.mediaplayer.sdk.internal.util.log.LogUtils2;
import com.renvavan.mediaplayer.sdk.lib.videoview.CNCVideoView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reports the average data rate of the video view once a minute.
 */
public class BitRateThread extends Thread
{
    private CNCVideoView view;

    private QosReporter rep;

    /**
     * Byte count from the previous sample. Zero selects the whole-load branch, so that branch runs
     * again while nothing has loaded.
     */
    private long totalLoaded = 0L;

    /**
     * Volatile so that a setRunning call from another thread is seen by the loop. The flag is only
     * checked between one-minute sleeps.
     */
    private volatile boolean mIsRunning = true;

    public BitRateThread(CNCVideoView view, QosReporter rep)
    {
        this.view = view;
        this.rep = rep;
    }

    public void setRunning(boolean running)
    {
        this.mIsRunning = running;
    }

    @Override
    public void run()
    {
        while (this.mIsRunning && !isInterrupted())
        {
            Map args = new HashMap();
            args.put("chan_id", this.view.getUrl());
            long loaded = this.view.getTotalLoadedData();
            if (this.totalLoaded == 0L)
            {
                // First sample: rate over the whole load time
                double rate;
                // A zero load cost gives a rate of 0, which avoids dividing by zero. Example:
                // 500000 bytes over a load cost of 2000 gives 4000000 bits over 2 seconds,
                // reported as 2000000.000.
                if (this.view.getLoadCost() == 0L)
                    rate = 0.0D;
                else
                    rate = (double) loaded * 8.0D / ((double) this.view.getLoadCost() * 1.0D / 1000.0D);
                args.put("avg_dr", String.format(Locale.US, "%.3f", rate));
            }
            else
            {
                // Later samples: rate over the last minute
                double delta = loaded - this.totalLoaded;
                // This assumes exactly one sleep since the last sample. Example: 750000 new bytes
                // gives 6000000 bits over 60 seconds, reported as 100000.000.
                args.put("avg_dr", String.format(Locale.US, "%.3f", delta * 8.0D / 60.0D));
            }
            this.rep.reportBitRates(args, this.view.getContext());
            this.totalLoaded = loaded;
            try
            {
                Thread.sleep(60000L);
            }
            catch (InterruptedException e)
            {
                LogUtils2.info("BitRateThread", "InterruptedException");
                return;
            }
        }
    }
}
