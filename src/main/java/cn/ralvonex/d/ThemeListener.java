package cn.ralvonex.d;

/**
 * A view or screen that repaints itself in the current (day or night) theme.
 */
public interface ThemeListener {
    void applyTheme();
}
