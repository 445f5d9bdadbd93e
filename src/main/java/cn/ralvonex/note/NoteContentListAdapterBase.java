/*
 * Base list adapter for a note's floors that turns content strings into styled text: plain text,
 * text with URL and orange-key spans, or text with inline images built through a
 * NoteImageSpanHelper created once in the constructor. Subclasses choose the picture type, react
 * to image taps through onNoteImageClicked and route touches to onClickContentView, which maps a
 * touch to a span and then opens an image, starts a GIF or fires a link. Setters supply the
 * picture URL bases, orange key, permissions and page data that the rendering paths read at bind
 * time, so set them before binding rows whose output depends on them.
 */
package cn.ralvonex.note;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvonex.bo.ArticleInfoBo;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.gif.AnimatedImageSpan;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.note.util.NoteUtil;
import cn.ralvonex.note.view.NoteEditText;
import cn.ralvonex.note.view.NoteLayoutView;
import cn.ralvonex.url.OnUrlClickListener;
import cn.ralvonex.url.RalvonexURLSpan;
import cn.ralvonex.util.NoteContentUtils;
import cn.ralvonex.view.RalvonexPicture;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class NoteContentListAdapterBase extends BaseAdapter {
    private static final String TAG = "NoteContentListAdapterBase";
    private final Context mContext;
    /**
     * Base URL strings passed to the image helpers on every image render; null until
     * setSmallPicUrlBase and setMobilePicUrlBase run.
     */
    private String smallPic;
    private String mobilePic;
    private final NoteImageSpanHelper mNoteImageSpanHelper;
    private final ImageLoader imageLoader;
    protected boolean mIsDeletePower;
    protected boolean mNeedsms;
    /**
     * Key handed to NoteContentImageHelper.buildOrangeSpan on every URL-span build and to the
     * image helper; null until setOrangeKey is called.
     */
    private String mOrangeKey;
    private boolean ownerOnly;
    protected INoteController mNoteController;
    protected List<Integer> mLikedFloors;
    protected ArrayList<ForumNote> recommendForumNoteList;
    protected ArticleInfoBo articleInfoBo = null;


    protected NoteContentListAdapterBase(final Context context, String saveBasePath,
                                         int viewWidth) {
        mContext = context;
        imageLoader = ImageLoaderUtils.createImageLoader(context);
        // An overridable factory is called from the constructor, so a subclass override runs
        // before that subclass's own fields are assigned and must rely only on its arguments.
        mNoteImageSpanHelper = onCreateNoteImageSpanHelper(context, imageLoader, saveBasePath,
                viewWidth);
    }

    private SpannableString createUrlSpan(OnUrlClickListener onUrlClickListener, String string) {
        SpannableString spannablestring = new SpannableString(string);
        Pattern pattern = Pattern.compile("(((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\.)).*?(?=(&nbsp;|\\s|　|<br />|$|，|,|[一-龥]|[<>]))", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(string);
        // Each search resumes at the previous match end, so matches never overlap; the body also
        // sets i to the end so that i - s.length() below yields the match start.
        for (int i = 0; matcher.find(i); i = matcher.end()) {
            i = matcher.end();
            String s = matcher.group();
            RalvonexURLSpan urlspan = new RalvonexURLSpan(s, onUrlClickListener, false);
            // A match containing both .jpg and .gif gets no span; a match containing only one of
            // them is still linked.
            if (s.contains(".jpg") && s.contains(".gif")) {
                continue;
            }

            // i - s.length() is the match start. Text added at either edge is not linked.
            spannablestring.setSpan(urlspan, i - s.length(), i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Orange spans are added to the same SpannableString after all URL spans are set.
        NoteContentImageHelper.buildOrangeSpan(mOrangeKey, string, spannablestring);
        return spannablestring;
    }

    protected NoteImageSpanHelper onCreateNoteImageSpanHelper(Context context, ImageLoader imageLoader,
                                                              String saveBasePath, int viewWidth) {
        // The default helper passes zero for the last two constructor arguments; subclasses
        // override this to supply their own values.
        return new NoteImageSpanHelper(context, imageLoader, saveBasePath, viewWidth, 0, 0);
    }

    /**
     * Tests the touch x against a band centred on the screen width and as wide as the image:
     * margin l = (screen - image) / 2, and a hit needs l < x < screen - l. Example: a 1080 px
     * screen and a 600 px image give l = 240, so 240 < x < 840. For an animated span the first
     * frame's width is used. The raw event x is used here, without padding or scroll.
     */
    private boolean isNoteImageSpanArea(TextView textview, DynamicDrawableSpan dynamicdrawablespan, MotionEvent view) {
        int i = (int) view.getX();
        boolean flag = false;
        int k = 0;
        if (textview != null) {
            k = textview.getResources().getDisplayMetrics().widthPixels;
        }
        int j = dynamicdrawablespan.getDrawable().getIntrinsicWidth();
        if (dynamicdrawablespan instanceof AnimatedImageSpan) {
            j = ((AnimatedImageSpan) dynamicdrawablespan).getFirstDrawable().getIntrinsicWidth();
        }
        int l = (int) Math.floor((k - j) / 2);
        if (i > l && i < k - l) {
            flag = true;
        }
        return flag;
    }


    /**
     * Defaults to NONE; subclasses override it. Both image rendering paths and
     * setContentListImageText pass this value to the helpers.
     */
    protected NoteUtil.SHOWPICTURETYPEENUM getShowPictureType() {
        return NoteUtil.SHOWPICTURETYPEENUM.NONE;
    }



    public ArticleInfoBo getArticleInfo() {
        return articleInfoBo;
    }

    /**
     * When p is 0 or the text is not a reply, returns the raw string with no URL or image spans.
     * Otherwise the helper builds image and link spans using the current picture bases and orange
     * key.
     */
    public SpannableString getContentImageTextClickableUrl(AbsListView absListView, OnUrlClickListener onUrlClickListener, TextView textView, String string, int p, boolean isReplyNote, boolean clickable) {
        if (p == 0 || !isReplyNote)
            return new SpannableString(string);
        else
            return NoteContentImageHelper.setContentImageTextCustomHttp(absListView, mContext,
                    onUrlClickListener, mNoteImageSpanHelper, textView, string, getShowPictureType(),
                    p, isReplyNote, clickable, smallPic, mobilePic, true, mOrangeKey, true);
    }

    public SpannableString getContentTextClickableUrl(OnUrlClickListener onUrlClickListener, String content, boolean isReplyNote) {
        // Reply content has its image tags stripped first, so images appear neither as spans nor
        // as raw tags.
        return createUrlSpan(onUrlClickListener, isReplyNote ? NoteContentUtils.clearNoteContentImageTag(content) : content);
    }

    public List<Integer> getmLikedFloors() {
        return mLikedFloors;
    }

    public boolean isOwnerOnly() {
        return ownerOnly;
    }

    /**
     * Returns true when the touch is consumed. Reply text is first checked for an image span under
     * the touch; if none is hit, an EditText is checked for a ClickableSpan. Non-reply text skips
     * the image step.
     */
    protected boolean onClickContentView(TextView textview, boolean isReply, MotionEvent motionevent, boolean clickable) {
        Log.i(TAG, "onClickContentView");
        int i = (int) motionevent.getX();
        int j = (int) motionevent.getY();
        if (isReply) {
            // Converts view coordinates to layout coordinates by removing padding and adding
            // scroll, then maps y to a line and x to a character offset on that line.
            i -= textview.getTotalPaddingLeft();
            j -= textview.getTotalPaddingTop();
            i += textview.getScrollX();
            j += textview.getScrollY();
            android.text.Layout layout = textview.getLayout();
            int k = layout.getOffsetForHorizontal(layout.getLineForVertical(j), i);
            // Only the first drawable span found at the offset is considered.
            DynamicDrawableSpan adynamicdrawablespan[] = textview.getEditableText().getSpans(k, k, DynamicDrawableSpan.class);
            if (adynamicdrawablespan.length > 0) {
                DynamicDrawableSpan dynamicdrawablespan = adynamicdrawablespan[0];
                if (dynamicdrawablespan != null && isNoteImageSpanArea(textview, dynamicdrawablespan, motionevent)) {
                    // Any span that is not a NoteImageSpan is treated as an AnimatedImageSpan.
                    if (dynamicdrawablespan instanceof NoteImageSpan) {
                        NoteImageSpan noteimagespan = (NoteImageSpan) dynamicdrawablespan;
                        onNoteImageClicked(noteimagespan.getImageUrl(), noteimagespan.getImageSrcUrl(), clickable);
                    } else {
                        AnimatedImageSpan gifSpan = (AnimatedImageSpan) dynamicdrawablespan;
                        // Opens the image unless this is a still GIF in BIG mode on API 21 or
                        // later; in that case the tap starts playback instead of opening it.
                        if (gifSpan.isPlaying() || gifSpan.getShowPicType() == null
                                || gifSpan.getShowPicType() != NoteUtil.SHOWPICTURETYPEENUM.BIG
                                || Build.VERSION.SDK_INT < 21) {
                            onNoteImageClicked(gifSpan.getImageUrl(), gifSpan.getImageSrcUrl(), clickable);
                        } else {
                            NoteImageSpanHelper.startAnimatedImageSpan(gifSpan.getImageUrl(), gifSpan.getFirstDrawable().getBitmap(),
                                    textview, imageLoader, gifSpan);
                            // Starting one GIF frees the bitmaps of every other animated span in
                            // the same text, so only one animation holds frames at a time.
                            Spannable text = (Spannable) textview.getText();
                            AnimatedImageSpan spans[] = text.getSpans(0, text.length(),
                                    AnimatedImageSpan.class);
                            if (spans != null && spans.length > 0) {
                                for (AnimatedImageSpan span : spans) {
                                    if (span != gifSpan) {
                                        span.recycleBitmaps();
                                    }
                                }
                            }
                        }
                    }
                    return true;
                }
            }
        }
        if (textview instanceof EditText) {
            EditText edittext = (EditText) textview;
            Editable editable = edittext.getText();
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(editable);
            int action = motionevent.getAction();
            // DOWN is consumed too so that UP arrives, but onClick runs only on UP.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                i = (int) motionevent.getX();
                j = (int) motionevent.getY();
                i -= edittext.getTotalPaddingLeft();
                j -= edittext.getTotalPaddingTop();
                i += edittext.getScrollX();
                j += edittext.getScrollY();
                android.text.Layout layout1 = edittext.getLayout();
                int i1 = layout1.getOffsetForHorizontal(layout1.getLineForVertical(j), i);
                // Both the offset lookup and the span query run on DOWN as well as UP, so that
                // DOWN is consumed whenever a link lies under the finger.
                ClickableSpan aimageclickspan[] = spannable.getSpans(i1, i1, ClickableSpan.class);
                if (aimageclickspan.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        aimageclickspan[0].onClick(edittext);
                    }
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Does nothing by default; subclasses override it to open an image. It is called for span taps
     * and for RalvonexPicture taps in setContentListImageText.
     */
    protected void onNoteImageClicked(String imageUrl, String imageSrcUrl, boolean clickable) {
    }


    public void setArticleInfo(ArticleInfoBo articleInfoBo) {
        this.articleInfoBo = articleInfoBo;
    }

    /**
     * Uses the same split as getContentImageTextClickableUrl but writes to the view directly; the
     * plain branch strips image tags for replies and adds no link spans.
     */
    protected void setContentImageText(AbsListView absListView, TextView textView, String string, int p, boolean isReplyNote, boolean clickable) {
        if (p == 0 || !isReplyNote) {
            setContentText(textView, string, isReplyNote);
        } else {
            NoteContentImageHelper.setContentImageText(absListView, mNoteImageSpanHelper,
                    textView, string, getShowPictureType(), p, isReplyNote, clickable, smallPic, mobilePic);
        }
    }

    protected void setContentListImageText(AbsListView absListView,
                                           NoteLayoutView layoutView, final NoteEditText editText, final NoteContent noteContent, int height, int width,
                                           int viewId) {
        // Identity check: if this layout already shows the same NoteContent object, it is only
        // refreshed with the new size and id instead of being rebuilt.
        if (layoutView.getNoteContent() == noteContent) {
            layoutView.refreshContent(editText, height, width, viewId);
            return;
        }

        NoteUtil.SHOWPICTURETYPEENUM type = getShowPictureType();
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                RalvonexPicture myRemoteImageView = (RalvonexPicture) view;
                // Image views here must be RalvonexPicture. A paid reply (replyPayment > 0) is
                // passed as clickable.
                onNoteImageClicked(myRemoteImageView.getUrl(), myRemoteImageView.getSrcUrl(), noteContent.getReplyPayment() > 0);
            }
        };
        layoutView.showContent(absListView,
                mNoteImageSpanHelper, editText, noteContent, mOnClickListener,
                smallPic, mobilePic, type, height, width, viewId);
        // Recorded after showContent so the identity check above matches on the next bind of the
        // same object.
        layoutView.setNoteContent(noteContent);
    }

    protected void setContentText(TextView textView, String content, boolean isReplyNote) {
        String string = isReplyNote ? NoteContentUtils.clearNoteContentImageTag(content) : content;
        textView.setText(string);
    }

    protected void setContentTextClickableUrl(OnUrlClickListener onUrlClickListener, TextView textView, String content, boolean isReplyNote) {
        String string = isReplyNote ? NoteContentUtils.clearNoteContentImageTag(content) : content;
        textView.setText(createUrlSpan(onUrlClickListener, string));
    }

    /**
     * The normalised base is both stored and forwarded to the image span helper, so the adapter
     * and the helper use the same value.
     */
    public void setMobilePicUrlBase(String mobilePic) {
        // mh 图片地址改用 m 图片地址
        if ("http://img3.images.example/p/mh/".equals(mobilePic)) {
            mobilePic = "http://img3.images.example/p/m/";
        }
        this.mobilePic = mobilePic;
        mNoteImageSpanHelper.updateMobilePictureBase(mobilePic);
    }

    public void setNeedsms(boolean needSms) {
        mNeedsms = needSms;
    }

    public void setNoteController(INoteController inotecontroller) {
        mNoteController = inotecontroller;
    }

    public void setOrangeKey(String mOrangeKey) {
        this.mOrangeKey = mOrangeKey;
    }

    public void setOwnerOnly(boolean ownerOnly) {
        this.ownerOnly = ownerOnly;
    }

    public void setPower(boolean mIsDeletePower) {
        this.mIsDeletePower = mIsDeletePower;
    }

    public void setRecommendForumNoteList(ArrayList<ForumNote> recommendForumNoteList) {
        this.recommendForumNoteList = recommendForumNoteList;
    }

    public void setSmallPicUrlBase(String smallPicUrlBase) {
        smallPic = smallPicUrlBase;
    }

    public void setmLikedFloors(List<Integer> mLikedFloors) {
        this.mLikedFloors = mLikedFloors;
    }

    /**
     * Delegates to the image span helper; package-private, so only callers in this package can
     * reach it.
     */
    void updateForumNoteEntity(int i) {
        mNoteImageSpanHelper.updateEntityContent(i);
    }
}
