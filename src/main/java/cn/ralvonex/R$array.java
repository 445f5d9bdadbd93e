/*
 * Holds the constant integer ID for the zodiac array resource.
 */
package cn.ralvonex;

public final class R$array {
    public static final int zodiac = 2130903137;

    private R$array() {
    }
}
