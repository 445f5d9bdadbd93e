/*
 * Queues player options on this object and later replays them onto the view: each setOption
 * appends one entry, and apply sends every entry to the view's setIjkOption in insertion order.
 */
package com.renvavan.mediaplayer.sdk.core.settings;

import com.renvavan.mediaplayer.sdk.lib.videoview.CNCVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Extra player options a host sets on top of the SDK's own; the view applies them, after its own,
 * to each player it creates.
 */
public class AdvanceOptions {

    /**
     * One queued option; isString picks which value apply uses, and the other value is null or 0.
     */
    private static final class Option {
        final int category;
        final String name;
        final String stringValue;
        final long longValue;
        final boolean isString;

        Option(int category, String name, String stringValue, long longValue, boolean isString) {
            this.category = category;
            this.name = name;
            this.stringValue = stringValue;
            this.longValue = longValue;
            this.isString = isString;
        }
    }

    private final CNCVideoView view;
    private final List<Option> options = new ArrayList<Option>();

    public AdvanceOptions(CNCVideoView view) {
        this.view = view;
    }

    public AdvanceOptions setOption(int category, String name, long value) {
        // Duplicates are kept: setting the same name twice sends both, with the later one last.
        options.add(new Option(category, name, null, value, false));
        return this;
    }

    public AdvanceOptions setOption(int category, String name, String value) {
        options.add(new Option(category, name, value, 0, true));
        return this;
    }

    /**
     * The list is not cleared, so calling apply again resends every option; with no options queued
     * it does nothing.
     */
    public void apply() {
        for (Option o : options) {
            if (o.isString) {
                view.setIjkOption(o.category, o.name, o.stringValue);
            } else {
                view.setIjkOption(o.category, o.name, o.longValue);
            }
        }
    }
}
