/*
 * Mutable paging state that a list screen reads and updates between page loads. All fields start
 * at 0 or null, so a fresh entity reports status 0 (more pages) and page index 0, with no next
 * data.
 */
package cn.ralvonex.bo;

/**
 * Paging state of a list: the page loaded last, the page count, a load status and the data the
 * next page is asked for with (e.g. the time of the last item).
 * Status as the callers use it: 0 = more pages, 1 = loading, 2 = loaded, 3 = no more, -1 = reset.
 */
public class PageEntity extends Entity {

    private static final long serialVersionUID = 1L;

    private int pageIndex;

    private int pageCount;

    private int status;

    private Object nextData;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Object getNextData() {
        return nextData;
    }

    public void setNextData(Object nextData) {
        this.nextData = nextData;
    }

    /**
     * Takes over the state of other.
     */
    public void copy(PageEntity other) {
        // A null source leaves this state unchanged.
        if (other == null) {
            return;
        }
        pageIndex = other.pageIndex;
        pageCount = other.pageCount;
        status = other.status;
        // nextData is shared, not cloned, so both entities then point at the same object and a
        // change to it shows in both.
        nextData = other.nextData;
    }
}
