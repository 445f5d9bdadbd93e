/*
 * Holds the store page response as data, then a list of ModuleData, and under each module its own
 * list of ListBean books. A screen reads showType and showtip on each module to pick its layout,
 * then reads the module's list for its entries. ListBean adds bookid and link to the fields it
 * inherits from BookItemBean.
 */
package cn.ralvonex.light.reader.model.bean;

import java.util.List;

/**
 * Response of index530/ and cat_sex530/: the store page as a list of modules. A module's showType
 * says how it is shown (0 banner, 1 list, 2 grid), showtip how its list rows are labelled.
 */
public class BookStoreMainBean extends BaseBean {

    /**
     * Null until setData runs, so callers check it before they ask for the module list.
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
         * The setter keeps the caller's list reference without copying it. The list is null until
         * setList is called.
         */
        private List<ModuleData> list;

        public List<ModuleData> getList() {
            return list;
        }

        public void setList(List<ModuleData> list) {
            this.list = list;
        }

        public static class ModuleData {
            /**
             * Both showType and showtip are primitive ints, so a module that never had them set
             * reads 0 for each.
             */
            private int showType;
            private int showtip;
            private String sectiontitle;
            /**
             * The books of this one module. It can be null for a module whose list was never set.
             */
            private List<ListBean> list;

            public int getShowType() {
                return showType;
            }

            public int getShowtip() {
                return showtip;
            }

            public String getSectiontitle() {
                return sectiontitle;
            }

            public List<ListBean> getList() {
                return list;
            }

            public void setShowType(int showType) {
                this.showType = showType;
            }

            public void setShowtip(int showtip) {
                this.showtip = showtip;
            }

            public void setSectiontitle(String sectiontitle) {
                this.sectiontitle = sectiontitle;
            }

            public void setList(List<ListBean> list) {
                this.list = list;
            }

            /**
             * One book of a module; a banner entry with a link opens the link instead of the book.
             */
            public static class ListBean extends BookItemBean {
                /**
                 * A String here, unlike the int bookid of SearchResultBean.ListBean.
                 */
                private String bookid;
                /**
                 * Null unless setLink was called.
                 */
                private String link;

                public String getBookid() {
                    return bookid;
                }

                public String getLink() {
                    return link;
                }

                public void setBookid(String bookid) {
                    this.bookid = bookid;
                }

                public void setLink(String link) {
                    this.link = link;
                }
            }
        }
    }
}
