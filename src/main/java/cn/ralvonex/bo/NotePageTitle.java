/*
 * Keeps the paging state of a note page: title, current page, page size, totals and a note-level
 * page position. Page counts are also cached per page size in pageCountSize. setPageCountWithSize
 * fills that cache and getPageCountWithSize reads it, and both pick the row by the current
 * pageSize field, so setPageSize must be called first. Page sizes other than 20, 0 and 50 skip the
 * cache and use pageCount directly.
 */
package cn.ralvonex.bo;

/**
 * 记事帖子页面参数
 *
 * 
 */
public final class NotePageTitle extends Entity {

    private static final long serialVersionUID = 2L;
    private String title;                  // 标题
    private int pageIndex;                    // 页数 : 当前页数
    private int pageSize;                     // 每页显示条数
    private int pageCount;                   // 总共页数
    private int recordCount;                 // 总共条数
    private int dataSize;
    private int notePageIndex;
    private int notePageCount;
    /**
     * Column 0 holds the pageSize argument last saved for that row, and column 1 the page count
     * stored with it; a 0 in column 1 means nothing is cached.
     */
    public int[][] pageCountSize = new int[2][2];  // 保存相应参数下的页数,[0][*]保存size为20时所对应的页数,[1][*]保存size为50时所对应的页数

    /**
     * Copies the scalar fields only. pageCountSize is not copied, so this object keeps its own
     * cached counts.
     */
    public void copyFrom(NotePageTitle copyFrom) {
        this.title = copyFrom.title;
        this.dataSize = copyFrom.dataSize;
        this.recordCount = copyFrom.recordCount;
        this.pageCount = copyFrom.pageCount;
        this.pageIndex = copyFrom.pageIndex;
        this.pageSize = copyFrom.pageSize;
        this.notePageIndex = copyFrom.notePageIndex;
        this.notePageCount = copyFrom.notePageCount;
    }

    public int getDataSize() {
        return dataSize;
    }

    /**
     * @return the notePageCount
     */
    public int getNotePageCount() {
        return notePageCount;
    }

    /**
     * @return the notePageIndex
     */
    public int getNotePageIndex() {
        return notePageIndex;
    }

    /**
     * @return the pageCount
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * 获得准确的分页数
     */
    public int getPageCountWithSize() {
        // A pageSize of 0 is treated like 20. Example: with pageSize 20, pageCountSize[0][1] = 7
        // and pageCount 5, the result is 5 because of the cap below. With pageCountSize[0][1] = 0,
        // the result is pageCount.
        int myPageCount;
        if (pageSize == 20 || pageSize == 0) {
            if (pageCountSize[0][1] != 0) {
                myPageCount = pageCountSize[0][1];
            } else {
                myPageCount = pageCount;
            }
        } else if (pageSize == 50) {
            if (pageCountSize[1][1] != 0) {
                myPageCount = pageCountSize[1][1];
            } else {
                myPageCount = pageCount;
            }
        } else {
            myPageCount = pageCount;
        }

        // The result is capped at pageCount, so a cached count larger than the current total is
        // ignored.
        if (myPageCount > pageCount) {
            return pageCount;
        }
        return myPageCount;
    }

    /**
     * @return the pageIndex
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * @return the pageSize
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * @return the recordCount
     */
    public int getRecordCount() {
        return recordCount;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param dataSize the dataSize to set
     */
    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    /**
     * @param notePageCount the notePageCount to set
     */
    public void setNotePageCount(int notePageCount) {
        this.notePageCount = notePageCount;
    }

    /**
     * @param notePageIndex the notePageIndex to set
     */
    public void setNotePageIndex(int notePageIndex) {
        this.notePageIndex = notePageIndex;
    }

    /**
     * @param pageCount the pageCount to set
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * 按当前每页条数保存页数,仅在尚未保存、init为true或pageSize更大时覆盖
     *
     * @param init     初始化pageCount
     */
    public void setPageCountWithSize(int pageSize, int pNumber, boolean init) {
        // The row is chosen by the stored pageSize field, not by the pageSize argument. The
        // argument is only saved in column 0 and used in the comparison below.
        if (this.pageSize == 20 || this.pageSize == 0) {
            if (pageCountSize[0][1] == 0 || init) {
                pageCountSize[0][1] = pNumber;
                pageCountSize[0][0] = pageSize;
            } else if (pageCountSize[0][0] < pageSize) {
                pageCountSize[0][1] = pNumber;
                pageCountSize[0][0] = pageSize;
            }
        } else if (this.pageSize == 50) {
            if (this.pageCountSize[1][1] == 0 || init) {
                this.pageCountSize[1][1] = pNumber;
                this.pageCountSize[1][0] = pageSize;
            } else if (this.pageCountSize[1][0] < pageSize) {
                this.pageCountSize[1][1] = pNumber;
                this.pageCountSize[1][0] = pageSize;
            }
        } else {
            // For any other current page size the count goes straight into pageCount and nothing
            // is cached.
            pageCount = pNumber;
        }
    }

    /**
     * @param pageIndex the pageIndex to set
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * @param pageSize the pageSize to set
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * @param recordCount the recordCount to set
     */
    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
