/*
 * Header entity holding a count and a layout style, where ONE_COLUMN (0) and THREE_COLUMN (1) are
 * the defined style values; the setter does not check the range.
 */
package cn.ralvonex.light.vision.adapter.bo;

import cn.ralvonex.bo.Entity;

/**
 * 头部信息
 * <p>
 */
public class VisionHeader extends Entity {

    /**
     * 一列布局
     */
    public static final int ONE_COLUMN = 0;
    /**
     * 三列布局
     */
    public static final int THREE_COLUMN = 1;

    private int style;
    private int count;

    public int getCount() {
        return count;
    }

    public int getStyle() {
        return style;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
