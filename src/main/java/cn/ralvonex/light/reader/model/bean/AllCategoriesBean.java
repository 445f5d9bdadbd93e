/*
 * Holds the category response: data wraps a list of channels, and each channel carries its own
 * list of Category items.
 */
package cn.ralvonex.light.reader.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Response of Home_cat/: the channels (cat_bigid, cat_bigname), each with its categories.
 */
public class AllCategoriesBean extends BaseBean {

    /**
     * No defaults are set, so data and the lists under it stay null unless they are filled in.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<Channel> list;

        public List<Channel> getList() {
            return list;
        }

        public void setList(List<Channel> list) {
            this.list = list;
        }

        /**
         * Channel implements Serializable, so a whole channel can be stored or passed by Java
         * serialization; DataBean and the outer bean cannot.
         */
        public static class Channel implements Serializable {
            private String cat_bigid;
            private String cat_bigname;
            private List<Category> list;

            public String getCat_bigid() {
                return cat_bigid;
            }

            public String getCat_bigname() {
                return cat_bigname;
            }

            public List<Category> getList() {
                return list;
            }

            public void setCat_bigid(String cat_bigid) {
                this.cat_bigid = cat_bigid;
            }

            public void setCat_bigname(String cat_bigname) {
                this.cat_bigname = cat_bigname;
            }

            public void setList(List<Category> list) {
                this.list = list;
            }
        }
    }
}
