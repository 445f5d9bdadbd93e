/*
 * Persists the decoding-support state in the app's default SharedPreferences, in two key sets
 * chosen by isLocal: local (1) and server (0). States are 1, 2 and 0, plus -1 for local only, and
 * -2 marks a key as cleared. saveSupportState writes the chosen key and sets its sibling keys to
 * -2, so getSupportState's fixed-order check then finds the state just saved. recordDecodeFailure
 * counts failures and marks local state -1 from the fifth one. A null Context makes writes do
 * nothing and reads return defaults.
 */
package com.renvavan.mediaplayer.sdk.internal.util.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DecodeSupportStore {



    /**
     * Local reads check supported, then unsupported, then forever-unsupported, and fall back to 0
     * when none match, even if nothing was ever saved; unknown_local itself is never read. Server
     * reads check supported, unsupported and unknown, and return -2 when none match.
     */
    public static int getSupportState(Context context, int isLocal) {

        if (context != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // Any isLocal other than 1, such as 2, reads the server keys.
            if (isLocal == 1) {
                int supportedLocal = pref.getInt("supported_local", -2);
                if (supportedLocal == 1) {
                    return 1;
                }
                int unSupported = pref.getInt("unsupported_local", -2);
                if (unSupported == 2) {
                    return 2;
                }
                int unSupportedForever = pref.getInt("unsupported_forever_local", -2);
                if (unSupportedForever == -1) {
                    return -1;
                }

                return 0;
            } else {
                int serverSupported = pref.getInt("confirmed_supported_server", -2);
                if (serverSupported == 1) {
                    return 1;
                }
                int serverUnSupported = pref.getInt("confirmed_unsupported_server", -2);
                if (serverUnSupported == 2) {
                    return 2;
                }
                int defUnknown = pref.getInt("unknown_server", -2);
                if (defUnknown == 0) {
                    return 0;
                }
                return -2;
            }

        }
        return 0;
    }


    /**
     * Counts 3 and 4 only update the number. The call that stores 5 also sets the reached flag and
     * saves local state -1, and calls that store 6 or more repeat this.
     */
    public static void recordDecodeFailure(Context context) {
        if (context != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            int times = pref.getInt("hw_decode_failed_Times", 0);
            SharedPreferences.Editor editor = pref.edit();
            times++;
            editor.putInt("hw_decode_failed_Times", times);
            if (times >= 5) {
                editor.putBoolean("max_decode_failed_times_reached", true);
                // saveSupportState uses its own editor and applies it before this method's editor
                // is applied; the two edits touch different keys.
                saveSupportState(context, -1, 1);
            }
            editor.apply();
        }
    }


    /**
     * For isLocal 1, states -1, 1 and 2 are stored, and any other state becomes unknown_local 0.
     * For isLocal 0, states 0, 1 and 2 are stored, and any other state clears all server keys to
     * -2. So saving state 5 makes the later read return -2 for the server set but 0 for the local
     * set. Other isLocal values change nothing.
     */
    public static void saveSupportState(Context context, int state, int isLocal) {
        if (context != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = pref.edit();
            if (isLocal == 1) {
                switch (state) {
                    case -1:
                        editor.putInt("unsupported_forever_local", state);
                        editor.putInt("supported_local", -2);
                        editor.putInt("unsupported_local", -2);
                        editor.putInt("unknown_local", -2);
                        break;
                    case 1:
                        editor.putInt("supported_local", state);
                        editor.putInt("unsupported_local", -2);
                        editor.putInt("unsupported_forever_local", -2);
                        editor.putInt("unknown_local", -2);
                        break;
                    case 2:
                        editor.putInt("unsupported_local", state);
                        editor.putInt("supported_local", -2);
                        editor.putInt("unsupported_forever_local", -2);
                        editor.putInt("unknown_local", -2);
                        break;
                    // Case 0 has no body and falls through, so it shares the default branch.
                    case 0:

                    default:
                        editor.putInt("unknown_local", 0);
                        editor.putInt("unsupported_forever_local", -2);
                        editor.putInt("supported_local", -2);
                        editor.putInt("unsupported_local", -2);
                        break;
                }
            } else if (isLocal == 0) {
                switch (state) {
                    case 0:
                        editor.putInt("unknown_server", state);
                        editor.putInt("confirmed_unsupported_server", -2);
                        editor.putInt("confirmed_supported_server", -2);
                        break;
                    case 1:
                        editor.putInt("confirmed_supported_server", state);
                        editor.putInt("confirmed_unsupported_server", -2);
                        editor.putInt("unknown_server", -2);
                        break;
                    case 2:
                        editor.putInt("confirmed_unsupported_server", state);
                        editor.putInt("confirmed_supported_server", -2);
                        editor.putInt("unknown_server", -2);
                        break;
                    default:
                        editor.putInt("unknown_server", -2);
                        editor.putInt("confirmed_unsupported_server", -2);
                        editor.putInt("confirmed_supported_server", -2);
                        break;
                }
            }
            editor.apply();
        }
    }


    public static int getDecodeFailureCount(Context context) {
        if (context != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            return pref.getInt("hw_decode_failed_Times", 0);
        }
        return 0;
    }


    /**
     * Clears the count and the reached flag but leaves the saved support state alone, so a local
     * -1 persists until saveSupportState replaces it.
     */
    public static void resetDecodeFailures(Context context) {
        if (context != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("hw_decode_failed_Times", 0);
            editor.putBoolean("max_decode_failed_times_reached", false);
            editor.apply();
        }
    }


    /**
     * No method in this class sets this flag back to false.
     */
    public static void markPhoneInfoUploaded(Context context) {
        if (context != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("has_upload_support_phone_info", true);
            editor.apply();
        }
    }


    public static boolean hasUploadedPhoneInfo(Context context) {
        if (context != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            return pref.getBoolean("has_upload_support_phone_info", false);
        }
        return false;
    }


    /**
     * Becomes true when recordDecodeFailure reaches five failures, and false again after
     * resetDecodeFailures.
     */
    public static boolean isMaxDecodeFailuresReached(Context context) {
        if (context != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            return pref.getBoolean("max_decode_failed_times_reached", false);
        }
        return false;
    }
}
