/*
 * Renders CommonProblemBo answers in FoldedTextView rows. getView binds each entity and attaches
 * one shared touch listener. It then sets the answer text either as URL-spanned text or as
 * image-spanned content from NoteContentImageHelper, sized by getShowPictureType. A release within
 * 300 ms goes to onClickContentView, which opens the picture viewer for a tapped image, starts a
 * GIF in place, or fires a clickable span in an EditText. The image loader, span helper,
 * configurations and URL click listener are created once in the constructor and shared by all
 * rows.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.gif.AnimatedImageSpan;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.CommonProblemBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.util.DefaultNoteUrlClickListener;
import cn.ralvonex.light.widget.FoldedTextView;
import cn.ralvonex.note.NoteContentImageHelper;
import cn.ralvonex.note.NoteImageSpan;
import cn.ralvonex.note.NoteImageSpanHelper;
import cn.ralvonex.note.util.NoteUtil;
import cn.ralvonex.option.ViewPictureModeEnum;
import cn.ralvonex.url.OnUrlClickListener;
import cn.ralvonex.url.RalvonexURLSpan;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.NoteContentUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uses the same image loader for loading content images and for restarting animated spans on tap.
 */
public class CommonProblemAdapter extends BaseAdapter {
    private final ImageLoader imageLoader;
    private final DefaultNoteUrlClickListener mDefaultNoteUrlClickListener;
    private final NoteImageSpanHelper mNoteImageSpanHelper;
    private Context mContext;
    /**
     * Passed to NoteContentImageHelper as the AbsListView that hosts image-bearing rows.
     */
    private ListView mListView;
    /**
     * May be null; getCount then reports zero rows.
     */
    private List<Entity> mList;
    private final UserConfiguration mUserConfiguration;
    private final ConfigurationEx mConfiguration;

    public CommonProblemAdapter(Context context, List<Entity> list, ListView listView) {
        this.mContext = context;
        this.mList = list;
        this.mListView = listView;
        imageLoader = ImageLoaderUtils.createImageLoader(context);
        // Built once so every row shares one span helper and its loader.
        mNoteImageSpanHelper = new NoteImageSpanHelper(context, imageLoader, "", 0, 0, 0);
        mUserConfiguration = UserConfigurationUtils.getConfig(this.mContext);
        mConfiguration = ApplicationController.getConfiguration(this.mContext);
        // The context must be an Activity, or this cast throws ClassCastException.
        mDefaultNoteUrlClickListener = new DefaultNoteUrlClickListener((Activity) mContext, mConfiguration);
    }

    /**
     * Wraps each URL match in a RalvonexURLSpan over [end - length, end). Flag 33 is
     * Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    private SpannableString createUrlSpan(OnUrlClickListener onUrlClickListener, String content) {
        SpannableString spannable = SpannableString.valueOf(content);
        Matcher m = Pattern.compile("(((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\.)).*?(?=(&nbsp;|\\s|　|<br />|$|，|,|[\u4e00-\u9fa5]|[<>]))", Pattern.CASE_INSENSITIVE).matcher(content);
        // Each search resumes at the previous match's end, so matches never overlap. Every match
        // is at least four characters long, so the loop always advances and ends.
        int start = 0;
        while (true) {
            if (m.find(start)) {
                start = m.end();
                String group = m.group();
                RalvonexURLSpan ralvonexURLSpan = new RalvonexURLSpan(group, onUrlClickListener, false);
                if (!group.contains(".jpg") || !group.contains(".gif")) {
                    // start - group.length() equals the match start: a 14-character match ending
                    // at 18 gets the span [4, 18).
                    spannable.setSpan(ralvonexURLSpan, start - group.length(), start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                // Once no further match is found, buildOrangeSpan is applied to the same spannable
                // before it is returned.
                NoteContentImageHelper.buildOrangeSpan("", content, spannable);
                return spannable;
            }
        }
    }

    /**
     * Treats the image as centred across the screen width and counts a touch only when x lies
     * strictly inside that band. For example, a screen 1080 wide and an image 480 wide give a
     * margin of 300, so the touch hits when 300 < x < 780.
     */
    private boolean isNoteImageSpanArea(TextView textView, DynamicDrawableSpan dynamicDrawableSpan, MotionEvent motionEvent) {
        int x = (int) motionEvent.getX();
        int screenWidth;
        if (textView != null) {
            screenWidth = textView.getResources().getDisplayMetrics().widthPixels;
        } else {
            // With no TextView the width is 0, so the band becomes negative and centred on zero.
            screenWidth = 0;
        }
        int intrinsicWidth = dynamicDrawableSpan.getDrawable().getIntrinsicWidth();
        if (dynamicDrawableSpan instanceof AnimatedImageSpan) {
            // An animated span is measured by its first frame's drawable.
            intrinsicWidth = ((AnimatedImageSpan) dynamicDrawableSpan).getFirstDrawable().getIntrinsicWidth();
        }
        int floor = (int) Math.floor((screenWidth - intrinsicWidth) / 2);
        return x > floor && x < screenWidth - floor;
    }

    private void onNoteImageClicked(String imageUrl, String imageSrcUrl) {
        // Only imageUrl is passed to the picture screen.
        ActivityBuilder.showPictureActivity(this.mContext, imageUrl);
    }

    /**
     * Returns plain text when offlineMaxCount is 0 or pictureNoMode is false. getView passes -1 and true, so answers with
     * pictures always take the image path.
     */
    public SpannableString getContentImageTextClickableUrl(AbsListView absListView, OnUrlClickListener onUrlClickListener, TextView textView, String content, int offlineMaxCount, boolean pictureNoMode, boolean isLoadNoteVisibleRegion) {
        if (offlineMaxCount == 0 || !pictureNoMode) {
            return new SpannableString(content);
        }
        // The two URL prefixes are the same values as smallPic and mobilePic.
        return NoteContentImageHelper.setContentImageTextCustomHttp(absListView, mContext, onUrlClickListener, mNoteImageSpanHelper, textView, content, getShowPictureType(), offlineMaxCount, pictureNoMode, isLoadNoteVisibleRegion, "http://img3.picture-host.example/p/s/", "http://img3.picture-host.example/p/mh/", true, "", true);
    }

    /**
     * With clearImageTag true, image tags are removed before URL spans are added. getView calls this only when
     * isHasPicture() is false, so tags are kept there.
     */
    public SpannableString getContentTextClickableUrl(OnUrlClickListener onUrlClickListener, String content, boolean clearImageTag) {
        if (clearImageTag) {
            content = NoteContentUtils.clearNoteContentImageTag(content);
        }
        return createUrlSpan(onUrlClickListener, content);
    }

    public int getCount() {
        // A null list counts as empty, but getItem does not check for null.
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Explicit NONE, BIG and SMALL modes are returned unchanged. For the other modes, the result
     * depends on the connection type. With type 1, AUTO becomes SMALL and both WIFI modes become
     * NONE. With type 2 or any other type, AUTO and WIFIBIG become BIG and WIFISMALL becomes
     * SMALL. For example, WIFIBIG gives NONE on type 1 but BIG on type 3. Any mode not matched
     * above falls through to AUTO.
     */
    protected NoteUtil.SHOWPICTURETYPEENUM getShowPictureType() {
        ViewPictureModeEnum viewPicMode = mUserConfiguration.getViewPicMode();
        if (viewPicMode == ViewPictureModeEnum.NONE) {
            return NoteUtil.SHOWPICTURETYPEENUM.NONE;
        }
        if (viewPicMode == ViewPictureModeEnum.BIG) {
            return NoteUtil.SHOWPICTURETYPEENUM.BIG;
        }
        if (viewPicMode == ViewPictureModeEnum.SMALL) {
            return NoteUtil.SHOWPICTURETYPEENUM.SMALL;
        }
        int connectionType = ContextUtils.getConnectionType(mContext);
        // The type-2 branch and the final else branch give the same results.
        if (connectionType != 2) {
            if (connectionType == 1) {
                if (viewPicMode == ViewPictureModeEnum.AUTO) {
                    return NoteUtil.SHOWPICTURETYPEENUM.SMALL;
                }
                if (viewPicMode == ViewPictureModeEnum.WIFISMALL || viewPicMode == ViewPictureModeEnum.WIFIBIG) {
                    return NoteUtil.SHOWPICTURETYPEENUM.NONE;
                }
            }  else {
                if (viewPicMode == ViewPictureModeEnum.AUTO) {
                    return NoteUtil.SHOWPICTURETYPEENUM.BIG;
                }
                if (viewPicMode == ViewPictureModeEnum.WIFISMALL) {
                    return NoteUtil.SHOWPICTURETYPEENUM.SMALL;
                }
                if (viewPicMode == ViewPictureModeEnum.WIFIBIG) {
                    return NoteUtil.SHOWPICTURETYPEENUM.BIG;
                }
            }
        } else if (viewPicMode == ViewPictureModeEnum.AUTO) {
            return NoteUtil.SHOWPICTURETYPEENUM.BIG;
        }  else {
            if (viewPicMode == ViewPictureModeEnum.WIFISMALL) {
                return NoteUtil.SHOWPICTURETYPEENUM.SMALL;
            }
            if (viewPicMode == ViewPictureModeEnum.WIFIBIG) {
                return NoteUtil.SHOWPICTURETYPEENUM.BIG;
            }
        }
        return NoteUtil.SHOWPICTURETYPEENUM.AUTO;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FoldedTextView foldedTextView;
        if (convertView == null) {
            foldedTextView = new FoldedTextView(mContext);
            convertView = foldedTextView;
            // The row is its own tag, so a recycled row is recovered by casting the tag back to
            // FoldedTextView.
            foldedTextView.setTag(foldedTextView);
        } else {
            foldedTextView = (FoldedTextView) convertView.getTag();
        }
        Entity entity = (Entity) getItem(position);
        // bindView runs for every entity type. Only CommonProblemBo rows then get their content
        // text replaced.
        foldedTextView.bindView(entity, position);
        // The same listener instance is attached on every bind, so reattaching it to recycled rows
        // adds no state.
        foldedTextView.getContentTv().setOnTouchListener(onContentTouchListener);
        if (entity instanceof CommonProblemBo) {
            CommonProblemBo commonProblemBo = (CommonProblemBo) entity;
            TextView contentTv = foldedTextView.getContentTv();
            if (!commonProblemBo.isHasPicture()) {
                contentTv.setText(getContentTextClickableUrl(mDefaultNoteUrlClickListener, commonProblemBo.getAnswer(), commonProblemBo.isHasPicture()), TextView.BufferType.NORMAL);
            } else {
                contentTv.setText(getContentImageTextClickableUrl(mListView, mDefaultNoteUrlClickListener, contentTv, commonProblemBo.getAnswer(), -1, true, false), TextView.BufferType.NORMAL);
            }
        }
        return convertView;
    }

    /**
     * Returns true when the touch was consumed by an image span or a clickable span. The caller
     * uses this only for short taps.
     */
    protected boolean onClickContentView(TextView textView, boolean hasPicture, MotionEvent motionEvent) {
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        if (hasPicture) {
            int totalPaddingLeft = x - textView.getTotalPaddingLeft();
            int totalPaddingTop = y - textView.getTotalPaddingTop();
            Layout layout = textView.getLayout();
            // The touch point is moved into text coordinates by removing padding and adding
            // scroll. It is then mapped to a line from y and a character offset from x.
            int offsetForHorizontal = layout.getOffsetForHorizontal(layout.getLineForVertical(totalPaddingTop + textView.getScrollY()), totalPaddingLeft + textView.getScrollX());
            // Spans are read from a copy of the text, and only the first span at that offset is
            // used.
            DynamicDrawableSpan[] dynamicDrawableSpanArr = new SpannableString(textView.getText()).getSpans(offsetForHorizontal, offsetForHorizontal, DynamicDrawableSpan.class);
            if (dynamicDrawableSpanArr.length > 0) {
                DynamicDrawableSpan dynamicDrawableSpan = dynamicDrawableSpanArr[0];
                if (dynamicDrawableSpan != null && isNoteImageSpanArea(textView, dynamicDrawableSpan, motionEvent)) {
                    if (dynamicDrawableSpan instanceof NoteImageSpan) {
                        NoteImageSpan noteImageSpan = (NoteImageSpan) dynamicDrawableSpan;
                        onNoteImageClicked(noteImageSpan.getImageUrl(), noteImageSpan.getImageSrcUrl());
                    } else {
                        // Any image span that is not a NoteImageSpan is assumed to be an
                        // AnimatedImageSpan here.
                        AnimatedImageSpan animatedImageSpan = (AnimatedImageSpan) dynamicDrawableSpan;
                        // The picture viewer opens when the GIF is already playing, has no or
                        // non-BIG display type, or runs below API 21. Otherwise the GIF starts
                        // playing in place.
                        if (animatedImageSpan.isPlaying() || animatedImageSpan.getShowPicType() == null || animatedImageSpan.getShowPicType() != NoteUtil.SHOWPICTURETYPEENUM.BIG || Build.VERSION.SDK_INT < 21) {
                            onNoteImageClicked(animatedImageSpan.getImageUrl(), animatedImageSpan.getImageSrcUrl());
                        }  else {
                            NoteImageSpanHelper.startAnimatedImageSpan(animatedImageSpan.getImageUrl(), animatedImageSpan.getFirstDrawable().getBitmap(), textView, imageLoader, animatedImageSpan);
                            // This cast requires the TextView to hold a Spannable text buffer.
                            Spannable spannable = (Spannable) textView.getText();
                            AnimatedImageSpan[] animatedImageSpanArr = spannable.getSpans(0, spannable.length(), AnimatedImageSpan.class);
                            if (animatedImageSpanArr != null && animatedImageSpanArr.length > 0) {
                                for (AnimatedImageSpan otherSpan : animatedImageSpanArr) {
                                    if (otherSpan != animatedImageSpan) {
                                        // Every other animated span in the text releases its
                                        // bitmaps, so only the tapped GIF keeps decoded frames.
                                        otherSpan.recycleBitmaps();
                                    }
                                }
                            }
                        }
                    }
                    return true;
                }
            }
        }
        // This clickable-span path runs only for EditText views and is also reached when no image
        // span was hit.
        if (textView instanceof EditText) {
            EditText editText = (EditText) textView;
            Editable text = editText.getText();
            Spannable newSpannable = Spannable.Factory.getInstance().newSpannable(text);
            int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x2 = (int) motionEvent.getX();
                int y2 = (int) motionEvent.getY();
                int totalPaddingLeft2 = x2 - editText.getTotalPaddingLeft();
                int totalPaddingTop2 = y2 - editText.getTotalPaddingTop();
                Layout layout2 = editText.getLayout();
                int offsetForHorizontal2 = layout2.getOffsetForHorizontal(layout2.getLineForVertical(totalPaddingTop2 + editText.getScrollY()), totalPaddingLeft2 + editText.getScrollX());
                ClickableSpan[] clickableSpanArr = newSpannable.getSpans(offsetForHorizontal2, offsetForHorizontal2, ClickableSpan.class);
                if (clickableSpanArr.length != 0) {
                    // Both DOWN and UP on a clickable span report consumption, but only UP fires
                    // onClick, so one tap triggers a single click.
                    if (action == MotionEvent.ACTION_UP) {
                        clickableSpanArr[0].onClick(editText);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private static final String smallPic = "http://img3.picture-host.example/p/s/";
    private static final String mobilePic = "http://img3.picture-host.example/p/mh/";

    /**
     * Always returns false, so the TextView still receives every event. Only an UP within 300 ms
     * of its DOWN counts as a tap: a down at 1000 and an up at 1250 give 250 ms, which is handled,
     * while an up at 1400 is ignored.
     */
    private final View.OnTouchListener onContentTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                return false;
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (motionEvent.getEventTime() - motionEvent.getDownTime() > 300) {
                    return false;
                }
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    if (view.getId() == R.id.content_tv) {
                        // Requires the content view's tag to be the row's CommonProblemBo; any
                        // other tag type throws ClassCastException.
                        CommonProblemBo commonProblemBo = (CommonProblemBo) view.getTag();
                        if (!CommonProblemAdapter.this.onClickContentView(textView, commonProblemBo.isHasPicture(), motionEvent)) {
                        }
                    }
                }
            }
            return false;
        }
    };

}
