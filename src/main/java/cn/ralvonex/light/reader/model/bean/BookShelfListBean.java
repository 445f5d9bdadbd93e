/*
 * Holds the shelf response as three nested layers: the outer bean carries data, data carries
 * dataList, and each ShelfBookInfo carries one book's fields. Callers walk getData().getDataList()
 * and must check each step for null, since a field stays null until its setter runs.
 */
package cn.ralvonex.light.reader.model.bean;

import java.util.List;

/**
 * Response of bookapi/getCenterShelfPage/: the books on the user's shelf.
 */
public class BookShelfListBean extends BaseBean {

    /**
     * Null until setData is called, so anything reading the shelf goes through this check before
     * it reaches a book.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * The setter stores the caller's list reference as it is, with no copy, so later changes
         * to that list show up here.
         */
        private List<ShelfBookInfo> dataList;

        public List<ShelfBookInfo> getDataList() {
            return dataList;
        }

        public void setDataList(List<ShelfBookInfo> dataList) {
            this.dataList = dataList;
        }

        public static class ShelfBookInfo {
            /**
             * Kept as a String here, while SearchResultBean.ListBean holds bookid as an int, so
             * ids from the two beans need a conversion before they are compared.
             */
            private String bookid;
            private String title;
            private String content;
            private String picname;
            private String showtypestr;
            /**
             * A primitive int, so a value that was never set reads as 0 rather than null.
             */
            private int ismark;

            public String getBookid() {
                return bookid;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public String getPicname() {
                return picname;
            }

            public String getShowtypestr() {
                return showtypestr;
            }

            public int getIsmark() {
                return ismark;
            }

            public void setBookid(String bookid) {
                this.bookid = bookid;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setPicname(String picname) {
                this.picname = picname;
            }

            public void setShowtypestr(String showtypestr) {
                this.showtypestr = showtypestr;
            }

            public void setIsmark(int ismark) {
                this.ismark = ismark;
            }
        }
    }
}
