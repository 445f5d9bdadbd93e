/*
 * Cuts a chapter's text into pages that fit the PageView and draws the current page, while
 * tracking the table of contents, the current chapter and page, and the saved reading position.
 * openBook builds the chapters and restores the position. loadChapter either shows cached content
 * or asks the listener for it, and the host must then call openChapter or openErrorChapter.
 * mPageStatus decides what draw paints, and every change ends in invalidate so that PageView calls
 * draw again. PageView supplies the size through setDisplaySize and the taps through next, prev
 * and onBuy.
 */
package cn.ralvonex.light.reader.engine.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.TypedValue;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.reader.model.bean.BookSummary;
import cn.ralvonex.light.reader.model.bean.ContentsUnit;
import cn.ralvonex.light.reader.model.bean.support.BookRecordBean;
import cn.ralvonex.light.reader.utils.BookManager;
import cn.ralvonex.light.reader.utils.Constant;
import cn.ralvonex.light.reader.utils.SharedPreUtils;
import cn.ralvonex.user.LoginUserManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 把章节正文分页并画到 PageView 上；管理目录、当前章与页、阅读记录。
 * 已购（或免费）章节读 BOOK_CACHE_PATH/登录 id/书 id/章节 id.nb；未购章节读 temp 下的试读内容，末页提示购买。
 * 本地没有章节内容时通过 OnPageChangeListener.onLoadChapter 请求，内容到达后调用 openChapter。
 */
public class PageLoader {

    /**
     * Values of mPageStatus: draw paints a message for every status except STATUS_FINISH, where it
     * paints the lines of mPages.
     */
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_FINISH = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_EMPTY = 4;

    private static final String TEMP_FOLDER = "temp";

    private final PageView mPageView;
    private final Context mContext;
    /**
     * mTextPaint measures and draws the body lines; mTipPaint draws the smaller footer and the buy
     * and donation prompts.
     */
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTipPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int mMargin;

    private OnPageChangeListener mListener;
    private BookSummary mBook;
    private final List<TxtChapter> mChapters = new ArrayList<>();
    /**
     * mChapterPos indexes mChapters; mPagePos indexes mPages and may be out of range until
     * showChapter clamps it.
     */
    private int mChapterPos;
    private int mPagePos;
    /**
     * Each page is a list of lines already cut to the text width; paginate always leaves at least
     * one page, which draw relies on.
     */
    private List<List<String>> mPages = Collections.emptyList();
    private String mChapterText;
    /**
     * True when the text shown came from the temp folder rather than the purchased file; draw and
     * PageView combine it with isLastPage for the buy prompt.
     */
    private boolean mTrialChapter;
    private int mPageStatus = STATUS_LOADING;
    private int mWidth;
    private int mHeight;

    PageLoader(PageView pageView) {
        mPageView = pageView;
        mContext = pageView.getContext();
        // Sizes are given in dp and converted to pixels, so the layout scales with screen density.
        mMargin = dp(16);
        mTextPaint.setTextSize(dp(18));
        mTextPaint.setColor(Color.BLACK);
        mTipPaint.setTextSize(dp(12));
        mTipPaint.setColor(Color.GRAY);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    public int getPageStatus() {
        return mPageStatus;
    }

    private int getLoginId() {
        User user = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(mContext));
        // Returns 0 when nobody is logged in, so folders, reading records and balance keys then
        // all fall under id 0.
        return user == null ? 0 : user.getLoginId();
    }

    private String getBookFolder() {
        // Relative folder loginId/bookId, for example 12/305; the cache check, the purchased file
        // and the temp path all use it.
        return getLoginId() + File.separator + mBook.getBookid();
    }

    private String getRecordKey() {
        // Plain string concatenation: login 12 and book "305" give the key "12305".
        return getLoginId() + mBook.getBookid();
    }

    TxtChapter getCurChapter() {
        // Null when the list is empty or the position is out of range; loadChapter turns that into
        // STATUS_EMPTY.
        return mChapterPos >= 0 && mChapterPos < mChapters.size() ? mChapters.get(mChapterPos) : null;
    }

    BookSummary getBook() {
        return mBook;
    }

    /**
     * 打开书：按目录建章节，从阅读记录定位，加载当前章
     */
    public void openBook(BookSummary book) {
        mBook = book;
        mChapters.clear();
        // A chapter's bookId falls back to the book's own id when the unit has none, and charged
        // is always the opposite of free.
        if (book.getBookChapterList() != null) {
            for (ContentsUnit unit : book.getBookChapterList()) {
                TxtChapter chapter = new TxtChapter();
                chapter.setBookId(unit.getBookid() != null ? unit.getBookid() : book.getBookid());
                chapter.setChapterId(unit.getChapterId());
                chapter.setTitle(unit.getTitle());
                chapter.setAuthor(unit.getAuthor());
                chapter.setFree(unit.isFree());
                chapter.setOrder(unit.isOrdered());
                chapter.setCharged(!unit.isFree());
                mChapters.add(chapter);
            }
        }
        if (mListener != null) {
            // The listener gets the table of contents before any chapter loads, so onChapterChange
            // can already index into it.
            mListener.onCategoryFinish(mChapters);
        }
        BookRecordBean record = SharedPreUtils.getInstance().getObject(getRecordKey(), BookRecordBean.class);
        // The saved chapter is clamped to the list: with 3 chapters a stored 7 becomes 2. With no
        // chapters, min gives -1 and max lifts it to 0, which getCurChapter then rejects. The page
        // position is not clamped here; showChapter clamps it.
        mChapterPos = record == null ? 0 : Math.max(0, Math.min(record.getChapter(), mChapters.size() - 1));
        int pagePos = record == null ? 0 : record.getPagePos();
        loadChapter(pagePos);
    }

    /**
     * 跳到第 pos 章的第一页
     */
    public void skipToChapter(int pos) {
        if (pos < 0 || pos >= mChapters.size()) {
            return;
        }
        mChapterPos = pos;
        loadChapter(0);
    }

    private void loadChapter(int pagePos) {
        // The page is stored first, so a later openChapter shows the requested page once the
        // content arrives.
        mPagePos = pagePos;
        TxtChapter chapter = getCurChapter();
        if (chapter == null) {
            mPageStatus = STATUS_EMPTY;
            mPages = Collections.emptyList();
            mPageView.invalidate();
            return;
        }
        // onChapterChange fires before the content is ready, even while a request is still
        // pending.
        if (mListener != null) {
            mListener.onChapterChange(mChapterPos);
        }
        // The cache is checked by folder and chapter id; on a hit the chapter is shown at once,
        // without asking the listener.
        if (BookManager.isChapterCached(getBookFolder(), String.valueOf(chapter.getChapterId()))) {
            showChapter();
        } else {
            mPageStatus = STATUS_LOADING;
            mPageView.invalidate();
            if (mListener != null) {
                // Requests the current chapter plus the next one when it exists; pos tells the
                // listener which of them is current.
                List<TxtChapter> request = new ArrayList<>();
                request.add(chapter);
                if (mChapterPos + 1 < mChapters.size()) {
                    request.add(mChapters.get(mChapterPos + 1));
                }
                mListener.onLoadChapter(request, mChapterPos);
            }
        }
    }

    /**
     * 当前章的内容已保存到本地：显示它
     */
    public void openChapter() {
        // Rereads whatever chapter is current at call time, starting from the file paths in
        // showChapter.
        showChapter();
    }

    /**
     * 当前章加载失败：显示错误页，点击重试
     */
    public void openErrorChapter() {
        mPageStatus = STATUS_ERROR;
        mPageView.invalidate();
    }

    private void showChapter() {
        TxtChapter chapter = getCurChapter();
        if (chapter == null) {
            return;
        }
        String name = String.valueOf(chapter.getChapterId());
        File file = BookManager.getBookFile(getBookFolder(), name);
        mTrialChapter = false;
        // When the purchased file is missing, the trial text at BOOK_CACHE_PATH +
        // temp/loginId/bookId/chapterId + SUFFIX_NB is used instead, and the chapter is marked as
        // trial.
        if (!file.exists()) {
            file = new File(Constant.BOOK_CACHE_PATH + TEMP_FOLDER + File.separator + getBookFolder() + File.separator + name
                    + Constant.SUFFIX_NB);
            mTrialChapter = true;
        }
        mChapterText = read(file);
        // A missing file and a read failure both give null, which shows the error page.
        if (mChapterText == null) {
            openErrorChapter();
            return;
        }
        mPageStatus = STATUS_FINISH;
        paginate();
        // prev loads with Integer.MAX_VALUE, which becomes 11 when there are 12 pages, the last
        // page; a saved 20 on a chapter that now has 5 pages becomes 4.
        mPagePos = Math.max(0, Math.min(mPagePos, mPages.size() - 1));
        if (mListener != null) {
            mListener.onPageCountChange(mPages.size());
            mListener.onPageChange(mPagePos);
        }
        mPageView.invalidate();
    }

    private static String read(File file) {
        if (!file.exists()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Decoded as UTF-8 and rejoined with '\n', so every line, the last included, ends in one
        // newline and \r\n endings become \n.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (Exception e) {
            return null;
        }
        return sb.toString();
    }

    /**
     * 可用区域的尺寸变化时重新分页
     */
    void setDisplaySize(int width, int height) {
        mWidth = width;
        mHeight = height;
        // Only a chapter that is already shown is cut into pages again; while loading or on error,
        // the new size waits for showChapter.
        if (mPageStatus == STATUS_FINISH) {
            paginate();
            mPagePos = Math.max(0, Math.min(mPagePos, mPages.size() - 1));
        }
    }

    private void paginate() {
        List<List<String>> pages = new ArrayList<>();
        int textWidth = mWidth - mMargin * 2;
        int lineHeight = (int) (mTextPaint.getFontSpacing() * 1.3f);
        // Height minus four margins, divided by the line height, with at least 1: height 1600,
        // margin 48 and line height 78 give (1600-192)/78 = 18 lines. The 1.3 spacing matches
        // draw.
        int linesPerPage = lineHeight > 0 ? Math.max(1, (mHeight - mMargin * 4) / lineHeight) : 1;
        List<String> page = new ArrayList<>();
        TxtChapter chapter = getCurChapter();
        // The title and a blank line take the first two lines of page one.
        if (chapter != null && chapter.getTitle() != null) {
            page.add(chapter.getTitle());
            page.add("");
        }
        if (textWidth > 0 && mChapterText != null) {
            // split drops trailing empty strings, so the newline that read appends adds no line;
            // an empty paragraph inside the text still makes one empty line, because the do-while
            // runs once.
            for (String paragraph : mChapterText.split("\n")) {
                String rest = paragraph;
                do {
                    // breakText returns how many characters fit in textWidth; if it returns 0 for
                    // a non-empty rest, one character is taken anyway so the loop always advances.
                    int count = rest.isEmpty() ? 0 : mTextPaint.breakText(rest, true, textWidth, null);
                    if (count <= 0 && !rest.isEmpty()) {
                        count = 1;
                    }
                    page.add(rest.substring(0, count));
                    rest = rest.substring(count);
                    // A page closes as soon as it reaches linesPerPage, so a paragraph can
                    // continue on the next page.
                    if (page.size() >= linesPerPage) {
                        pages.add(page);
                        page = new ArrayList<>();
                    }
                } while (!rest.isEmpty());
            }
        }
        // Keeps a partly filled last page, and adds one empty page when nothing was produced, so
        // mPages is never empty.
        if (!page.isEmpty() || pages.isEmpty()) {
            pages.add(page);
        }
        mPages = pages;
    }

    boolean isLastPage() {
        // False while loading, on error or when empty, so the bottom prompts and their tap zone
        // only apply to shown text.
        return mPageStatus == STATUS_FINISH && mPagePos == mPages.size() - 1;
    }

    boolean isTrialChapter() {
        return mTrialChapter;
    }

    boolean isLastChapter() {
        // With no chapters this is false, because mChapterPos stays 0 while size - 1 is -1.
        return mChapterPos == mChapters.size() - 1;
    }

    /**
     * 下一页；本章末页时进入下一章，全书末页时通知 onLoadLastPage
     */
    boolean next() {
        // While loading or on error, the step within the chapter is skipped and a tap moves
        // straight to the next chapter.
        if (mPageStatus == STATUS_FINISH && mPagePos < mPages.size() - 1) {
            mPagePos++;
            if (mListener != null) {
                mListener.onPageChange(mPagePos);
            }
            mPageView.invalidate();
            return true;
        }
        if (mChapterPos + 1 < mChapters.size()) {
            mChapterPos++;
            loadChapter(0);
            return true;
        }
        if (mListener != null) {
            // Returns false at the end of the book so the caller knows nothing moved.
            mListener.onLoadLastPage();
        }
        return false;
    }

    /**
     * 上一页；本章首页时进入上一章的末页
     */
    boolean prev() {
        if (mPageStatus == STATUS_FINISH && mPagePos > 0) {
            mPagePos--;
            if (mListener != null) {
                mListener.onPageChange(mPagePos);
            }
            mPageView.invalidate();
            return true;
        }
        if (mChapterPos > 0) {
            mChapterPos--;
            // Integer.MAX_VALUE asks for the last page; showChapter clamps it once the page count
            // is known.
            loadChapter(Integer.MAX_VALUE);
            return true;
        }
        return false;
    }

    /**
     * 保存阅读记录（当前章与页）
     */
    public void saveRecord() {
        if (mBook == null) {
            return;
        }
        BookRecordBean record = new BookRecordBean();
        record.setBookId(mBook.getBookid());
        record.setChapter(mChapterPos);
        record.setPagePos(mPagePos);
        // Stored under getRecordKey, the same key openBook reads, so each logged-in user has their
        // own record per book.
        SharedPreUtils.getInstance().putObject(getRecordKey(), record);
    }

    /**
     * 余额变化：重画购买提示
     */
    public void updateBalance() {
        // Only redraws; draw reads the balance again on every pass.
        mPageView.invalidate();
    }

    /**
     * 当前章的价格
     */
    float getChapterPrice() {
        TxtChapter chapter = getCurChapter();
        // Read from preferences under the key bookid + chapterId + "price", with 0 when nothing is
        // stored.
        return chapter == null ? 0 : SharedPreUtils.getInstance().getFloat(mBook.getBookid() + chapter.getChapterId() + "price", 0);
    }

    float getBalance() {
        // Read under the login id followed by "user_tianYabi", with 0 when nothing is stored.
        return SharedPreUtils.getInstance().getFloat(getLoginId() + "user_tianYabi", 0);
    }

    /**
     * 开始购买：之后重新加载本章
     */
    void onBuy() {
        // Shows the loading page while the purchase or reload runs; content that arrives later is
        // shown by openChapter, and a failure by openErrorChapter.
        mPageStatus = STATUS_LOADING;
        mPageView.invalidate();
    }

    void draw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xF5, 0xEE, 0xDC));
        float lineHeight = mTextPaint.getFontSpacing() * 1.3f;
        float y = mMargin * 2;
        // Status messages are drawn at the first baseline and return early, so mPages is read only
        // in STATUS_FINISH.
        switch (mPageStatus) {
            case STATUS_LOADING:
                canvas.drawText("正在加载…", mMargin, y, mTextPaint);
                return;
            case STATUS_ERROR:
                canvas.drawText("加载失败，点击重试", mMargin, y, mTextPaint);
                return;
            case STATUS_EMPTY:
                canvas.drawText("暂无内容", mMargin, y, mTextPaint);
                return;
            default:
                break;
        }
        for (String line : mPages.get(mPagePos)) {
            canvas.drawText(line, mMargin, y, mTextPaint);
            y += lineHeight;
        }
        // The trial check comes first, so the last page of a trial final chapter shows the buy
        // prompt, not the donation prompt.
        if (isLastPage() && mTrialChapter) {
            canvas.drawText("本章需购买：" + getChapterPrice() + "，余额：" + getBalance() + "，点击此处购买", mMargin,
                    mHeight - mMargin * 2 - lineHeight, mTipPaint);
        } else if (isLastPage() && isLastChapter()) {
            canvas.drawText("全书完，点击此处打赏作者", mMargin, mHeight - mMargin * 2 - lineHeight, mTipPaint);
        }
        TxtChapter chapter = getCurChapter();
        // Chapter title, two spaces, then the one-based page and the count, such as "title  4/12"
        // on the fourth of 12 pages.
        String footer = (chapter == null ? "" : chapter.getTitle()) + "  " + (mPagePos + 1) + "/" + mPages.size();
        canvas.drawText(footer, mMargin, mHeight - mMargin, mTipPaint);
    }

    /**
     * Implemented by the host; an onLoadChapter request must end in openChapter or
     * openErrorChapter, or the page stays on loading.
     */
    public interface OnPageChangeListener {
        /**
         * 当前章变为第 pos 章
         */
        void onChapterChange(int pos);

        /**
         * 需要请求 chapters 的内容（第一项是第 pos 章）
         */
        void onLoadChapter(List<TxtChapter> chapters, int pos);

        /**
         * 目录已建好
         */
        void onCategoryFinish(List<TxtChapter> chapters);

        void onPageCountChange(int count);

        void onPageChange(int pos);

        /**
         * 已是全书最后一页，仍要翻下一页
         */
        void onLoadLastPage();
    }
}
