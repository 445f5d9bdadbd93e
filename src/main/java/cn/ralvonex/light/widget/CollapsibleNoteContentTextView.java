/*
 * Shows a note's content as stacked quote rows above a body, with one toggle that folds a long
 * body to fifteen lines and another that hides every quote after the first. setDesc is the entry
 * point. It splits the content on divider lines and builds a row per quote through getQuoteItem.
 * It renders the last piece through handleContent, or through showHongbaoView when it matches,
 * then measures it with notifyLineChange, deferring that with post when needed. onClick then flips
 * mState and mQuoteState, reusing the line count that notifyLineChange stored.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.DefaultNoteUrlClickListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.note.NoteContentListAdapterBase;
import cn.ralvonex.url.OnUrlClickListener;
import cn.ralvonex.util.HtmlUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 可折叠的TextView
 */
public class CollapsibleNoteContentTextView extends LinearLayout implements View.OnClickListener {

    /**
     * Height of a folded body; notifyLineChange folds only when the measured count exceeds it, so
     * a 16-line body shows 15 lines and a 15-line body shows whole.
     */
    private static final int DEFAULT_MAX_LINE_COUNT = 15; //默认展示行数
    /**
     * Body states kept in mState; in NONE the toggle is hidden and onClick's body branch does
     * nothing.
     */
    private static final int COLLAPSIBLE_STATE_NONE = 0; //无
    private static final int COLLAPSIBLE_STATE_SHRINKUP = 1; //折叠
    private static final int COLLAPSIBLE_STATE_SPREAD = 2; //展开
    /**
     * Quote states kept in mQuoteState, apart from mState; setDesc picks NONE when fewer than two
     * quote rows exist.
     */
    private static final int COLLAPSIBLE_QUOTE_STATE_NONE = 10;
    private static final int COLLAPSIBLE_QUOTE_STATE_SHRINKUP = 11;
    private static final int COLLAPSIBLE_QUOTE_STATE_SPREAD = 12;
    private final TextView desc;
    private final TextView descOp;
    private final TextView commentDescOp;
    private final TextView quoteOp;
    private final Context context;

    private int mState;
    //引用折叠状态
    private int mQuoteState;
    /**
     * Full line count of the body, stored by notifyLineChange and used by onClick to restore the
     * whole body when spreading.
     */
    private int lineCount = 0;
    private final LinearLayout quote_ll;
    private final LinearLayout quote_ll_all;
    /**
     * Shown in place of desc when the body matches isHongbaoContent; filled by showHongbaoView.
     */
    private View desc_hongbao;

    public CollapsibleNoteContentTextView(final Context context) {
        this(context, null);
    }

    public CollapsibleNoteContentTextView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        // Inflating with this as root attaches the layout's children to this LinearLayout, so
        // every findViewById below searches them.
        View view = LinearLayout.inflate(context, R.layout.collapsible_note_content_textview, this);
        view.setPadding(0, -1, 0, 0);
        //文字
        desc = (TextView) view.findViewById(R.id.noteitem_content);
        //红包
        desc_hongbao = view.findViewById(R.id.noteitem_content_hongbao);
        //引用
        quote_ll = (LinearLayout) view.findViewById(R.id.noteitem_content_quote);
        //引用(外)
        quote_ll_all = (LinearLayout) view.findViewById(R.id.noteitem_content_quote_all);
        //文字
        descOp = (TextView) view.findViewById(R.id.desc_op_tv);
        // Both toggles share onClick, which tells them apart by view id; commentDescOp gets no
        // listener here and is handed out by getCommentDescOp.
        descOp.setOnClickListener(this);
        //显示评论的view
        commentDescOp = (TextView) view.findViewById(R.id.comment_desc_op_tv);
        //引用
        quoteOp = (TextView) view.findViewById(R.id.quote_op_tv);
        quoteOp.setOnClickListener(this);
    }

    /**
     * 引用推贴item
     *
     * @param quote 推贴
     */
    private View getQuoteItem(final AbsListView listView, int index, String quote, final NoteContentListAdapterBase base, final DefaultNoteUrlClickListener onUrlClickListener, int isImageOpen,
                              final View.OnTouchListener onTouchListener, final NoteContent note, final RalvonexUserConfiguration config, int noteContentFontSize) {

        int commenColorfff;
        // A new row is inflated on each call; setDesc clears quote_ll first, so rows from an
        // earlier note do not pile up.
        View childAt = View.inflate(context, R.layout.collapsible_textview_item, null);
        commenColorfff = StyleUtils.getCommenColorfffff(context);
        View view = childAt.findViewById(R.id.noteitem_quote_head);
        view.setBackgroundResource(commenColorfff);
        //第一个引用头部隐藏
        if (index == 0) {
            view.setVisibility(GONE);
        } else {
            view.setVisibility(INVISIBLE);
        }
        //引用的文字
        TextView tv_quote = (TextView) childAt.findViewById(R.id.noteitem_quote);
        // Same touch listener and note tag as setDesc puts on the body, so the listener can reach
        // the note from whichever view was touched.
        tv_quote.setOnTouchListener(onTouchListener);
        tv_quote.setTag(note);
        //设置加亮字体
        if (config.isNightMode()) {
            tv_quote.setTextColor(context.getResources().getColor(R.color.color_afafaf));
        } else {
            tv_quote.setTextColor(context.getResources().getColor(R.color.noteitem_content_text));
        }
        //设置加亮背景
        int quoteBgColor = StyleUtils.getQuoteBgColor(context);
        tv_quote.setBackgroundResource(quoteBgColor);
        tv_quote.setText(handleContent(listView, tv_quote, base, onUrlClickListener, isImageOpen, quote, true), TextView.BufferType.NORMAL);
        tv_quote.setTextSize(TypedValue.COMPLEX_UNIT_SP, noteContentFontSize);
        return childAt;
    }

    /**
     * 内容处理
     */
    private SpannableString handleContent(AbsListView listView, TextView textView, NoteContentListAdapterBase adapter, DefaultNoteUrlClickListener onUrlClickListener, int isImageOpen, String content, boolean isQuote) {
        // Trims up to three trailing newlines and one leading one; for example "\nabc\n\n\n"
        // becomes "\nabc\n", then "\nabc", then "abc".
        if (content.endsWith("\n\n")) {
            content = content.substring(0, content.lastIndexOf("\n\n"));
        }
        if (content.endsWith("\n")) {
            content = content.substring(0, content.lastIndexOf("\n"));
        }
        if (content.indexOf("\n") == 0) {
            content = content.substring(1);
        }
        SpannableString contentString = null;
        //没有图片
        if (isImageOpen == 0) {
            contentString = adapter.getContentTextClickableUrl(onUrlClickListener, content, false);
        } else {
            contentString = adapter.getContentImageTextClickableUrl(listView, onUrlClickListener, textView, content, isImageOpen, true, isQuote);
        }
        return contentString;
    }

    private void handleQuoteChild(boolean show) {
        // Starts at 1 so the first quote stays visible; with fewer than two rows the loop does
        // nothing.
        for (int i = 1; i < quote_ll.getChildCount(); i++) {
            quote_ll.getChildAt(i).setVisibility(show ? VISIBLE : GONE);
        }
    }

    private boolean isHongbaoContent(String mQuoteContent) {
        // Plain substring test, so the host name matches anywhere in the text, not only inside a
        // link.
        if (mQuoteContent.contains("hongbao.ralvonex.cn")) {
            return true;
        }
        return false;
    }

    private void notifyLineChange(boolean isLiuyan) {
        // getLineCount reads the current layout and gives 0 before the text is laid out, which is
        // why setDesc may post this call.
        lineCount = desc.getLineCount();
        // Bodies passed with isLiuyan true are never folded; otherwise the fixed height is set to
        // exactly the measured line count.
        if (!isLiuyan && lineCount > DEFAULT_MAX_LINE_COUNT) {
            descOp.setVisibility(View.VISIBLE);
            //设置向下角标
            descOp.setText(context.getString(R.string.desc_spread));
            Drawable unfoldedDrawable = getResources().getDrawable(R.drawable.ic_desc_spread);
            unfoldedDrawable.setBounds(0, 0, unfoldedDrawable.getMinimumWidth(), unfoldedDrawable.getMinimumHeight());
            descOp.setCompoundDrawables(null, null, unfoldedDrawable, null);
            mState = COLLAPSIBLE_STATE_SHRINKUP;
            desc.setLines(DEFAULT_MAX_LINE_COUNT);
        } else {
            mState = COLLAPSIBLE_STATE_NONE;
            descOp.setVisibility(View.GONE);
            desc.setLines(lineCount);
        }
    }

    private void showHongbaoView(final OnUrlClickListener onUrlClickListener, String mContent) {
        Pattern pattern = Pattern.compile("(((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\.))" +
                ".*?(?=(&nbsp;|\\s|　|<br />|$|，|,|[\u4E00-\u9FA5]|[<>]))", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(mContent);
        int pre = 0;
        // Each search resumes at the previous match's end, and each pass overwrites the same two
        // texts and the click listener, so the last URL in the content wins.
        while (matcher.find(pre)) {
            int end = matcher.end();
            final String url = matcher.group();
            // The label source runs from pre up to the start of the current match.
            String substring = mContent.substring(pre, matcher.start());
            pre = end;
            //去除html标签
            String[] s = HtmlUtils.filterHtml(substring).split("[ ]+");
            String title = "";
            String content = "";
            String prefix = "";
            if (s != null) {
                prefix = s.length > 1 ? s[0] : "";
                title = s.length > 2 ? s[1] : "";
                content = title;
                title = prefix;
            }
            TextView mMainContent = (TextView) desc_hongbao.findViewById(R.id.main_content);
            TextView mSubContent = (TextView) desc_hongbao.findViewById(R.id.sub_content);
            mMainContent.setText(title);
            mSubContent.setText(content);
            // The listener captures this match's url and passes it with a null first argument.
            desc_hongbao.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onUrlClickListener != null) {
                        //处理url点击事件
                        onUrlClickListener.onUrlClick(null, desc_hongbao, url);
                    }
                }
            });
        }
    }

    public TextView getCommentDescOp() {
        return commentDescOp;
    }

    public TextView getDesc() {
        return desc;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.desc_op_tv:
                // SPREAD folds back to the fifteen-line height; SHRINKUP expands to the stored
                // lineCount and swaps the label and arrow.
                if (mState == COLLAPSIBLE_STATE_SPREAD) {
                    descOp.setVisibility(View.VISIBLE);
                    //设置向下角标
                    descOp.setText(context.getString(R.string.desc_spread));
                    Drawable unfoldedDrawable = getResources().getDrawable(R.drawable.ic_desc_spread);
                    unfoldedDrawable.setBounds(0, 0, unfoldedDrawable.getMinimumWidth(), unfoldedDrawable.getMinimumHeight());
                    descOp.setCompoundDrawables(null, null, unfoldedDrawable, null);
                    mState = COLLAPSIBLE_STATE_SHRINKUP;
                    desc.setLines(DEFAULT_MAX_LINE_COUNT);
                } else if (mState == COLLAPSIBLE_STATE_SHRINKUP) {
                    descOp.setVisibility(View.VISIBLE);
                    descOp.setText(context.getString(R.string.desc_shrinkup));
                    Drawable unfoldedDrawable = getResources().getDrawable(R.drawable.ic_desc_shrinkup);
                    unfoldedDrawable.setBounds(0, 0, unfoldedDrawable.getMinimumWidth(), unfoldedDrawable.getMinimumHeight());
                    descOp.setCompoundDrawables(null, null, unfoldedDrawable, null);
                    mState = COLLAPSIBLE_STATE_SPREAD;
                    desc.setLines(lineCount);
                }
                break;
            case R.id.quote_op_tv:
                // The quote toggle swaps between only the first quote and all quotes, driving
                // visibility through handleQuoteChild.
                if (mQuoteState == COLLAPSIBLE_QUOTE_STATE_SPREAD) {
                    //回复折叠
                    handleQuoteChild(false);
                    quoteOp.setVisibility(View.VISIBLE);
                    //设置向下角标
                    quoteOp.setText(context.getString(R.string.quote_spread));
                    mQuoteState = COLLAPSIBLE_QUOTE_STATE_SHRINKUP;
                } else if (mQuoteState == COLLAPSIBLE_QUOTE_STATE_SHRINKUP) {
                    handleQuoteChild(true);
                    quoteOp.setVisibility(View.VISIBLE);
                    quoteOp.setText(context.getString(R.string.quote_shrinkup));
                    mQuoteState = COLLAPSIBLE_QUOTE_STATE_SPREAD;
                }
                break;
        }
    }

    public final void setDesc(final AbsListView listView, final NoteContentListAdapterBase adapter, final DefaultNoteUrlClickListener onUrlClickListener, final View.OnTouchListener onTouchListener,
                              int isImageOpen, final NoteContent note, final boolean isLiuyan, int noteContentFontSize, boolean flag) {
        RalvonexUserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        // Resets the quote area on every call, so the same view can show another note.
        quote_ll.removeAllViews();
        quote_ll.setVisibility(GONE);
        quote_ll_all.setVisibility(GONE);
        String noteContent = note.getContent();
        // A divider is a line of six or more hyphens, or four or more em dashes, followed by up to
        // two whitespace characters and a newline. Every piece before the last is a quote and the
        // last is the body; for example "q1\n------\nbody" gives quote "q1\n" and body "body", and
        // content with no divider is all body.
        String[] splits = noteContent.split("(?:-{6,}|——{3,})\\s{0,2}\n");
        for (int i = 0; i < splits.length; i++) {
            String split = splits[i];
            if (split == null) {
            } else if (i < splits.length - 1) {
                //引用部分
                View quoteView = getQuoteItem(listView, i, split, adapter, onUrlClickListener, isImageOpen, onTouchListener, note, config, noteContentFontSize);
                quote_ll.addView(quoteView);
                quote_ll.setVisibility(VISIBLE);
                quote_ll_all.setVisibility(VISIBLE);
            } else {
                //支持红包情况
                if (isHongbaoContent(split)) {
                    desc_hongbao.setVisibility(VISIBLE);
                    desc.setVisibility(GONE);
                    showHongbaoView(onUrlClickListener, split);
                } else {

                    desc_hongbao.setVisibility(GONE);
                    desc.setVisibility(VISIBLE);
                    // As for a quote: a tap on the body's pictures reaches the adapter's listener.
                    desc.setOnTouchListener(onTouchListener);
                    desc.setTag(note);
                    SpannableString ss = handleContent(listView, desc, adapter, onUrlClickListener, isImageOpen, split, false);
                    desc.setText(ss, TextView.BufferType.NORMAL);
                }
                // This local count shadows the field; 0 means the text is not laid out yet. A true
                // flag forces the deferred path as well.
                int lineCount = desc.getLineCount();
                if (flag || lineCount == 0) {
                    //行数未知时延后计算
                    desc.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyLineChange(isLiuyan);
                        }
                    });
                } else {
                    notifyLineChange(isLiuyan);
                }
            }
        }
        // Two or more quotes start folded, so with three quote pieces rows 1 and 2 are hidden
        // until the toggle is clicked.
        if (quote_ll.getChildCount() < 2) {
            mQuoteState = COLLAPSIBLE_QUOTE_STATE_NONE;
            quoteOp.setVisibility(View.GONE);
        } else {
            quoteOp.setVisibility(View.VISIBLE);
            //设置向下角标
            quoteOp.setText(context.getString(R.string.quote_spread));
            mQuoteState = COLLAPSIBLE_QUOTE_STATE_SHRINKUP;
            handleQuoteChild(false);
        }
    }
}
