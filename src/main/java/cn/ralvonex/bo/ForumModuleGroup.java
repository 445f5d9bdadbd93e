/*
 * Groups forum entities under ordered CommonEntity keys, together with four int styling values for
 * the normal and selected states. The backing map is a synchronized LinkedHashMap, so iteration
 * follows insertion order. The two derived getters rebuild string-keyed maps in that same order.
 */
package cn.ralvonex.bo;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 论坛中的模块分组
 *
 */
public final class ForumModuleGroup extends Entity {

    private static final long serialVersionUID = 1L;
    /**
     * Keys are CommonEntity objects whose getKey and getName supply the string keys and labels
     * used by the derived getters.
     */
    private Map<CommonEntity, List<Entity>> groupChannelMap = Collections.synchronizedMap(new LinkedHashMap<>());

    private int textColorNormal;
    private int textColorSelected;
    private int buttonBackgroundNormal;
    private int buttonBackgroundSelected;

    public ForumModuleGroup() {
    }

    public int getButtonBackgroundNormal() {
        return buttonBackgroundNormal;
    }

    public int getButtonBackgroundSelected() {
        return buttonBackgroundSelected;
    }

    /**
     * Builds a fresh map from each key's getKey to its getName. If two keys share a getKey, the
     * later name replaces the earlier one but keeps the first position.
     */
    public Map<String, String> getGroupButtonMapList() {
        Map<String, String> groupButtonList = new LinkedHashMap<>();
        for (CommonEntity entityKey : groupChannelMap.keySet()) {
            groupButtonList.put(entityKey.getKey(), entityKey.getName());
        }
        return groupButtonList;
    }

    /**
     * Returns the live map, so any change a caller makes alters this group.
     */
    public Map<CommonEntity, List<Entity>> getGroupChannelMap() {
        return groupChannelMap;
    }

    /**
     * Each value in the result is the same list object stored in the group, so editing it edits
     * the group's contents.
     */
    public Map<String, List<Entity>> getGroupChannelMapList() {
        Map<String, List<Entity>> groupChannelList = new LinkedHashMap<>();
        for (CommonEntity entityKey : groupChannelMap.keySet()) {
            groupChannelList.put(entityKey.getKey(), groupChannelMap.get(entityKey));
        }
        return groupChannelList;
    }

    public int getTextColorNormal() {
        return textColorNormal;
    }

    public int getTextColorSelected() {
        return textColorSelected;
    }

    public void setButtonBackgroundNormal(int buttonBackgroundNormal) {
        this.buttonBackgroundNormal = buttonBackgroundNormal;
    }

    public void setButtonBackgroundSelected(int buttonBackgroundSelected) {
        this.buttonBackgroundSelected = buttonBackgroundSelected;
    }

    public void setTextColorNormal(int textColorNormal) {
        this.textColorNormal = textColorNormal;
    }

    public void setTextColorSelected(int textColorSelected) {
        this.textColorSelected = textColorSelected;
    }
}
