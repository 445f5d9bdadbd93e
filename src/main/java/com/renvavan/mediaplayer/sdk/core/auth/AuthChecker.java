/*
 * Passes licence checking and error-code mapping straight to AuthHelper2, handing the listener
 * through unchanged, so core code depends on this one class.
 */
package com.renvavan.mediaplayer.sdk.core.auth;

import android.content.Context;

import com.renvavan.mediaplayer.sdk.auth.AuthHelper2;

import cnc.cad.validsdk.ValidListener;

/**
 * The SDK's licence check before playback, and the status code of a failed check.
 */
public final class AuthChecker {
    private AuthChecker() {
    }

    /** The result of the authorisation: 1 valid, 0 still pending, negative failed. */
    public static int check(Context context, ValidListener listener) {
        return AuthHelper2.authenticate(context, listener);
    }

    /**
     * Turns an error code from the validation listener into the SDK's status code.
     */
    public static int toStatusCode(int validErrorCode) {
        return AuthHelper2.mapErrorCode(validErrorCode);
    }
}
