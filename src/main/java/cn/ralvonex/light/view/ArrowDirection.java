/*
 * Maps the integer value of a layout attribute to one of four sides, for BubbleLayout and Bubble
 * to choose where the arrow goes.
 */
package cn.ralvonex.light.view;

/**
 * Side of a BubbleLayout the arrow points out of.
 */
public enum ArrowDirection {
    LEFT(0),
    RIGHT(1),
    TOP(2),
    BOTTOM(3);

    private final int value;

    ArrowDirection(int value) {
        this.value = value;
    }

    /** The direction with the given value (the bl_arrowDirection attribute), LEFT for an unknown one. */
    public static ArrowDirection fromInt(int value) {
        for (ArrowDirection arrowDirection : ArrowDirection.values()) {
            if (value == arrowDirection.getValue()) {
                return arrowDirection;
            }
        }
        // Linear scan over the four constants; any value without a match, e.g. 7, falls back to
        // LEFT.
        return LEFT;
    }

    public int getValue() {
        return value;
    }
}
