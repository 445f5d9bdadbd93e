/*
 * Holds one book's details under data, alongside the status fields inherited from BaseBean.
 */
package cn.ralvonex.light.reader.model.bean;

/**
 * Response of bookinfo/: the summary of one book.
 */
public class BookInfoBean extends BaseBean {

    private BookInfo data;

    public BookInfo getData() {
        return data;
    }

    public void setData(BookInfo data) {
        this.data = data;
    }

    /**
     * Has the same fields as BookItemBean, except that the cover is picurl instead of picname and
     * there is an extra int ismark. It has no isSerializing helper, so callers compare showtypestr
     * themselves.
     */
    public static class BookInfo {
        private String booktitle;
        private String author;
        private String content;
        private String picurl;
        /**
         * click and showtypestr are kept as strings, exactly as set; nothing here parses or checks
         * them.
         */
        private String click;
        private String showtypestr;
        /**
         * ismark stays 0 when it is never set.
         */
        private int ismark;

        public String getBooktitle() {
            return booktitle;
        }

        public String getAuthor() {
            return author;
        }

        public String getContent() {
            return content;
        }

        public String getPicurl() {
            return picurl;
        }

        public String getClick() {
            return click;
        }

        public String getShowtypestr() {
            return showtypestr;
        }

        public int getIsmark() {
            return ismark;
        }

        public void setBooktitle(String booktitle) {
            this.booktitle = booktitle;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setPicurl(String picurl) {
            this.picurl = picurl;
        }

        public void setClick(String click) {
            this.click = click;
        }

        public void setShowtypestr(String showtypestr) {
            this.showtypestr = showtypestr;
        }

        public void setIsmark(int ismark) {
            this.ismark = ismark;
        }
    }
}
