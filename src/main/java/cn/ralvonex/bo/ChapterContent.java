/*
 * Holds one page of a chapter's text, with the book and chapter identity, the neighbouring chapter
 * ids and the letter and page counters. The constructor is private, so instances come only from
 * ENTITY_CREATOR, and parse demands every key.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChapterContent extends Entity {

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject json) throws JSONException {
            return new ChapterContent(json);
        }
    };

    /**
     * 内容
     */
    private String chapterContent;
    private int bookId;
    private String bookName;
    private int chapterId;
    private String chapterName;
    /**
     * Kept as the raw string from JSON, while the next id is converted to an int.
     */
    private String previousChapterId;
    private int nextChapterId;
    private int pageLetter;
    private int chapterLetters;

    /**
     * curpage and maxpage are copied as they are from the JSON keys of the same names. No relation
     * between them is checked.
     */
    private int curpage;

    private int maxpage;

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getChapterContent() {
        return chapterContent;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getChapterLetters() {
        return chapterLetters;
    }

    public String getChapterName() {
        return chapterName;
    }

    public int getCurpage() {
        return curpage;
    }

    public int getMaxpage() {
        return maxpage;
    }

    public int getNextChapterId() {
        return nextChapterId;
    }

    public int getPageLetter() {
        return pageLetter;
    }

    public String getPreviousChapterId() {
        return previousChapterId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setChapterContent(String chapterContent) {
        this.chapterContent = chapterContent;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterLetters(int chapterLetters) {
        this.chapterLetters = chapterLetters;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setCurpage(int curpage) {
        this.curpage = curpage;
    }

    public void setMaxpage(int maxpage) {
        this.maxpage = maxpage;
    }

    public void setNextChapterId(int nextChapterId) {
        this.nextChapterId = nextChapterId;
    }

    public void setPageLetter(int pageLetter) {
        this.pageLetter = pageLetter;
    }

    public void setPreviousChapterId(String previousChapterId) {
        this.previousChapterId = previousChapterId;
    }

    /**
     * Every key is read with a strict getter, so one missing key throws JSONException and the
     * constructor fails instead of returning a partly filled object.
     */
    private void parse(final JSONObject json) throws JSONException {
        chapterContent = json.getString("chapterContent");
        bookId = json.getInt("bookId");
        bookName = json.getString("bookName");
        chapterId = json.getInt("chapterId");
        chapterName = json.getString("chapterName");
        previousChapterId = json.getString("previousChapterId");
        // Read as a string so that an empty value can be tolerated. Text that passes
        // StringUtils.isNotEmpty goes to Integer.parseInt: "15" gives 15, and non-digits throw
        // NumberFormatException rather than JSONException. Otherwise nextChapterId stays 0.
        String tempNext = json.getString("nextChapterId");
        if (StringUtils.isNotEmpty(tempNext)) {
            this.nextChapterId = Integer.parseInt(tempNext);
        }
        pageLetter = json.getInt("pageLetter");
        chapterLetters = json.getInt("chapterLetters");
        curpage = json.getInt("curpage");
        maxpage = json.getInt("maxpage");

    }

    private ChapterContent(final JSONObject json) throws JSONException {
        parse(json);
    }
}
