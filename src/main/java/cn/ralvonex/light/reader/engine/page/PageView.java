/*
 * Custom view that hands drawing and size changes to a PageLoader created on first request, and
 * turns each tap into paging, reload, purchase or donation calls on a TouchListener. Only the up
 * event of a tap acts. Taps are checked in order: the error page, then the bottom zone of a last
 * page, then the horizontal thirds.
 */
package cn.ralvonex.light.reader.engine.page;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.ralvonex.light.reader.model.bean.BookSummary;

/**
 * 阅读页：点左侧三分之一翻上一页，右侧三分之一翻下一页，中间呼出菜单。
 * 错误页点击重新加载；试读章末页底部点击购买，全书末页底部点击打赏。
 */
public class PageView extends View {

    private PageLoader mPageLoader;

    private TouchListener mTouchListener;

    public PageView(Context context) {
        super(context);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param isLocalBook 本地书（未用：内容都来自书籍缓存）
     */
    public PageLoader getPageLoader(boolean isLocalBook) {
        if (mPageLoader == null) {
            mPageLoader = new PageLoader(this);
            // If the view is already laid out, the size is passed at once; otherwise onSizeChanged
            // passes it when layout happens.
            if (getWidth() > 0) {
                mPageLoader.setDisplaySize(getWidth(), getHeight());
            }
        }
        return mPageLoader;
    }

    public void setTouchListener(TouchListener touchListener) {
        mTouchListener = touchListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mPageLoader != null) {
            mPageLoader.setDisplaySize(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPageLoader != null) {
            mPageLoader.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning true for ACTION_DOWN is what makes the view receive the later ACTION_UP.
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        // The listener can veto a tap; without a listener nothing past this point runs.
        if (mTouchListener != null && !mTouchListener.onTouch()) {
            return true;
        }
        if (mPageLoader == null || mTouchListener == null) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        int width = getWidth();
        // On the error page, a tap anywhere retries: the loading page is shown, then the host is
        // asked to fetch the chapter again.
        if (mPageLoader.getPageStatus() == PageLoader.STATUS_ERROR) {
            BookSummary book = mPageLoader.getBook();
            TxtChapter chapter = mPageLoader.getCurChapter();
            if (book != null && chapter != null) {
                mPageLoader.onBuy();
                mTouchListener.reloadChapterContent(book, chapter);
            }
            return true;
        }
        // The bottom 20% of the height on a last page, where draw places the prompts: with height
        // 1000, y must be above 800.
        if (y > getHeight() * 0.8f && mPageLoader.isLastPage()) {
            if (mPageLoader.isTrialChapter()) {
                // A purchase starts only when the balance covers the price: a balance of 5 against
                // a price of 8 reports not enough. buyChapter gets false for isBuyAuto.
                if (mPageLoader.getBalance() < mPageLoader.getChapterPrice()) {
                    mTouchListener.balanceNotEnough();
                } else {
                    mPageLoader.onBuy();
                    mTouchListener.buyChapter(mPageLoader.getCurChapter(), false);
                }
                return true;
            } else if (mPageLoader.isLastChapter()) {
                mTouchListener.onBtnDonationClick();
                return true;
            }
        }
        // Other taps are split by thirds: with width 900, x below 300 goes back, x above 600 goes
        // forward, and the rest opens the menu.
        if (x < width / 3f) {
            // The listener decides whether paging goes ahead; if it refuses, cancel is called.
            if (mTouchListener.prePage()) {
                mPageLoader.prev();
            } else {
                mTouchListener.cancel();
            }
        } else if (x > width * 2f / 3f) {
            if (mTouchListener.nextPage()) {
                mPageLoader.next();
            } else {
                mTouchListener.cancel();
            }
        } else {
            mTouchListener.center();
        }
        return true;
    }

    public interface TouchListener {
        /**
         * @return false 时这次点击不翻页
         */
        boolean onTouch();

        /**
         * 点击中间
         */
        void center();

        /**
         * @return 是否翻上一页
         */
        boolean prePage();

        /**
         * @return 是否翻下一页
         */
        boolean nextPage();

        /**
         * 这次翻页取消
         */
        void cancel();

        /**
         * 重新请求章节内容
         */
        void reloadChapterContent(BookSummary bookSummary, TxtChapter chapter);

        /**
         * 购买章节
         */
        void buyChapter(TxtChapter chapter, boolean isBuyAuto);

        /**
         * 余额不足以购买本章
         */
        void balanceNotEnough();

        /**
         * 打赏作者
         */
        void onBtnDonationClick();
    }
}
