/*
 * Holds one page of search results as data, then a list of ListBean. Each ListBean adds an id, a
 * category, a mark count and a VIP flag to BookItemBean's fields. Callers go through
 * getData().getList(), and either step may be null.
 */
package cn.ralvonex.light.reader.model.bean;

import java.util.List;

/**
 * Response of search/: one page of books that match the keyword.
 */
public class SearchResultBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean extends BookItemBean {
            /**
             * An int here, while the shelf and store beans keep bookid as a String, so ids have to
             * be converted before they are compared or passed between them.
             */
            private int bookid;
            private String category;
            /**
             * Kept as a String, so any numeric use needs parsing first.
             */
            private String mark_count;
            /**
             * The boolean getter is named isIsvip because the field name already starts with is.
             */
            private boolean isvip;

            public int getBookid() {
                return bookid;
            }

            public String getCategory() {
                return category;
            }

            public String getMark_count() {
                return mark_count;
            }

            public boolean isIsvip() {
                return isvip;
            }

            public void setBookid(int bookid) {
                this.bookid = bookid;
            }

            public void setCategory(String category) {
                this.category = category;
            }

            public void setMark_count(String mark_count) {
                this.mark_count = mark_count;
            }

            public void setIsvip(boolean isvip) {
                this.isvip = isvip;
            }
        }
    }
}
