package cn.ralvonex.light.reader.model.bean;

/**
 * Response of content_recommend/: books related to a book.
 */
public class AuthorRecommandBean extends ListDataBean<BookSummary> {
}
