package cn.ralvonex.light.reader.model.bean;

/**
 * Response of the book list calls (cat_list/, free/, index_more_recommend/): one page of books.
 */
public class SubCategoryListBean extends ListDataBean<BookSummary> {
}
