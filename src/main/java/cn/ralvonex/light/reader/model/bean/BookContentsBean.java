package cn.ralvonex.light.reader.model.bean;

import java.util.List;

/**
 * Response of bookdir/: the table of contents of a book.
 */
public class BookContentsBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<ContentsUnit> list;

        public List<ContentsUnit> getList() {
            return list;
        }

        public void setList(List<ContentsUnit> list) {
            this.list = list;
        }
    }
}
