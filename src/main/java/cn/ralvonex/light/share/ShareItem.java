/*
 * Holds one share menu entry, identified by its key, with a title and two icon resource ids.
 * getRes picks between the icons from the user configuration's night mode at the moment of the
 * call. equals and hashCode both look only at the key, so lists and sets treat two items with the
 * same key as one.
 */
package cn.ralvonex.light.share;

import android.content.Context;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;

/**
 * 分享窗口项: one &lt;item&gt; of a share menu xml (R.xml.share ...): its key (the "id" attribute,
 * a SharePlatformActions.PlatformEnumType value or an own key such as "tianyafriend"), its title,
 * and its icons for day and night mode. Two items are equal when their keys are equal, so that
 * ShareDialogHelper can remove an item by key.
 */
public class ShareItem extends Entity {

    private static final long serialVersionUID = 1L;

    private String name;
    private String key;
    private int iconId;
    private int nightIconId;

    /**
     * Builds a key-only item with no name and zero icons, which is enough for equality lookups
     * such as removal by key; getRes on such an item returns 0.
     */
    public ShareItem(String key) {
        this.key = key;
    }

    public ShareItem(String name, String key, int iconId, int nightIconId) {
        this.name = name;
        this.key = key;
        this.iconId = iconId;
        this.nightIconId = nightIconId;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    /**
     * The icon of the current mode; the day icon when no night icon is given.
     */
    public int getRes(Context context) {
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        // A missing configuration counts as day mode, and a zero night icon means none was given.
        if (configuration != null && configuration.isNightMode() && nightIconId != 0) {
            return nightIconId;
        }
        return iconId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ShareItem)) {
            return false;
        }
        // Null keys equal each other, so two key-less items are equal; hashCode returns 0 for them
        // so the two methods stay consistent.
        return key == null ? ((ShareItem) o).key == null : key.equals(((ShareItem) o).key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
