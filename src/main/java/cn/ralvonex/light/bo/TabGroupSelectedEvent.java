/*
 * Mutable event object recording a source tab number, a previous key and an index; it takes no
 * constructor arguments, so fields stay 0 or null until the setters run.
 */
package cn.ralvonex.light.bo;

/**
 * model-tab选择切换事件
 **/
public class TabGroupSelectedEvent {

    //选择事件来源的fragment
    private int sourceTab;

    private String oldKey;
    private int index;

    public int getIndex() {
        return index;
    }

    public String getOldKey() {
        return oldKey;
    }

    public int getSourceTab() {
        return sourceTab;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOldKey(String oldKey) {
        this.oldKey = oldKey;
    }

    public void setSourceTab(int sourceTab) {
        this.sourceTab = sourceTab;
    }
}
