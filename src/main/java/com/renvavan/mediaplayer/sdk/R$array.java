/*
 * Holds one int constant, zodiac, as a static identifier in a final class that cannot be
 * instantiated.
 */
package com.renvavan.mediaplayer.sdk;

public final class R$array {
    /**
     * Because it is a literal constant, zodiac can serve as a case label in a switch, and its
     * value is inlined into reading classes at compile time.
     */
    public static final int zodiac = 2130903137;

    private R$array() {
    }
}
