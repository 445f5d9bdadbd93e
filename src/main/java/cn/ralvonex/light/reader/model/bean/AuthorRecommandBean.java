package cn.ralvonex.light.reader.model.bean;

import java.util.List;

/**
 * Response of content_recommend/: books related to a book.
 */
public class AuthorRecommandBean extends BaseBean {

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
