/*
 * Displays one article-style note: a header with a cover image, the author's avatar and name, the
 * title, the time, reply and view counts and an optional fen badge, followed by the note body
 * rendered as HTML in a RichTextView. loadNote fetches the note content and passes it to
 * dealwithResult. updateView fills the header from mNoteContentList, first copying any fields
 * missing on mForumNote from it. How far the sticky layout is scrolled switches the action bar
 * between white and blue styles. showBuleBar records which style is active, so relation and
 * subscribe callbacks reach the base class only while the blue bar shows.
 */
package cn.ralvonex.light.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Draft;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.SwitchConfig;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.TyAccountSubscribeEvent;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.share.ShareContent;
import cn.ralvonex.light.share.ShareDialogHelper;
import cn.ralvonex.light.share.ShareItem;
import cn.ralvonex.light.share.ShareNoteExecutor;
import cn.ralvonex.light.share.VideoPlayShareDialogHelper;
import cn.ralvonex.light.share.VideoShareDialogHelper;
import cn.ralvonex.light.util.FenUtil;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.video.transformer.LoadingTransformer;
import cn.ralvonex.light.video.transformer.SchedulersCompat;
import cn.ralvonex.light.view.ArticlePtrClassicHeader;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.light.widget.BaseStickyNavLayout;
import cn.ralvonex.light.widget.FollowAnimView;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.note.NoteContentImageHelper;
import cn.ralvonex.note.util.NoteUtil;
import cn.ralvonex.twitter.bo.UserRelation;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.HtmlUtils;
import cn.ralvonex.util.NoteContentUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import image.url.store.ImageUrlStore;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ralvonex.richtextlib.view.RichTextView;

public class ArticleActivity extends BaseMediaActiviy
        implements BaseStickyNavLayout.onSingleTapListener {

    ViewGroup topView;
    ImageView ivCover;
    ImageView ivCoverCorner;
    CircleImageView ivHeadAvatar;
    TextView tvHeadWriter;
    TextView tvHeadTime;
    TextView tvHeadTitle;
    TextView tvHeadReplyCount;
    TextView tvHeadBrowerCount;
    LinearLayout layoutFen;
    TextView tvHeadFenCount;
    RichTextView tvContent;
    View vLine1;
    LinearLayout layoutTopHead;
    FollowAnimView btnHeadFollow;
    PtrClassicFrameLayout layoutArticleContent;
    /**
     * Big-image URL of the first image in the note's [imgstart]...[imgend] block, set by
     * bindConver; while it is null or empty, checkCanDoRefresh refuses the pull gesture.
     */
    String converUrl;
    /**
     * Image loader options built in onCreate and used by bindConver to show the cover.
     */
    DisplayImageOptions options;
    /**
     * True while the blue bar is shown; dealwithRelationResult and onEventMainThread forward to
     * the base class only when it is set.
     */
    boolean showBuleBar;
    private Draft mDraft;
    private boolean mIsFromDraft = false;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_article);
    }

    @Override
    protected void initBottombarView() {
        // The bottom bar starts visible, and setting bDefaultShowBtmBar stops the scroll listener
        // from hiding it near the top of the page.
        mBottomView.setVisibility(View.VISIBLE);
        bDefaultShowBtmBar = true;
    }

    @Override
    protected void initShareUI() {
        // The helpers are built once; if the content list is still empty nothing is built, and the
        // check runs again on a later call.
        if (mShareDialogHelper == null || mMenuMoreDialogHelper == null) {
            List<Entity> list = mNoteContentList.getList();
            if (list != null && list.size() > 0) {
                NoteContent noteContent = (NoteContent) list.get(0);
                // The share text is the first content block's body with image markers removed and
                // HTML tags stripped.
                ShareContent shareContent = new ShareContent(mNoteContentList.getCategoryId(),
                        String.valueOf(mNoteContentList.getId()), mNoteContentList.getTitle(),
                        mNoteContentList.getUrl(),
                        HtmlUtils.filterHtml(NoteContentUtils.removeNoteContentImageUrl(noteContent.getContent())));
                // The menu dialog receives mIsAuthor; its "hidenote" item opens the hide-note
                // popup, and other items are left to the helper.
                VideoPlayShareDialogHelper menuHelper = mMenuMoreDialogHelper = new VideoPlayShareDialogHelper(this,
                        new ShareNoteExecutor(this), shareContent, noteContent, mIsAuthor);
                ShareDialogHelper.ShareTypeEnum shareType = ShareDialogHelper.ShareTypeEnum.TUSHUO;
                menuHelper.setShareType(shareType);
                mMenuMoreDialogHelper.setOnShareItemClickListener(new VideoPlayShareDialogHelper.OnShareItemClickListener() {
                    @Override
                    public void onShareItemClicked(ShareItem item) {
                        if ("hidenote".equals(item.getKey())) {
                            popupHideNoteWindow();
                        }
                    }
                });
                // The plain share dialog uses the same content and TUSHUO type but has no item
                // listener of its own.
                mShareDialogHelper = new VideoShareDialogHelper(this, new ShareNoteExecutor(this), shareContent);
                mShareDialogHelper.setShareType(shareType);
            }
        }
    }

    @Override
    protected void initView() {
        this.ivHeadAvatar = (CircleImageView) findViewById(R.id.iv_head_avatar);
        this.btnHeadFollow = (FollowAnimView) findViewById(R.id.btn_head_follow);
        this.tvHeadWriter = (TextView) findViewById(R.id.tv_head_writer);
        this.tvHeadTime = (TextView) findViewById(R.id.tv_head_time);
        this.tvHeadTitle = (TextView) findViewById(R.id.tv_head_title);
        this.tvHeadReplyCount = (TextView) findViewById(R.id.tv_head_reply_count);
        this.tvHeadBrowerCount = (TextView) findViewById(R.id.tv_head_brower_count);
        this.layoutTopHead = (LinearLayout) findViewById(R.id.layout_top_head);
        this.layoutFen = (LinearLayout) findViewById(R.id.layout_fen);
        this.tvHeadFenCount = (TextView) findViewById(R.id.tv_fen_count);
        this.vLine1 = findViewById(R.id.v_line1);

        topView = (ViewGroup) findViewById(R.id.id_top_view);
        ivCover = (ImageView) findViewById(R.id.iv_cover);
        ivCoverCorner = (ImageView) findViewById(R.id.iv_cover_corner);
        tvContent = (RichTextView) findViewById(R.id.tv_content);
        // Turns off zoom in the rich text view, makes its background transparent and sets the body
        // font size to 19.
        tvContent.getSettings().setSupportZoom(false);
        tvContent.getSettings().setBuiltInZoomControls(false);
        tvContent.setScrollHeightJs();
        tvContent.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        tvContent.setBackgroundResource(android.R.color.transparent);
        tvContent.setEditorFontSize(19);
        // The callback's argument is the new content height. The view is resized to it, and the
        // top container grows by the difference from the old measured height: measured 500, new
        // 800 makes topView 300 taller.
        tvContent.setOnRichTextHeightListener(new RichTextView.HeightChangeListener() {
            @Override
            public void onResizeHeight(int w) {
                int h = tvContent.getMeasuredHeight();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvContent.getLayoutParams();
                lp.height = w;
                tvContent.setLayoutParams(lp);

                int topHeight = topView.getMeasuredHeight();
                ViewGroup.LayoutParams topLp = topView.getLayoutParams();
                topLp.height = topHeight + (w - h);
                topView.setLayoutParams(topLp);
            }
        });
        tvContent.setOnEventListener(new RichTextView.OnEventListener() {
            @Override
            public void onEvent(int type, Object value) {
                // event 0 carries the url of a tapped image
                if (type == 0) {
                    // The event value is cast to String and opened in the picture viewer.
                    showPicViewActivity((String) value);
                }
            }
        });

        super.initView();

        // The base class's title and content views are hidden, because this screen shows the title
        // in tvHeadTitle and the body in tvContent.
        this.mTvTitle.setVisibility(View.GONE);
        this.mTvContent.setVisibility(View.GONE);

        tvHeadTitle.setText(HtmlUtils.filterTitleHtml(mForumNote.getTitle()));
        btnHeadFollow.setOnClickListener(this);
        tvHeadWriter.setOnClickListener(this);
        ivHeadAvatar.setOnClickListener(this);

        mAvatarAdapterHelper.showAvatar(ivHeadAvatar, mForumNote.getAuthorId());
        tvHeadWriter.setText(mForumNote.getAuthor());

        layoutArticleContent = (PtrClassicFrameLayout) findViewById(R.id.article_content);
        ArticlePtrClassicHeader ptrClassicHeader = new ArticlePtrClassicHeader(this);
        layoutArticleContent.setHeaderView(ptrClassicHeader);
        layoutArticleContent.addPtrUIHandler(ptrClassicHeader);
        // Pull-to-refresh is used to open the cover. A pull is allowed only when a cover URL
        // exists and the sticky layout is scrolled to the top. onRefreshBegin opens the image full
        // size and completes the refresh at once, so the header springs back.
        layoutArticleContent.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                if (!TextUtils.isEmpty(converUrl) &&
                        mStickyNavLayout.getScrollY() == 0) {
                    return true;
                }
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                ActivityBuilder.openBigPhotoViewActivity(ArticleActivity.this, converUrl);
                layoutArticleContent.refreshComplete();
            }
        });
    }

    @Override
    protected boolean isTuShuo(){
        return true;
    }

    @Override
    protected void loadNote(final boolean showLoading) {
        // Cleared in the success handler after the result is processed, or in the error handler.
        isLoadingMore = true;
        // The user is read here so the map closure can use it; mLoadPageNo, by contrast, is read
        // only when the map runs.
        final User user = LoginUserManager.getLoginUser(mConfiguration);
        Observable observable = Observable.just(mForumNote)
                .map(new Function<ForumNote, ClientRecvObject>() {
                    @Override
                    public ClientRecvObject apply(@NonNull ForumNote forumNote) throws Exception {
                        // The network call sits inside map, so it runs only when the chain is
                        // subscribed, on whichever scheduler applyIoSchedulers picks.
                        return ForumConnector.getNoteContent(ArticleActivity.this,
                                forumNote.getCategoryId(),
                                forumNote.getNoteId(),
                                mLoadPageNo,
                                0,
                                "",
                                true,
                                user,
                                false,
                                true);
                    }
                })
                .compose(SchedulersCompat.<ClientRecvObject>applyIoSchedulers());
        // The loading indicator is added only when the caller asks for it, so silent reloads show
        // no dialog.
        if (showLoading) {
            observable = observable
                    .compose(LoadingTransformer.<ClientRecvObject>applyLoading(this, getResources().getString(R.string.loading)));
        }
        // On success the result is processed before the flag is cleared. On failure the flag is
        // cleared and a load-failed toast is shown.
        observable.subscribe(new Consumer<ClientRecvObject>() {
                    @Override
                    public void accept(@NonNull ClientRecvObject clientRecvObject) throws Exception {
                        dealwithResult(clientRecvObject);
                        isLoadingMore = false;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        isLoadingMore = false;
                        ContextUtils.showToast(ArticleActivity.this, R.string.loadfailed);
                        throwable.printStackTrace();
                    }
                }
                );
    }

    @Override
    protected void updateView() {
        super.updateView();
        // If the note was opened with partial data (author id 0, or an empty title, author or
        // compose time), the missing fields are copied from the loaded content list so the header
        // and later calls see complete values.
        if (mForumNote.getAuthorId() == 0) {
            mForumNote.setAuthorId(mNoteContentList.getAuthorId());
        }
        mAvatarAdapterHelper.showAvatar(ivHeadAvatar, mForumNote.getAuthorId());

        if (TextUtils.isEmpty(mForumNote.getTitle())) {
            mForumNote.setTitle(mNoteContentList.getTitle());
        }
        tvHeadTitle.setText(HtmlUtils.filterTitleHtml(mForumNote.getTitle()));

        if (TextUtils.isEmpty(mForumNote.getAuthor())) {
            mForumNote.setAuthor(mNoteContentList.getAuthor());
        }
        tvHeadWriter.setText(mForumNote.getAuthor());

        // Folded replies are left out of the shown count: for example, mReplyCount 12 with 3
        // folded shows 9.
        tvHeadReplyCount.setText(String.valueOf(mReplyCount - mNoteContentList.getFoldCount()));
        tvHeadBrowerCount.setText(String.valueOf(mNoteContentList.getClickcount()));
        if (TextUtils.isEmpty(mForumNote.getComposetime())) {
            mForumNote.setComposetime(mNoteContentList.getComposeTime());
        }
        // The compose time is parsed as a full date and shown as month/day hour:minute.
        tvHeadTime.setText(
                DateUtils.getDateString(DateUtils.parseFullDate(mForumNote.getComposetime()), "MM/dd HH:mm"));
        vLine1.setVisibility(View.VISIBLE);

        // Only the first content block drives the fen badge, the cover and the body; an empty list
        // leaves all three untouched.
        if (mNoteContentList.getList() != null && mNoteContentList.getList().size() > 0) {
            NoteContent content = (NoteContent) mNoteContentList.getList().get(0);
            // The badge appears only when the switch is on and the block's tyf is positive;
            // FenUtil.parseToWan formats the number.
            if ( SwitchConfig.get().isFenAvailable() && content.getTyf() > 0){
                layoutFen.setVisibility(View.VISIBLE);
                tvHeadFenCount.setText(FenUtil.parseToWan(content.getTyf()));
            }else {
                layoutFen.setVisibility(View.GONE);
            }
            bindConver(content);
            // The first [imgstart]...[imgend] block is stripped from the body because it is shown
            // as the cover. The regex allows no square brackets between the markers, and later
            // image blocks stay in the HTML.
            tvContent.setHtml(content.getContent().replaceFirst("\\[imgstart\\]([^\\[\\]]+)\\[imgend\\]",""));
        }
    }

    /**
     * Finds the first "[imgstart]" and the first "[imgend]", and skips when either is missing or
     * the end comes before the start. start + 10 skips the 10-character opening tag, so
     * "[imgstart]a;b[imgend]" gives "a;b", which is split into ["a", "b"] before the helper picks
     * the big-size URL.
     */
    private void bindConver(NoteContent note) {
        String content = note.getContent();
        if ( TextUtils.isEmpty(content)){
            return;
        }
        int start = content.indexOf("[imgstart]");
        int end = content.indexOf("[imgend]");
        if ( start >= 0 && end > 0 && end > start){
            String imgUrl = content.substring(start + 10 , end);
            String[] imgs = imgUrl.split(";");
            if ( imgs != null && imgs.length > 0){
                converUrl = NoteContentImageHelper.getImageURL(imgs, NoteUtil.SHOWPICTURETYPEENUM.BIG);
                ImageLoaderUtils.createImageLoader(this).displayImage(converUrl, ivCover, options);
            }
        }
    }

    private void showPicViewActivity(String url){
        // Passes the tapped URL along with every URL held in ImageUrlStore; position is sent as -1
        // rather than an index into that list.
        String imgUrl = url;
        int position = -1;
        ArrayList<String> imgIds = ImageUrlStore.getImageUrls();
        ActivityBuilder.showPictureActivity(this,
                imgUrl,
                (List) imgIds,
                position,
                null,
                mForumNote,
                true,
                false);
    }

    @Override
    protected void showBlueActionBarUI() {
        // In the blue bar the compact follow button copies the header button's visibility, and the
        // author name and avatar appear in the bar.
        showBuleBar = true;
        super.showBlueActionBarUI();
        this.mIvClose.setImageResource(StyleUtils.getTopDrawableOnMode(this, R.drawable.title_back));
        this.mIvMore.setImageResource(StyleUtils.getTopDrawableOnMode(this, R.drawable.menu_more));
        this.mBtnFollow.setVisibility(this.btnHeadFollow.getHandVisibility());
        mTvName.setVisibility(View.VISIBLE);
        mIvAvatar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showWhiteActionBarUI() {
        // Over the cover the white bar hides the bar's follow button, name and avatar, since the
        // header already shows them.
        showBuleBar = false;
        super.showWhiteActionBarUI();
        this.mIvClose.setImageResource(R.drawable.profile_title_back);
        this.mIvMore.setImageResource(R.drawable.profile_menu_more);
        this.mBtnFollow.setVisibility(View.GONE);
        mTvName.setVisibility(View.GONE);
        mIvAvatar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the header follow button is handled here; every other click is left to
        // super.onClick.
        if (v.getId() == R.id.btn_head_follow) {
            follow();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the mode colours once at start. It dereferences views assigned in initView, so
        // those must exist by this point.
        onNightModeChanged();

        // Caches in memory and on disk, resets the view before each load, and decodes as RGB_565,
        // which uses half the memory of ARGB_8888.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.considerExifParams(true);
        builder.resetViewBeforeLoading(true);
        builder.cacheOnDisk(true);
        options = builder.bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        mStickyNavLayout.setOnSingleTapListener(this);
        mStickyNavLayout.setGestureDetector(layoutTopHead);
        // Scrolling 182dp maps to alpha 255. Below alpha 40 (about 28.5dp) the white bar shows;
        // from 200 (about 142.7dp) the blue bar shows. Between the two the bar style is left
        // unchanged and only the bottom bar is shown.
        final int alphaHeight = ContextUtils.dip2px(this, 182);
        mStickyNavLayout.setOnScrollListener(new BaseStickyNavLayout.OnScrollListener() {
            @Override
            public void onScroll(float percent, int currentY) {
                int alpha = (int) (currentY * 1.0F / alphaHeight * 255.0F);
                if (alpha < 40) {
                    showWhiteActionBarUI();
                    // The bottom bar is hidden near the top only when it is not shown by default;
                    // initBottombarView sets that default to true.
                    if (!bDefaultShowBtmBar) {
                        mBottomView.setVisibility(View.GONE);
                    }
                } else if (alpha < 200) {
                    mBottomView.setVisibility(View.VISIBLE);
                } else {
                    showBlueActionBarUI();
                }
            }
        });
    }

    @Override
    protected void dealwithFollowResult(ClientRecvObject recvObj) {
        super.dealwithFollowResult(recvObj);
        // After a successful follow request, the header button is also switched to the followed
        // state.
        if (recvObj != null && recvObj.isSuccess()) {
            this.btnHeadFollow.followState();
        }
    }

    @Override
    protected void dealwithRelationResult(ClientRecvObject recvObj) {
        // The base relation handling runs only while the blue bar is shown. The header button is
        // switched to unfollowed only when a relation comes back saying not followed; a null
        // relation leaves it as it is.
        if(showBuleBar) {
            super.dealwithRelationResult(recvObj);
        }
        if (recvObj != null && recvObj.isSuccess()) {
            UserRelation userRelation = (UserRelation) recvObj.getClientData();
            if (userRelation == null || userRelation.isFollow()) {
                return;
            }
            this.btnHeadFollow.unFollowState();
        }
    }

    @Override
    public boolean onSingleTap() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // The rich text view's children are removed and the view destroyed before the base
        // teardown.
        tvContent.removeAllViews();
        tvContent.destroy();
        super.onDestroy();
    }

    /**
     * 订阅消息
     */
    @Override
    public void onEventMainThread(final TyAccountSubscribeEvent event) {
        // The base handler runs only while the blue bar is shown. The header button follows
        // subscribe and unsubscribe events for this note's author and ignores events for other
        // anchors.
        if(showBuleBar) {
            super.onEventMainThread(event);
        }
        if (event.getType() == TyAccountSubscribeEvent.SubType.TYPE_UNSUB) {
            if (event.getAnchorId() == mForumNote.getAuthorId()) {
                btnHeadFollow.unFollowState();
            }
        }  else if (event.getType() == TyAccountSubscribeEvent.SubType.TYPE_SUB) {
            if (event.getAnchorId() == mForumNote.getAuthorId()) {
                btnHeadFollow.followState();
            }
        }
    }

    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();
        // Content and pull-header backgrounds switch with the mode; the header takes the main
        // colour so the pulled area matches the bar.
        layoutArticleContent.setBackgroundColor(
                StyleUtils.getColor(this, R.color.upbarview_night_bg, R.color.white));
        layoutArticleContent.getHeaderView().setBackgroundColor(
                getResources().getColor(StyleUtils.getMainColorRes(this)));
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this);
        // A missing configuration is treated as day mode.
        if (configuration != null && configuration.isNightMode()) {
            layoutTopHead.setBackgroundColor(getResources().getColor(R.color.video_night_bg));
            ivCoverCorner.setBackgroundResource(R.drawable.background_image_shape_night_android);
            ivCover.setBackgroundColor(getResources().getColor(R.color.application_bg_night));
        } else {
            layoutTopHead.setBackgroundColor(getResources().getColor(R.color.video_light_bg));
            ivCoverCorner.setBackgroundResource(R.drawable.background_image_shape_android);
            ivCover.setBackgroundColor(getResources().getColor(R.color.application_bg));
        }
        tvHeadTitle
                .setTextColor(StyleUtils.getColorOnMode(this, R.color.color_444444));
        tvHeadWriter.setTextColor(StyleUtils.getLiveMsgColor(this));
        tvHeadTime.setTextColor(StyleUtils.getAuthTextInfoColor(this));
        tvHeadReplyCount.setTextColor(StyleUtils.getAuthTextInfoColor(this));
        tvHeadBrowerCount.setTextColor(StyleUtils.getAuthTextInfoColor(this));
        vLine1.setBackgroundColor(StyleUtils.getAuthTextInfoColor(this));

        // The body text colour is set through the editor so the HTML content follows the mode.
        tvContent.setEditorFontColor(StyleUtils.getColorOnMode(this, R.color.color_444444));
    }
}
