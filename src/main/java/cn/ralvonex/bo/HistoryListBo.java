/*
 * Pairs a list of HistoryItemBo entries with a separate total; the two are set independently, so
 * total need not equal the list size.
 */
package cn.ralvonex.bo;

import java.util.List;

public class HistoryListBo extends Entity {

    private List<HistoryItemBo> list;

    private int total;

    public List<HistoryItemBo> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setList(List<HistoryItemBo> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
