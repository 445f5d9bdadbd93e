/*
 * Immutable description of one settings row, read by SettingsAdapter for its label, icon and
 * arrow.
 */
package cn.ralvonex.light.live.streampusher.model;

/**
 * One entry of the push settings panel: the view id that identifies the setting, its label, an
 * icon (0 for none), and whether choosing it opens a dialog for a value (false for an action that
 * takes effect at once, such as flipping the camera).
 */
public class SettingItem {
    /**
     * The adapter also returns this as the row id.
     */
    public final int id;
    public final String name;
    public final int iconRes;
    public final boolean hasValue;

    public SettingItem(int id, String name, int iconRes, boolean hasValue) {
        this.id = id;
        this.name = name;
        this.iconRes = iconRes;
        this.hasValue = hasValue;
    }
}
