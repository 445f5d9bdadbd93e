package cn.ralvonex.light.reader.model.bean;

/**
 * Response of bookdir/: the table of contents of a book.
 */
public class BookContentsBean extends ListDataBean<ContentsUnit> {
}
