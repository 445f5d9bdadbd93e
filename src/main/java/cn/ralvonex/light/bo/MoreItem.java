/*
 * Serializable bean for one menu item. Key, name and icon are given at construction, and the
 * optional fields are filled later through setters, staying null or false until then.
 */
package cn.ralvonex.light.bo;

import java.io.Serializable;

/**
 * “发现/更多”页的一项：键、名称、图标，以及可选的显示文字、提示、所属栏目与“新活动”标记。
 */
public class MoreItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;

    private String name;

    /**
     * Resource id passed in the constructor and stored as a plain int, so it is serialized along
     * with the item.
     */
    private int drawableResId;

    private String text;

    private String tip;

    private String column;

    /**
     * False until setNewAction(true) is called; nothing else in this class changes it.
     */
    private boolean newAction;

    public MoreItem(String key, String name, int drawableResId) {
        this.key = key;
        this.name = name;
        this.drawableResId = drawableResId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDrawableResId() {
        return drawableResId;
    }

    public void setDrawableResId(int drawableResId) {
        this.drawableResId = drawableResId;
    }

    /**
     * 显示文字；为空时显示名称
     */
    public String getText() {
        // Returns the raw field, which may be null. The fallback to name when it is empty is left
        // to the caller, since this getter does not apply it.
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public boolean isNewAction() {
        return newAction;
    }

    public void setNewAction(boolean newAction) {
        this.newAction = newAction;
    }
}
