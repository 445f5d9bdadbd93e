package cn.ralvonex.light.reader.model.bean;

import java.util.List;

/**
 * Response of the book list calls (cat_list/, free/, index_more_recommend/): one page of books.
 */
public class SubCategoryListBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<BookSummary> list;

        public List<BookSummary> getList() {
            return list;
        }

        public void setList(List<BookSummary> list) {
            this.list = list;
        }
    }
}
