/*
 * Mutable pair of an item index and an offset position, both 0 until set; it has no other logic.
 */
package cn.ralvonex.bo;

public final class ItemPosition {
    private int itemIndex;

    private int offsetPosition;

    public int getItemIndex() {
        return itemIndex;
    }

    public int getOffsetPosition() {
        return offsetPosition;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public void setOffsetPosition(int offsetPosition) {
        this.offsetPosition = offsetPosition;
    }
}
