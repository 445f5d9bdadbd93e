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

        public static class ListBean {
            private int bookid;
            private String booktitle;
            private String author;
            private String category;
            private String content;
            private String picname;
            private String click;
            private String mark_count;
            private boolean isvip;
            private String showtypestr;

            public int getBookid() {
                return bookid;
            }

            public String getBooktitle() {
                return booktitle;
            }

            public String getAuthor() {
                return author;
            }

            public String getCategory() {
                return category;
            }

            public String getContent() {
                return content;
            }

            public String getPicname() {
                return picname;
            }

            public String getClick() {
                return click;
            }

            public String getMark_count() {
                return mark_count;
            }

            public boolean isIsvip() {
                return isvip;
            }

            public String getShowtypestr() {
                return showtypestr;
            }

            public boolean isSerializing() {
                return BookSummary.SERIALIZE_STATE_ING.equals(showtypestr);
            }

            public void setBookid(int bookid) {
                this.bookid = bookid;
            }

            public void setBooktitle(String booktitle) {
                this.booktitle = booktitle;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public void setCategory(String category) {
                this.category = category;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setPicname(String picname) {
                this.picname = picname;
            }

            public void setClick(String click) {
                this.click = click;
            }

            public void setMark_count(String mark_count) {
                this.mark_count = mark_count;
            }

            public void setIsvip(boolean isvip) {
                this.isvip = isvip;
            }

            public void setShowtypestr(String showtypestr) {
                this.showtypestr = showtypestr;
            }
        }
    }
}
