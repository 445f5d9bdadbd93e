/*
 * A generic response holder in which data wraps a list of T. Subclasses such as
 * SubCategoryListBean fix T and inherit getData().getList().
 */
package cn.ralvonex.light.reader.model.bean;

import java.util.List;

/**
 * A reader server response whose data is one list of T (data.list).
 */
public class ListDataBean<T> extends BaseBean {

    private DataBean<T> data;

    public DataBean<T> getData() {
        return data;
    }

    public void setData(DataBean<T> data) {
        this.data = data;
    }

    public static class DataBean<T> {
        /**
         * Stored as given, with no copy, and null until setList is called.
         */
        private List<T> list;

        public List<T> getList() {
            return list;
        }

        public void setList(List<T> list) {
            this.list = list;
        }
    }
}
