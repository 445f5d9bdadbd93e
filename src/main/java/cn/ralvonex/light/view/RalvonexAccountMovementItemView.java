/*
 * Renders one row of a user's activity list in one of two shapes: a ForumNote row with hot badge,
 * title, view count and relative time over a thin divider, or a TwitterBo row with title and post
 * time under a 10dp divider. initView inflates the layout once and caches its child views.
 * bindView restyles and refills those same views for each entity. The more button's click acts
 * only while the twitterBo field is non-null, and opens a share dialog. The dialog's inner
 * executor turns the screenshot platform into a screenshot screen and logs a statistics event
 * after each other platform share.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.light.R;
import cn.ralvonex.light.share.NoteShareDialogHelper;
import cn.ralvonex.light.share.ShareContent;
import cn.ralvonex.light.share.ShareDialogHelper;
import cn.ralvonex.light.share.ShareNoteExecutor;
import cn.ralvonex.light.ui.ScreenShotActivity;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.sso.ShareAction;
import cn.ralvonex.sso.SharePlatformActions;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.util.NoteContentUtils;
import cn.ralvonex.util.PictureUtils;

import java.util.Date;

/**
 * 用户资料之天涯号动态
 */
public class RalvonexAccountMovementItemView extends BaseConverView implements View.OnClickListener {
    private TextView tvTitle;
    private LinearLayout layoutBrower;
    private LinearLayout layoutShare;
    private TextView tvBrowerCount;
    private TextView tvBrowerTime;
    private TextView tvShareTime;
    private LinearLayout layoutItem;
    private View vDivider;
    /**
     * Saved in initView and cast to Activity in bindView, onClick and ShareExecutor.share, so this
     * view must be created with an Activity context or those casts throw.
     */
    private Context context;

    /**
     * The last TwitterBo passed to bindView; onClick and ShareExecutor read it to build the share
     * content and the screenshot extras.
     */
    private TwitterBo twitterBo;

    private ImageView ivHotNote;

    public RalvonexAccountMovementItemView(Context context) {
        super(context);
    }

    /* (non-Javadoc)
     * @see cn.ralvonex.light.view.BaseConverView#bindView(cn.ralvonex.bo.Entity, int)
     */
    @Override
    public void bindView(Entity e, int position) {
        // Colors are reapplied on every bind so a reused row always picks up the current
        // StyleUtils values; setTextColor receives two color resources for the three secondary
        // text views.
        layoutItem.setBackgroundResource(StyleUtils.getCommenColorfffff(context));
        vDivider.setBackgroundResource(StyleUtils.getListDivRes(context));
        tvTitle.setTextColor(StyleUtils.getAuthTextColor(context));
        WidgetUtils.setTextColor((Activity) context, layoutItem, new int[]{R.id.tv_time, R.id.tv_brower_count,
                R.id.tv_time_in_share}, R.color.color_aaaaaa, R.color.color_8e8e8e);

        if (e instanceof ForumNote) {
            ForumNote note = (ForumNote) e;
            // 0.5dp is converted to pixels and truncated by the int cast: at density 2.0 it gives
            // 1px, at density 1.0 it gives 0px, which leaves the divider invisible.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5F, context.getResources()
                    .getDisplayMetrics());
            // The cast needs the divider's parent to be a LinearLayout. The params are changed in
            // place and then set again so the view relayouts with the new height.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vDivider.getLayoutParams();
            params.height = margin;
            vDivider.setLayoutParams(params);

            // Each branch sets both blocks, browse shown and share hidden here and the reverse for
            // TwitterBo, so a reused row never keeps the other type's block.
            layoutBrower.setVisibility(View.VISIBLE);
            layoutShare.setVisibility(View.GONE);
            // getHotType must not be null here, or contains throws; any hot type whose text
            // includes the substring shows the badge.
            if (note.getHotType().contains("热帖")) {
                ivHotNote.setVisibility(View.VISIBLE);
            } else {
                ivHotNote.setVisibility(View.GONE);
            }
            WidgetUtils.addAQIcon(context, note.getTitle(), note.getSubItem(), note.getState(), note.getReward(),
                    tvTitle);
            // Counts of 10000 or more are shown in whole 万 units with the remainder dropped: 25678
            // gives 2 and "2万", 9999 gives 0 and shows "9999".
            int browerCount = note.getClickCount();
            int wan = (browerCount / 10000);
            if (wan >= 1) {
                tvBrowerCount.setText(wan + "万");
            } else {
                tvBrowerCount.setText(browerCount + "");
            }
            tvBrowerTime.setText(TimeUtil.parseNatureTime(note.getComposetime()));
        } else if (e instanceof TwitterBo) {
            twitterBo = (TwitterBo) e;
            // Activity rows get a 10dp band, for example 20px at density 2.0, with the side
            // margins cleared so it spans the full width.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, context.getResources()
                    .getDisplayMetrics());
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vDivider.getLayoutParams();
            params.height = margin;
            params.leftMargin = 0;
            params.rightMargin = 0;
            vDivider.setLayoutParams(params);

            layoutBrower.setVisibility(View.GONE);
            layoutShare.setVisibility(View.VISIBLE);
            tvTitle.setText(twitterBo.getFilterHtmlTitle());
            // getPostTime is wrapped in a Date, so it is read as epoch milliseconds before
            // TimeUtil formats it as relative time.
            tvShareTime.setText(TimeUtil.parseNatureTime(new Date(twitterBo.getPostTime())));
        }
    }

    /* (non-Javadoc)
     * @see cn.ralvonex.light.view.BaseConverView#initView(android.content.Context)
     */
    @Override
    protected void initView(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's views under this view, so the
        // findViewById calls below search the inflated tree.
        View view = layoutInflater.inflate(R.layout.ralvonex_account_movement_item, this);

        // Only the more area gets the click listener, so onClick can see only that id.
        View moreLayout = view.findViewById(R.id.more_relative);
        moreLayout.setOnClickListener(this);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        layoutBrower = (LinearLayout) view.findViewById(R.id.layout_brower);
        layoutShare = (LinearLayout) view.findViewById(R.id.layout_share);
        // The count and time views are looked up inside their own containers, so their ids only
        // need to be unique within each container.
        tvBrowerCount = (TextView) layoutBrower.findViewById(R.id.tv_brower_count);
        tvBrowerTime = (TextView) layoutBrower.findViewById(R.id.tv_time);
        tvShareTime = (TextView) layoutShare.findViewById(R.id.tv_time_in_share);
        layoutItem = (LinearLayout) view.findViewById(R.id.layout_item);
        vDivider = view.findViewById(R.id.v_divider);
        ivHotNote = (ImageView) view.findViewById(R.id.iv_hot_note);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.more_relative) {
            if (twitterBo != null) {
                // The helper is given this row's ShareExecutor, so the screenshot handling and
                // per-platform statistics below apply to this dialog.
                NoteShareDialogHelper shareHelper = new NoteShareDialogHelper((Activity) context, new ShareExecutor(
                        context), ShareDialogHelper.ShareTypeEnum.LIVE);
                shareHelper.setIsBulu(true);
                String content = null;
                String bodyContent = twitterBo.getBody();
                // An empty or null body leaves content null, and ShareContent then gets no summary
                // text.
                if (!TextUtils.isEmpty(bodyContent)) {
                    // The body is cleaned in order: image tags stripped, newlines removed, cut to
                    // 100 characters plus "...", then a leading indent removed. For example, a
                    // 150-character body becomes 103 characters, and 101 if it began with the
                    // indent.
                    content = NoteContentUtils.clearNoteContentImageTag(bodyContent);
                    content = content.replaceAll("\n", "");
                    if (content.length() > 100) {
                        content = content.substring(0, 100) + "...";
                    }
                    // The indent is two U+3000 ideographic spaces; only one such pair at the very
                    // start is removed, and this happens after truncation.
                    String space = new StringBuilder().append('\u3000').append('\u3000').toString();
                    if (content.startsWith(space)) {
                        content = content.substring(space.length());
                    }
                }
                ShareContent sc =
                        new ShareContent(twitterBo.getCategoryId(), twitterBo.getNoteId(), twitterBo.getTitle(),
                                twitterBo.getUrl(), content);
                shareHelper.setShareContent(sc);
                shareHelper.showShareDialog();
            }
        }
    }

    /**
     * Share executor that adds a screenshot path and a statistics log to each share. It reads the
     * outer view's context and twitterBo, so it relies on the row still holding the TwitterBo it
     * was opened for.
     */
    class ShareExecutor extends ShareNoteExecutor {

        public ShareExecutor(Context mContext) {
            super(mContext);
            this.mContext = mContext;
        }

        @Override
        public void share(ShareAction.ShareActionArg shareActionArg) {
            // The screenshot platform is handled here instead of by the superclass. The screen is
            // captured at a 0.67 scale and saved under the note id, and the saved path, id and
            // title are passed to ScreenShotActivity with request code 2110. Every other platform
            // falls through to super.share.
            if (SharePlatformActions.PlatformEnumType.SCREENSHOT_TYPE == shareActionArg.Type) {
                Context context = RalvonexAccountMovementItemView.this.context;
                Bitmap bitmapScreen =
                        PictureUtils.takeScreenShot((Activity) context, 0.67F);
                String path =
                        PictureUtils.downLoadImage(context, bitmapScreen, twitterBo.getNoteId(), 50);

                Intent intent = new Intent(context, ScreenShotActivity.class);
                intent.putExtra("constant_value", path);
                intent.putExtra("constant_data", twitterBo.getNoteId());
                intent.putExtra("constant_title", twitterBo.getTitle());
                ((Activity) context).startActivityForResult(intent, 2110);
                UserEventStatistics.stateForumEvent(context, R.string.stat_screenshot_share);
            } else {
                super.share(shareActionArg);
            }
        }

        @Override
        public void sinaWeibo(String what, String where, String url) {
            // Each platform override below follows the same pattern: it runs the superclass share
            // first, then logs stat_note_shared formatted with that platform's display name once
            // the superclass call returns.
            super.sinaWeibo(what, where, url);
            String share_source = mContext.getString(R.string.share_sinaweibo);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, share_source));
        }

        @Override
        public void QZone(ShareAction.ShareActionArg shareActionArg) {
            super.QZone(shareActionArg);
            String share_source = mContext.getString(R.string.share_qzone);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, share_source));
        }

        @Override
        public void qq(ShareAction.ShareActionArg shareActionArg) {
            super.qq(shareActionArg);
            String share_source = mContext.getString(R.string.share_qq);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, share_source));
        }

        @Override
        public void renren(String what, String where, String url) {
            super.renren(what, where, url);
            String share_source = mContext.getString(R.string.share_renren);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, share_source));
        }

        @Override
        public void tencentWeobo(String what, String where, String url) {
            super.tencentWeobo(what, where, url);
            String share_source = mContext.getString(R.string.share_tencentweibo);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, share_source));
        }

        @Override
        public void wxChat(ShareAction.ShareActionArg shareActionArg) {
            super.wxChat(shareActionArg);
            String share_source = mContext.getString(R.string.share_wxchat);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, share_source));
        }

        @Override
        public void wxMoments(String what, String where, String url) {
            super.wxMoments(what, where, url);
            String share_source = mContext.getString(R.string.share_wxmoment);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, share_source));
        }

        @Override
        public void twitter(String what, String where, String url) {
            super.twitter(what, where, url);
            String share_source = mContext.getString(R.string.share_twitter);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, share_source));
        }

        @Override
        public void sms(String what, String where, String url) {
            super.sms(what, where, url);
            String share_source = mContext.getString(R.string.share_sms);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, share_source));
        }
    }
}
