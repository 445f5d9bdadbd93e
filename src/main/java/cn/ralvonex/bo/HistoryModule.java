/*
 * Adds a visit count to ForumModule; the count starts at 0 and changes only through setVisitCount.
 */
package cn.ralvonex.bo;

/**
 * A board from the board visit history (ModuleHistoryDBDataManager), with how often it was visited.
 */
public class HistoryModule extends ForumModule {

    private static final long serialVersionUID = 1L;

    private int visitCount;

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }
}
