/*
 * Event that holds one BookSummary, set only by the constructor and read back through its getter,
 * with no setter.
 */
package cn.ralvonex.light.reader.model.bean.event;

import cn.ralvonex.light.reader.model.bean.BookSummary;

public class AddBookToShelfEvent {

    private BookSummary bookSummary;

    public AddBookToShelfEvent(BookSummary bookSummary) {
        this.bookSummary = bookSummary;
    }

    public BookSummary getBookSummary() {
        return bookSummary;
    }
}
