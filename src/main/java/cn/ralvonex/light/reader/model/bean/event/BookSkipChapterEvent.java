/*
 * Event that holds one chapter index, fixed at construction and readable only through its getter.
 */
package cn.ralvonex.light.reader.model.bean.event;

public class BookSkipChapterEvent {

    private int chapterIndex;

    public BookSkipChapterEvent(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }
}
