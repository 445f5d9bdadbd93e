/*
 * Builder-style error report: of sets the code, message optionally replaces the empty default, and
 * report writes the log line and then posts the reporter itself on EventBus, so subscribers
 * receive this object and read getCode and getMessage.
 */
package com.pridelix.StreamPusher.report;

import com.pridelix.StreamPusher.event.EventBus;
import com.pridelix.StreamPusher.utils.ALog;

/**
 * Reports an error of the pusher: its code and message go to the log and, as an ErrorReporter, to
 * the pusher's event bus (where the SDK's error listener hears it).
 */
public final class ErrorReporter {
    private final int code;
    private String message = "";

    private ErrorReporter(int code) {
        this.code = code;
    }

    public static ErrorReporter of(int code) {
        return new ErrorReporter(code);
    }

    public ErrorReporter message(String message) {
        this.message = message;
        return this;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * For example, of(7).message("busy").report() logs "7: busy" under the tag ErrorReporter
     * before the post.
     */
    public void report() {
        ALog.e("ErrorReporter", code + ": " + message);
        EventBus.post(this);
    }
}
