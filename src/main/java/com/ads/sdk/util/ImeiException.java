/*
 * Checked exception carrying only a message, which it passes to Exception.
 */
package com.ads.sdk.util;

public class ImeiException extends Exception {
    public ImeiException(String message) {
        super(message);
    }
}
