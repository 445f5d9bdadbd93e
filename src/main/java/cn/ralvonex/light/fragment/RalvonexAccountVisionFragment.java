/*
 * Shows one user's posts on an account page, as either a three-column thumbnail grid (style 1, the
 * default) or a one-column feed (style 0), on a single pull-to-refresh RecyclerView. loadData
 * fetches pages with RxJava; for page 1 it first emits any cached result and then the network
 * result. refreshUI splits each page into two parallel item lists, one per adapter, and keeps both
 * filled so transStyle can swap adapter, layout manager and grid spacing without reloading. Paging
 * is driven by autoLoadingStatus, which the scroll listener, refreshUI and the error path move
 * between enabled, loading and disabled. The one-column feed routes comment, gift and share taps
 * to the popup, reward and share helpers.
 */
package cn.ralvonex.light.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.AnchorRoomBaseInfoEx;
import cn.ralvonex.light.bo.VisionEntityBoList;
import cn.ralvonex.light.bo.VisionFindBo;
import cn.ralvonex.light.bo.VisionFollowVideoBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.network.RalvonexAccountConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshRecyclerView;
import cn.ralvonex.light.share.NoteShareDialogHelper;
import cn.ralvonex.light.share.ShareContent;
import cn.ralvonex.light.share.ShareDialogHelper;
import cn.ralvonex.light.share.ShareNoteExecutor;
import cn.ralvonex.light.share.VideoPlayShareDialogHelper;
import cn.ralvonex.light.tab.LiveTabController;
import cn.ralvonex.light.ui.GalleryExActivity;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.video.transformer.SchedulersCompat;
import cn.ralvonex.light.vision.Exception.NetworkErrorException;
import cn.ralvonex.light.vision.VisionVideoManager;
import cn.ralvonex.light.vision.adapter.bo.FeedBase;
import cn.ralvonex.light.vision.adapter.bo.FeedComment;
import cn.ralvonex.light.vision.adapter.bo.FeedContent;
import cn.ralvonex.light.vision.adapter.bo.FeedDivider;
import cn.ralvonex.light.vision.adapter.bo.FeedImage;
import cn.ralvonex.light.vision.adapter.bo.FeedVideo;
import cn.ralvonex.light.vision.adapter.bo.VisionHeader;
import cn.ralvonex.light.vision.adapter.bo.VisionLive;
import cn.ralvonex.light.vision.adapter.util.VisionFeedSpiltUtil;
import cn.ralvonex.light.vision.adapter.viewbinder.FeedCommentViewBinder;
import cn.ralvonex.light.vision.adapter.viewbinder.FeedContentViewBinder;
import cn.ralvonex.light.vision.adapter.viewbinder.FeedImageViewBinder;
import cn.ralvonex.light.vision.adapter.viewbinder.FeedVideoViewBinder;
import cn.ralvonex.light.vision.adapter.viewbinder.VisionDividerViewBinder;
import cn.ralvonex.light.vision.adapter.viewbinder.VisionImageThumbnailViewBinder;
import cn.ralvonex.light.vision.adapter.viewbinder.VisionLiveViewBinder;
import cn.ralvonex.light.vision.adapter.viewbinder.VisionVideoThumbnailViewBinder;
import cn.ralvonex.light.vision.replymanager.VisionFeedReplyManager;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

// 我的页面视秀列表
public class RalvonexAccountVisionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Spaces grid cells evenly across three columns by splitting one spacing value between each
     * cell's left and right offsets. It reads the three-column adapter's items to learn whether a
     * full-width live item sits at position 0, so it is only attached while the grid layout is
     * shown.
     */
    private class GridVisionItemDecotration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;

        public GridVisionItemDecotration(int spacing, int spanCount) {
            this.spacing = spacing;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);

            // With a live item first, position 0 spans the whole row and gets no offsets; every
            // later cell is shifted back by one slot so the column is counted from the first real
            // cell.
            if (visionThreeColumnAdapter.getItems().size() > 0 && visionThreeColumnAdapter.getItems().get(0) instanceof VisionLive) {
                if (position > 0) {
                    // With spanCount 3 and spacing 30: position 1 gives column 0 (left 0, right
                    // 20), position 2 gives column 1 (left 10, right 10), position 3 gives column
                    // 2 (left 20, right 0). Every cell gets a top gap so the first row is also set
                    // apart from the live item.
                    int column = (position + (spanCount - 1)) % spanCount;
                    outRect.left = column * spacing / spanCount;
                    outRect.right = spacing - (column + 1) * spacing / spanCount;
                    outRect.top = spacing;
                }
            } else {
                // Without a live item the column is simply position % spanCount, and only rows
                // after the first get a top gap, so the grid starts flush with the top.
                int column = position % spanCount;

                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }

    /**
     * Gives every item view a click listener when it is attached, so a tap anywhere on an item
     * opens the post detail in both layouts. Calling setOnClickListener here replaces any click
     * listener already set on that root view.
     */
    private class VisionChildAttachStateChangeListener implements RecyclerView.OnChildAttachStateChangeListener {
        @Override
        public void onChildViewAttachedToWindow(@NonNull View view) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    VisionFollowVideoBo video = null;
                    // The view binders are expected to store the FeedBase item as the view tag;
                    // views without one leave video null and the tap does nothing.
                    if (v.getTag() instanceof FeedBase) {
                        video = ((FeedBase) v.getTag()).getFeed();
                    }
                    //  跳转到详情页面
                    if (video instanceof VisionFollowVideoBo) {
                        VisionFollowVideoBo followVideo = video;
                        // Only the statistics event differs: posts with video info count as video
                        // clicks, others as image clicks.
                        if (followVideo.getVideoInfo() != null) {
                            UserEventStatistics.stateVisionEvent(getActivity(), R.string.stat_vision_follow_list_click_video);
                        } else {
                            UserEventStatistics.stateVisionEvent(getActivity(), R.string.stat_vision_follow_list_click_image);
                        }
                        // The feed item is converted to a ForumNote because the detail screen is
                        // opened from a ForumNote.
                        ActivityBuilder.openNoteActivity(getActivity(), mConfiguration, convertToForumNote(video));
                    }
                }
            });
        }

        @Override
        public void onChildViewDetachedFromWindow(@NonNull View view) {
        }
    }

    /**
     * Upper limit on photos passed to the gallery picker when starting a new image post.
     */
    private static final int MAX_PICTURE_COUNT = 9;
    private ConfigurationEx mConfiguration;
    private PullToRefreshRecyclerView refreshRecyclerView;
    private RecyclerView recyclerView;
    private View contentView;
    private View layoutHeader;
    private User user;
    /**
     * True when the shown profile belongs to the logged-in user; decides the empty-view text,
     * whether the empty-view button is wired, and a flag passed to the content binder.
     */
    private boolean isLoginUser;
    /**
     * Both adapters live for the whole view lifetime; only one is attached at a time, chosen by
     * visionHeader's style.
     */
    private MultiTypeAdapter visionOneColumnAdapter;
    private MultiTypeAdapter visionThreeColumnAdapter;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private GridVisionItemDecotration gridSpacingItemDecoration;
    private EmptyViewHelper emptyViewHelper;
    private View mainContentView;
    private ImageView ivStyle;
    private TextView tvWorksCount;
    private LiveTabController liveController;
    private VisionHeader visionHeader;
    private final int LOADING_DISABLE = -1; // 不允许加载
    private final int LOADING_ENABLE = 0; // 允许加载
    private final int LOADING_PROCESS = 1; // 正在加载
    private int mScrollState = 0;
    private int visibleLastIndex = 0;   //最后的可视项索引
    /**
     * Prefetch margin: auto loading starts once the last visible item is within this many
     * positions of the end of the active list.
     */
    private final int COUNT_TO_LOAD = 4;
    /**
     * Starts enabled; the scroll listener moves it to loading, refreshUI moves it back to enabled
     * or, on an empty page, to disabled, and only a page-1 result re-enables it after that.
     */
    private int autoLoadingStatus = LOADING_ENABLE;
    /**
     * Last page index merged into the lists; the next page to load is always curPageIndex + 1.
     */
    private int curPageIndex = 1;
    private final int PAGE_SIZE = 20;
    /**
     * Filled in onCreateView once the profile user is known, so loadData must not run before that.
     */
    private String visionCacheKey = "";
    private VideoPlayShareDialogHelper shareDialogHelper;
    /**
     * Created on the first comment tap and reused; its listeners are bound again on each call.
     */
    private PopupWindow replyPpw;

    /**
     * Parallel item lists for the same posts, one per layout, each built by its own split call in
     * refreshUI; they are appended and cleared together.
     */
    private List<Entity> visionList = new ArrayList<Entity>();  // one
    private List<Entity> visionThreeColumnList = new ArrayList<Entity>();  // threes

    /**
     * The user is passed as a Serializable argument; onCreateView falls back to the logged-in user
     * when it is null.
     */
    public static RalvonexAccountVisionFragment newInstance(User user) {
        RalvonexAccountVisionFragment fragment = new RalvonexAccountVisionFragment();
        Bundle args = new Bundle();
        args.putSerializable("constant_user", user);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens a full-screen reply popup at the bottom of the fragment's view and sends a non-blank
     * reply for the given post through IssueReplyService. The entity must be a
     * VisionFollowVideoBo, because the send handler casts it.
     */
    private void comment(final Entity entity) {
        if (replyPpw == null) {
            replyPpw = new PopupWindow(getActivity());
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.visionfeed_reply_ppw, null);
            replyPpw.setContentView(rootView);
            replyPpw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            replyPpw.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // The transparent background keeps the dimming to the popup layout itself, and
            // setFocusable lets the EditText take keyboard input; SOFT_INPUT_ADJUST_RESIZE makes
            // the popup shrink above the keyboard instead of being covered by it.
            replyPpw.setBackgroundDrawable(new ColorDrawable(0x00000000));
            replyPpw.setOutsideTouchable(false);
            replyPpw.setFocusable(true);
            replyPpw.update();
            replyPpw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            replyPpw.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        } else {
            replyPpw.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        }
        final EditText etReply = (EditText) replyPpw.getContentView().findViewById(R.id.etcomment);
        // The keyboard is requested 200 ms later, after the popup window has been shown and can
        // hold input focus; asking at once may not open it.
        etReply.postDelayed(new Runnable() {
            @Override
            public void run() {
                ContextUtils.showSoftInput(getActivity(), etReply);
            }
        }, 200);

        // Bound again on every call because the popup is reused; otherwise the send button would
        // still post to the entity from the first tap.
        replyPpw.getContentView().findViewById(R.id.btnsend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = etReply.getText().toString();
                // Whitespace-only text counts as empty and keeps the popup open with a prompt.
                if (TextUtils.isEmpty(content.trim())) {
                    ContextUtils.showToast(getActivity(), "请输入内容");
                    return;
                }
                // Only the category and note ids are copied, which is all the reply needs to
                // address the post; the service does the network work.
                VisionFollowVideoBo video = (VisionFollowVideoBo) entity;
                ForumNote forumNote = new ForumNote();
                forumNote.setCategoryId(video.getCategoryId());
                forumNote.setNoteId(video.getNoteId());
                IssueReplyService.IssueData issueData = new IssueReplyService.IssueData(content);
                issueData.setEntity(forumNote);
                issueData.setFrom(2);
                Intent intent = new Intent(getActivity(), IssueReplyService.class);
                intent.putExtra("SERVICE_DATA", issueData);
                getActivity().startService(intent);
                ContextUtils.hideSoftInput(getActivity(), etReply);
                etReply.setText("");
                replyPpw.dismiss();
            }
        });
        // A tap on the popup's own content view, outside the controls that take their own clicks,
        // closes the keyboard and the popup without sending.
        replyPpw.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ContextUtils.hideSoftInput(getActivity(), etReply);
                replyPpw.dismiss();
            }
        });
    }

    /**
     * Maps a feed bean to the ForumNote the detail screen expects. VisionFindBo and
     * VisionFollowVideoBo each copy their own set of fields; any other entity type yields an empty
     * ForumNote.
     */
    private ForumNote convertToForumNote(Entity bean) {
        ForumNote forumNote = new ForumNote();
        if (bean instanceof VisionFindBo) {
            VisionFindBo findBo = (VisionFindBo) bean;
            forumNote.setTitle(findBo.getTitle());
            forumNote.setCategoryId(findBo.getCategoryId());
            forumNote.setNoteId(findBo.getNoteId());
            forumNote.setAuthor(findBo.getUserName());
            forumNote.setAuthorId(findBo.getUserId());
            forumNote.setClickCount(findBo.getClickCount());
            forumNote.setReplyCount(findBo.getReplyCount());
            forumNote.setComposetime(DateUtils.convertDateToFullString(findBo.getPostTime()));

            // The find bean's video info is put in the list without a null check, so a post
            // without video still gets a one-element list.
            ArrayList<VideoInfo> videoInfoList = new ArrayList<>();
            videoInfoList.add(findBo.getVideoInfo());
            forumNote.setVideoInfoList(videoInfoList);
            forumNote.setVideoType(findBo.getVideoSource());
        } else if (bean instanceof VisionFollowVideoBo) {
            VisionFollowVideoBo followVideoBo = (VisionFollowVideoBo) bean;
            forumNote.setTitle(followVideoBo.getTitle());
            forumNote.setAuthorId(followVideoBo.getUserId());
            forumNote.setCategoryId(followVideoBo.getCategoryId());
            forumNote.setNoteId(followVideoBo.getNoteId());
            forumNote.setAuthor(followVideoBo.getUserName());
            forumNote.setComposetime(DateUtils.convertDateToFullString(followVideoBo.getPostTime()));
            forumNote.setReplyCount(followVideoBo.getReplyCount());
            forumNote.setSubItem("图说");
            // Follow beans add a video list and video type only when they carry video, so image
            // posts keep no video list.
            if (followVideoBo.getVideoInfo() != null) {
                ArrayList<VideoInfo> videoInfoList = new ArrayList<>();
                videoInfoList.add(followVideoBo.getVideoInfo());
                forumNote.setVideoInfoList(videoInfoList);
                forumNote.setVideoType(followVideoBo.getVideoSource());
            }

        }
        return forumNote;
    }

    /**
     * Builds the one-column feed adapter over visionList. It reads isLoginUser, so it has to run
     * after onCreateView has set that flag.
     */
    private MultiTypeAdapter createOneColumnVisionAdapter() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        builder.cacheInMemory(true);
        builder.resetViewBeforeLoading(true);
        builder.showImageOnLoading(R.drawable.image_default_loading);
        builder.showImageOnFail(R.drawable.image_default_loading);
        builder.showImageForEmptyUri(R.drawable.image_default_loading);
        builder.cacheOnDisk(true);
        // RGB_565 stores two bytes per pixel instead of four, halving bitmap memory for a long
        // list of full-width images; disk and memory caching avoid refetching when rows are
        // recycled.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        DisplayImageOptions options = builder.build();

        MultiTypeAdapter adapter = new MultiTypeAdapter();

        // Full-width video and image rows are sized from the screen width.
        int screenWidth = ContextUtils.getScreenWidth(getActivity());
        adapter.register(VisionLive.class, new VisionLiveViewBinder(getContext(),false));
        adapter.register(FeedVideo.class, new FeedVideoViewBinder(options, screenWidth));
        adapter.register(FeedImage.class, new FeedImageViewBinder(options, screenWidth, imageCallback));
        // Content rows report comment, gift and share taps through mContentCallback, which
        // forwards to comment, reward and share below.
        adapter.register(FeedContent.class, new FeedContentViewBinder(mContentCallback, true, !isLoginUser));
        adapter.register(FeedComment.class, new FeedCommentViewBinder());
        adapter.register(FeedDivider.class, new VisionDividerViewBinder());
        // refreshUI never calls setItems again; it changes this list in place and then notifies
        // the adapter.
        adapter.setItems(visionList);
        return adapter;
    }

    // 一排三个
    private MultiTypeAdapter createThreeColumnVisionAdapter() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        builder.cacheInMemory(true);
        builder.resetViewBeforeLoading(true);
        builder.showImageOnLoading(R.drawable.image_default_loading);
        builder.showImageOnFail(R.drawable.image_default_loading);
        builder.showImageForEmptyUri(R.drawable.image_default_loading);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        DisplayImageOptions options = builder.build();

        int screenWidth = ContextUtils.getScreenWidth(getActivity());
        // Each grid cell is a third of the screen, rounded down by integer division; for example a
        // 1080 px screen gives 360 px cells.
        int cellWidth = screenWidth / 3;

        MultiTypeAdapter adapter = new MultiTypeAdapter();

        // Only live, video thumbnail and image thumbnail binders are registered for the grid.
        adapter.register(VisionLive.class, new VisionLiveViewBinder(getContext(),true));
        adapter.register(FeedVideo.class, new VisionVideoThumbnailViewBinder(options, cellWidth));
        adapter.register(FeedImage.class, new VisionImageThumbnailViewBinder(options, cellWidth));
        adapter.setItems(visionThreeColumnList);
        return adapter;
    }

    /**
     * Returns the empty-list message for this profile, and for the owner also labels the
     * empty-view button. getString needs an attached fragment, so a detached fragment gets an
     * empty string.
     */
    private String getEmptyStrAndStatus() {
        if (!isAdded()) {
            return "";
        }
        String emptyStr;
        if (isLoginUser) {
            emptyViewHelper.setTipBtnText(R.string.create_work);
            emptyStr = getString(R.string.ralvonex_account_empty_movement_of_login_user);
        } else {
            emptyStr = getString(R.string.ralvonex_account_empty_movement);
        }
        return emptyStr;
    }

    /**
     * Maps the first visible position of the layout being left to a position in the layout being
     * entered; transStyle calls it before changing the style, so style 0 converts feed rows to
     * grid cells and style 1 converts grid cells to feed rows. Each post is counted as four feed
     * rows and one grid cell, and an empty list maps to 0.
     */
    private int getNewPosition(int position) {
        int newPosition = 0;
        if (visionHeader.getStyle() == 0) {
            if (visionList == null || visionList.size() <= 0) {
                return newPosition;
            }
            if (visionList.get(0) instanceof VisionLive) {// 第一个item是直播，那么一行两个item=4，需要减一
                newPosition = (position - 1) / 4 + 1;
            } else {
                // Without a live item, feed position 8 gives grid 2 and position 9 gives grid 3.
                // With a live item first, position 9 gives (9 - 1) / 4 + 1 = 3.
                if (position % 4 == 0) {
                    newPosition = position / 4;
                } else {
                    newPosition = position / 4 + 1;
                }
            }
        } else if (visionHeader.getStyle() == 1) {
            if (visionThreeColumnList == null || visionThreeColumnList.size() <= 0) {
                return newPosition;
            }
            // With a live item first, grid position 2 gives 2 * 4 + 1 = 9, while grid position 4
            // gives 16 because 4 % 4 is 0.
            if (visionThreeColumnList.get(0) instanceof VisionLive && position % 4 > 0) {
                newPosition = position * 4 + 1;
            } else {
                newPosition = position * 4;
            }
        }
        return newPosition;
    }

    /**
     * Image taps in the one-column feed open the same detail screen as a tap on the whole item.
     */
    private FeedImageViewBinder.Callback imageCallback = new FeedImageViewBinder.Callback() {
        @Override
        public void OnImageClick(Entity entity) {
            ActivityBuilder.openNoteActivity(getActivity(), mConfiguration, convertToForumNote(entity));
        }
    };

    /**
     * Forwards the content row's actions to this fragment's comment, reward and share methods.
     */
    private FeedContentViewBinder.Callback mContentCallback = new FeedContentViewBinder.Callback() {
        @Override
        public void comment(Entity entity) {
            RalvonexAccountVisionFragment.this.comment(entity);
        }

        @Override
        public void gift(Entity feed) {
            RalvonexAccountVisionFragment.this.reward(feed);
        }

        @Override
        public void share(Entity feed) {
            RalvonexAccountVisionFragment.this.share(feed);
        }
    };

    /**
     * Auto-loads the next page when scrolling stops near the end of whichever adapter is active,
     * and tracks the last visible position in onScrolled.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // 未知样式时为负值，不触发加载
            int cacluteIndex = -COUNT_TO_LOAD;
            if (visionHeader.getStyle() == 0) {
                // With 20 items the threshold is 19 - 4 = 15, so stopping with item 15 or later
                // visible loads the next page. Lists of four or fewer items give a negative
                // threshold and never auto-load.
                cacluteIndex = (visionOneColumnAdapter.getItemCount() - 1) - COUNT_TO_LOAD;
            } else if (visionHeader.getStyle() == 1) {
                cacluteIndex = (visionThreeColumnAdapter.getItemCount() - 1) - COUNT_TO_LOAD;
            }
            // 滚动到底部，加载下一页
            if (newState == RecyclerView.SCROLL_STATE_IDLE && visibleLastIndex >= cacluteIndex
                    && cacluteIndex >= 0) {
                // Only the enabled state may start a load; switching to loading first keeps
                // further scroll stops from firing duplicate requests until refreshUI or onError
                // resets it.
                if (autoLoadingStatus == LOADING_ENABLE) {
                    autoLoadingStatus = LOADING_PROCESS;
                    loadData(curPageIndex + 1);
                }
            }
            mScrollState = newState;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // GridLayoutManager is a subclass of LinearLayoutManager, so this cast holds in both
            // layouts.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            visibleLastIndex = layoutManager.findLastVisibleItemPosition();
        }
    };

    private void initialView() {

        refreshRecyclerView = (PullToRefreshRecyclerView) contentView.findViewById(R.id.ptr_recyclerview);

        refreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-down always restarts from page 1, and refreshUI then replaces both lists.
                curPageIndex = 1;
                loadData(curPageIndex);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-up skips only while an auto load is running and both lists already hold
                // more than four items; otherwise it requests the next page directly without
                // changing autoLoadingStatus.
                if (autoLoadingStatus == LOADING_PROCESS
                        && visionList.size() > COUNT_TO_LOAD
                        && visionThreeColumnList.size() > COUNT_TO_LOAD) {
                    return;
                }
                loadData(curPageIndex + 1);
            }
        });
        recyclerView = refreshRecyclerView.getRefreshableView();
        visionThreeColumnAdapter = createThreeColumnVisionAdapter();
        gridLayoutManager = new GridLayoutManager(getContext(), 3);
        // A live item fills the whole three-column row; all other cells take one column. Positions
        // index visionThreeColumnList because that is the grid adapter's item list.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (visionThreeColumnList.get(position) instanceof VisionLive) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        // 每个item列间距
        int col = getResources().getDimensionPixelSize(R.dimen.vision_item_corner);
        // One dimension value gives both the column gap and the row gap.
        gridSpacingItemDecoration = new GridVisionItemDecotration(col, 3);

        // Added once here for the initial grid; transStyle removes it for the feed and adds it
        // back for the grid, so it is never attached twice.
        recyclerView.addItemDecoration(gridSpacingItemDecoration);
        visionOneColumnAdapter = createOneColumnVisionAdapter();
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.addOnScrollListener(mOnScrollListener);

        RecyclerView.OnChildAttachStateChangeListener childAttachListener = new VisionChildAttachStateChangeListener();
        recyclerView.addOnChildAttachStateChangeListener(childAttachListener);

        // The reply manager is given the one-column adapter, the one that shows comment rows.
        VisionFeedReplyManager.INSTANCE.setAdapter(visionOneColumnAdapter);

        //绑定empty view
        mainContentView = contentView.findViewById(R.id.layout_content);
        View emptyView = contentView.findViewById(R.id.empty);
        emptyViewHelper = new EmptyViewHelper(getActivity(), emptyView);
        //isLoginUser 才显示
        if (isLoginUser) {
            // Only the owner's empty view gets a working button, which opens the new-post menu.
            emptyView.findViewById(R.id.btn_tip).setOnClickListener(this);
        }
        // The content stays visible until a load finds no network or no items.
        emptyViewHelper.hideEmptyView(mainContentView);
        // 刷新按钮绑定
        Button refreshBtn = (Button) contentView.findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(this);

        layoutHeader = contentView.findViewById(R.id.layout_header);
        ivStyle = (ImageView) layoutHeader.findViewById(R.id.iv_style);
        tvWorksCount = (TextView) layoutHeader.findViewById(R.id.tv_works_count);
        ivStyle.setOnClickListener(this);

        // Starts in grid mode to match style 1 set in onCreateView.
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(visionThreeColumnAdapter);
    }

    // default is three column
    private void refreshUI(Object object, int pageIndex) {
        // Builds this page's items for both layouts before touching the shared lists, so an empty
        // or failed split leaves the current lists unchanged.
        List<Entity> oneColumnList = new ArrayList<>();
        List<Entity> threeColumnList = new ArrayList<>();
        VisionEntityBoList oneEntityBoList = (VisionEntityBoList) object;
        if (oneEntityBoList != null) {
            AnchorRoomBaseInfoEx live = oneEntityBoList.getAnchorRoomBaseInfoEx();
            // The live entry is only taken from page 1 and only when its live status is nonzero;
            // the same VisionLive object heads both lists so their positions line up.
            if (live != null && pageIndex == 1) {
                // 直播未结束，添加直播Live
                if (live.getLiveRoomBo() != null && live.getLiveRoomBo().getLiveStatus() != 0) {
                    VisionLive visionLive = new VisionLive();
                    visionLive.setLive(live);
                    oneColumnList.add(0, visionLive);
                    threeColumnList.add(0, visionLive);
                }
            }
            if (oneEntityBoList.getEntityList() != null && oneEntityBoList.getEntityList().size() > 0) {
                oneColumnList.addAll(VisionFeedSpiltUtil.visionSpilt(oneEntityBoList.getEntityList()));
                threeColumnList.addAll(VisionFeedSpiltUtil.visionThreeSpilt(oneEntityBoList.getEntityList()));
            }
        }
        // An empty page disables auto loading and, past page 1, shows a no-more message;
        // pull-down, the refresh button and pull-up can still load.
        if (oneColumnList.size() == 0 || threeColumnList.size() == 0) {
            if (autoLoadingStatus == LOADING_PROCESS) {
                autoLoadingStatus = LOADING_DISABLE;
            }

            if (pageIndex > 1) {
                ContextUtils.showToast(getContext(), getActivity().getResources().getString(R.string.no_more));
            }
        }
        // Page 1 replaces both lists. For page 1 loadData can emit the cached page and then the
        // network page, and this clear stops the second result from being appended after the
        // first.
        if (pageIndex == 1) {
            visionList.clear();
            visionThreeColumnList.clear();
            if (autoLoadingStatus == LOADING_DISABLE) {
                autoLoadingStatus = LOADING_ENABLE;
            }
            // Returns to the top after a full reload, and the works count is taken from the page-1
            // total.
            refreshRecyclerView.getRefreshableView().smoothScrollToPosition(0);
            tvWorksCount.setText(String.format(getString(R.string.ralvonex_list_works), String.valueOf(oneEntityBoList.getTotal())));
        }

        visionList.addAll(oneColumnList);
        visionThreeColumnList.addAll(threeColumnList);

        // curPageIndex is set to this page even when it was empty, so the next load asks for the
        // page after it.
        curPageIndex = pageIndex;
        if (autoLoadingStatus == LOADING_PROCESS)
            autoLoadingStatus = LOADING_ENABLE;

        // Only the attached adapter is notified; the other one is refreshed when transStyle sets
        // it on the RecyclerView.
        if (visionList.size() > 0 || visionThreeColumnList.size() > 0) {
            if (visionHeader.getStyle() == 0) {
                visionOneColumnAdapter.notifyDataSetChanged();
            } else if (visionHeader.getStyle() == 1) {
                visionThreeColumnAdapter.notifyDataSetChanged();
            }
        } else {
            // Both lists empty after merging means the profile has no posts, so the empty view
            // shows the profile-specific message.
            emptyViewHelper.showEmptyView(mainContentView);
            emptyViewHelper.setErrorEmptyView();
            emptyViewHelper.setTipText(getEmptyStrAndStatus());
        }
    }

    /**
     * Starts a reward for a feed post after login, self-reward and network checks. The entity is
     * cast to VisionFollowVideoBo, and the ForumNotePageList with a main NoteContent carries the
     * author details RewardHelper works from.
     */
    private void reward(Entity feed) {

        VisionFollowVideoBo followVideoBo = (VisionFollowVideoBo) feed;
        ForumNotePageList clickedForumNotePageList = new ForumNotePageList();

        clickedForumNotePageList.setAuthor(followVideoBo.getUserName());
        clickedForumNotePageList.setAuthorId(followVideoBo.getUserId());
        clickedForumNotePageList.setCategoryId(followVideoBo.getCategoryId());
        clickedForumNotePageList.setNoteId(followVideoBo.getNoteId());
        clickedForumNotePageList.setTitle(followVideoBo.getTitle());

        // 构造 mainNoteContent
        NoteContent mainNoteContent = new NoteContent();
        mainNoteContent.setAuthorId(clickedForumNotePageList.getAuthorId());
        mainNoteContent.setAuthor(clickedForumNotePageList.getAuthor());
        mainNoteContent.setMainCotent(true);

        clickedForumNotePageList.setDaShangNoteContent(mainNoteContent);
        FragmentActivity context = getActivity();
        ConfigurationEx configuration = mConfiguration;
        User user = LoginUserManager.getLoginUser(configuration);
        // With no logged-in user the login screen opens and nothing else happens.
        if (user == null) {
            ActivityBuilder.showLoginActivity(getActivity(), 2);
            return;
        }
        // An author id of 0 cannot be compared by id, so the author name is compared with the user
        // name instead.
        if ((clickedForumNotePageList.getAuthorId() == 0) && user.getUserName().equals(clickedForumNotePageList.getAuthor())) {
            ContextUtils.showToast(context, R.string.forbidden_reward_to_myself);
            return;
        }
        if (user.getLoginId() == clickedForumNotePageList.getAuthorId()) {
            // 发送人是自己，不能打赏
            ContextUtils.showToast(context, R.string.forbidden_reward_to_myself);
            return;
        }
        // The network is checked last, so login and self-reward messages show even offline.
        if (ContextUtils.checkNetworkConnection(context)) {
            RewardHelper.rewardNote(context, clickedForumNotePageList, R.string.stat_reward_entry_vision);
        } else {
            ContextUtils.showToast(context, R.string.noconnectionremind);
        }
    }

    /**
     * Shows a share dialog for a feed post: posts with video share a built video link, posts with
     * images share the post's own URL and body, and posts with neither show nothing. Sharing needs
     * a network connection.
     */
    private void share(Entity feed) {
        FragmentActivity context = getActivity();
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            // 网络异常不支持分享
            ContextUtils.showToast(context, R.string.noconnectionremind);
            return;
        }

        VisionFollowVideoBo followVideoBo = (VisionFollowVideoBo) feed;
        VideoInfo videoInfo = followVideoBo.getVideoInfo();
        if (videoInfo != null) {
            String content = getString(R.string.vision_share_summary, followVideoBo.getUserName());
            // The link is the resource prefix followed by query parameters; for example video id
            // 7, category 3 and note 15 append "videoIds=7&itemId=3&artId=15&f=a".
            StringBuilder shareUrl = new StringBuilder();
            shareUrl.append(getString(R.string.vision_share_link));
            shareUrl.append("videoIds=").append(videoInfo.getVideoId()).append("&");
            shareUrl.append("itemId=").append(followVideoBo.getCategoryId()).append("&");
            shareUrl.append("artId=").append(followVideoBo.getNoteId()).append("&");
            shareUrl.append("f=").append("a");

            NoteContent noteContent = new NoteContent();
            noteContent.setAuthor(followVideoBo.getUserName());
            noteContent.setAuthorId(followVideoBo.getUserId());
            noteContent.setTime(followVideoBo.getPostTime());
            ShareContent shareContent = new ShareContent(followVideoBo.getCategoryId(), String.valueOf(followVideoBo.getNoteId()), followVideoBo.getTitle(), shareUrl.toString(), content);
            // A local video has no remote thumbnail, so a mini thumbnail bitmap is made from the
            // file on disk; other videos pass their thumbnail URL.
            if (videoInfo.isLocalVideo()) {
                shareDialogHelper = new VideoPlayShareDialogHelper(getActivity(),
                        new ShareNoteExecutor(getActivity()),
                        ThumbnailUtils.createVideoThumbnail(videoInfo.getVideoPath(), MediaStore.Video.Thumbnails.MINI_KIND),
                        shareContent, noteContent, false);
            } else {
                shareDialogHelper = new VideoPlayShareDialogHelper(getActivity(),
                        new ShareNoteExecutor(getActivity()),
                        videoInfo.getThumbUrl(), shareContent, noteContent, false);
            }

            if (shareDialogHelper != null) {
                shareDialogHelper.showShareDialog();
            }
        } else {
            // Image posts use the note share dialog with the LIVE share type, as the Chinese
            // comment below says.
            List<RalvonexImage> list = followVideoBo.getImage();
            if (list != null && list.size() > 0) {
                //直播-视秀图片使用顶部处理方式
                NoteShareDialogHelper dialogHelper = new NoteShareDialogHelper(context,
                        new ShareNoteExecutor(context), ShareDialogHelper.ShareTypeEnum.LIVE);
                dialogHelper.setIsBulu(true);
                ShareContent shareContent = new ShareContent(followVideoBo.getCategoryId(), String.valueOf(followVideoBo.getNoteId()), followVideoBo.getTitle(), followVideoBo.getUrl(), followVideoBo.getBody());
                dialogHelper.setShareContent(shareContent);
                dialogHelper.showShareDialog();
            }
        }
    }

    /**
     * Returns the inner RecyclerView, which is null until onCreateView has run.
     */
    public View getSrcowView() {
        return recyclerView;
    }

    /**
     * Loads one page and feeds every emitted VisionEntityBoList to refreshUI. For page 1 a cached
     * result may be emitted first, then the network result replaces it; only page-1 results are
     * cached.
     */
    public void loadData(final int pageIndex) {
        // Without a connection it shows the no-network empty view and returns without making a
        // request or changing autoLoadingStatus.
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            emptyViewHelper.setNoNetworkEmptyView(true);
            emptyViewHelper.showEmptyView(mainContentView);
            return;
        }
        emptyViewHelper.setNoNetworkEmptyView(false);
        emptyViewHelper.hideEmptyView(mainContentView);

        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<Object> emitter) throws Exception {
                // The cache read and the blocking network call run inside this subscribe body; the
                // threads used come from the compose transformer below.
                if (pageIndex == 1) {
                    // 缓存
                    Object cache = CacheDataManager.getDataFromCache(getActivity(), visionCacheKey);
                    if (cache != null && ((EntityCacheject) cache).getCacheData() != null && ((EntityCacheject) cache).getCacheData() instanceof VisionEntityBoList) {
                        VisionEntityBoList cacheVisionList = (VisionEntityBoList) ((EntityCacheject) cache).getCacheData();
                        // Cached data is only shown when its first entity is a
                        // VisionFollowVideoBo, so a cache entry of another shape is not shown.
                        if (cacheVisionList.getEntityList() != null && cacheVisionList.getEntityList().size() > 0
                                && cacheVisionList.getEntityList().get(0) instanceof VisionFollowVideoBo) { // 结构化数据
                            emitter.onNext(cacheVisionList);
                        }
                    }
                }

                // after disk cache
                boolean needforceUpdate = false;
                boolean ctnetwork = true;
                // Requests the profile user's feed page as seen by the current login user,
                // PAGE_SIZE items per page.
                ClientRecvObject obj = RalvonexAccountConnector.getFeedByUser(getContext(), LoginUserManager.getLoginUser(mConfiguration), user.getLoginId(), pageIndex, PAGE_SIZE, "", needforceUpdate, ctnetwork, false);
                // A failed request only emits an error. onError ends the refresh and lets auto
                // loading run again, and the list stays as it was.
                if (obj != null && obj.isSuccess()) {
                    emitter.onNext(obj.getClientData());

                    //  缓存
                    if (obj.getClientData() != null && pageIndex == 1) {
                        VisionEntityBoList entityList = (VisionEntityBoList) obj.getClientData();
                        CacheDataManager.setDataToCache(getActivity(), visionCacheKey, entityList);
                        visionHeader.setCount(entityList.getTotal());
                    }
                    emitter.onComplete();
                } else {
                    emitter.onError(new NetworkErrorException());
                }
            }
        }).compose(SchedulersCompat.<Object>applyIoSchedulers()).subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
            @Override
            public void onComplete() {

                // 如果当前正在刷新，则停止刷新
                if (refreshRecyclerView.isRefreshing() && getActivity() != null) {
                    // Ends the pull-to-refresh spinner; the activity check avoids touching the
                    // view after the fragment has left its activity.
                    refreshRecyclerView.onRefreshComplete();
                }
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                if (refreshRecyclerView.isRefreshing() && getActivity() != null) {
                    refreshRecyclerView.onRefreshComplete();
                }
                // Lets the scroll listener try the same page again on the next idle scroll near
                // the end.
                if (autoLoadingStatus == LOADING_PROCESS) {
                    autoLoadingStatus = LOADING_ENABLE;
                }
            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull Object object) {
                // Results that arrive after the fragment is detached are dropped instead of
                // updating views.
                if (object instanceof VisionEntityBoList && getActivity() != null) {
                    refreshUI(object, pageIndex);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here because onCreateView needs it to resolve the user and the login state.
        mConfiguration = ApplicationController.getConfiguration(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_ralvonex_account_vision, container, false);
        // A missing user argument means the fragment shows the logged-in user's own profile.
        user = (User) getArguments().getSerializable("constant_user");
        if (user == null) {
            user = LoginUserManager.getLoginUser(mConfiguration);
        }
        isLoginUser = user.getLoginId() == LoginUserManager.getLoginedUserId(mConfiguration);
        // There is one cache entry per profile; for example, login id 42 gives
        // "ralvonex_account_vision_list_cache_42".
        visionCacheKey = "ralvonex_account_vision_list_cache_" + user.getLoginId();
        // The header starts at style 1, the grid, matching the layout manager and adapter that
        // initialView attaches.
        visionHeader = new VisionHeader();
        visionHeader.setStyle(1);
        // Order matters: initialView creates the views and empty helper that loadData and
        // onNightModeChanged use, and visionCacheKey must be set before loadData reads it.
        initialView();
        loadData(1);
        onNightModeChanged();
        return contentView;
    }

    @Override
    public void onNightModeChanged() {
        // Re-themes the list and rebinds both adapters so every row takes the new day or night
        // colors.
        if (refreshRecyclerView != null) {
            refreshRecyclerView.setNightModeChanged();
            if (visionOneColumnAdapter != null) {
                visionOneColumnAdapter.notifyDataSetChanged();
            }
            if (visionThreeColumnAdapter != null) {
                visionThreeColumnAdapter.notifyDataSetChanged();
            }
        }
        if (emptyViewHelper != null) {
            emptyViewHelper.onNightModeChanged();
        }
        layoutHeader.setBackgroundResource(StyleUtils.getCommenColorfffff(getContext()));
        tvWorksCount.setTextColor(StyleUtils.getColor(getContext(), R.color.font_maincolor_night, R.color.color_aaaaaa));

        // The style icon is chosen per style with the same drawables transStyle uses, so
        // re-theming keeps it matching the current layout.
        if (visionHeader.getStyle() == 1) {
            ivStyle.setImageResource(StyleUtils.applyDrawableToView(getContext(), R.drawable.ico_vision_column, R.drawable.ico_vision_column_night));

        } else if (visionHeader.getStyle() == 0) {
            ivStyle.setImageResource(StyleUtils.applyDrawableToView(getContext(), R.drawable.ico_vision_threes_column, R.drawable.ico_vision_threes_column_night));
        }
    }

    @Override
    public void onClick(View v) {

        // Dispatches the header style toggle, the error view's refresh button and the owner's
        // empty-view button.
        switch (v.getId()) {
            case R.id.iv_style:
                transStyle();
                break;
            case R.id.refresh_btn:
                curPageIndex = 1;
                loadData(curPageIndex);
                break;
            case R.id.btn_tip:
                showPostPopWindow(getActivity());
                break;
        }
    }

    @Override
    public void onPause() {
        // Releases the shared video manager when the fragment pauses.
        VisionVideoManager.INSTANCE.release();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Rebinds both adapters' items each time the fragment resumes.
        if (visionOneColumnAdapter != null) {
            visionOneColumnAdapter.notifyDataSetChanged();
        }
        if (visionThreeColumnAdapter != null) {
            visionThreeColumnAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Shows a bottom popup with image, video and live choices for starting a new post.
     */
    private void showPostPopWindow(final Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.ppw_ralvonex_account_type_choose, null);

        TextView imageBtn = (TextView) view.findViewById(R.id.image_btn);
        TextView videoBtn = (TextView) view.findViewById(R.id.video_btn);
        TextView liveBtn = (TextView) view.findViewById(R.id.live_btn);
        final ImageView closeIcon = (ImageView) view.findViewById(R.id.ic_closeIcon);
        closeIcon.setImageResource(StyleUtils.getNavCloseRes(activity));
        imageBtn.setTextColor(activity.getResources().getColor(StyleUtils.getNavTextBgRes(activity)));
        videoBtn.setTextColor(activity.getResources().getColor(StyleUtils.getNavTextBgRes(activity)));
        liveBtn.setTextColor(activity.getResources().getColor(StyleUtils.getNavTextBgRes(activity)));
        // The final true makes the popup focusable, so outside touches and Back close it.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(StyleUtils.getDrawable(activity, R.drawable.add_popup_bg, R.drawable.add_popup_bg_night));
        popupWindow.setTouchable(true);
        // Returning false lets every touch go on to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        imageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserEventStatistics.stateIssueEvent(activity, R.string.stat_issue_plus_image);
                startGalleryExActivity(activity);
                popupWindow.dismiss();
            }
        });

        videoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video choice records a statistics event and closes the popup.
                UserEventStatistics.stateBaiduEvent(activity, R.string.stat_main_choose_video);
                popupWindow.dismiss();
            }
        });

        liveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created on the first live tap and then reused for later taps.
                if (liveController == null) {
                    liveController = new LiveTabController(activity, mConfiguration);
                }
                liveController.checkLogintoEmceeAuth();
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Opens the multi-picture gallery with the nine-photo limit. It is started from the activity,
     * so the result goes to the activity's onActivityResult, not to this fragment.
     */
    private void startGalleryExActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, GalleryExActivity.class);
        intent.putExtra("constant_max_count", MAX_PICTURE_COUNT);
        intent.putExtra("is_selected_photo", 0);
        activity.startActivityForResult(intent, ActivityBuilder.ACTIVITY_RESULT_GALLERYMUTILPICKUP);

    }

    /**
     * Switches between grid and feed while keeping roughly the same post in view. The first
     * visible position is read from the outgoing layout manager and mapped through getNewPosition
     * before the style changes, because getNewPosition picks its formula from the current style.
     */
    private void transStyle() {
        if (visionHeader.getStyle() == 0) {
            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            // Spacing belongs only to the grid, so it is added when entering the grid and removed
            // when leaving it.
            recyclerView.addItemDecoration(gridSpacingItemDecoration);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(visionThreeColumnAdapter);
            // For example, leaving the feed with row 9 visible and no live item scrolls the grid
            // to cell 3.
            int newPosition = getNewPosition(firstVisibleItem);
            gridLayoutManager.scrollToPosition(newPosition);
            ivStyle.setImageResource(StyleUtils.applyDrawableToView(getContext(), R.drawable.ico_vision_column, R.drawable.ico_vision_column_night));
            visionHeader.setStyle(1);
        } else if (visionHeader.getStyle() == 1) {
            int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
            recyclerView.removeItemDecoration(gridSpacingItemDecoration);
            recyclerView.setLayoutManager(linearLayoutManager);
            // Setting the adapter rebinds the feed from visionList, which picks up pages refreshUI
            // merged while the grid was shown.
            recyclerView.setAdapter(visionOneColumnAdapter);
            int newPosition = getNewPosition(firstVisibleItem);
            linearLayoutManager.scrollToPosition(newPosition);
            ivStyle.setImageResource(StyleUtils.applyDrawableToView(getContext(), R.drawable.ico_vision_threes_column, R.drawable.ico_vision_threes_column_night));
            // The style flips last, after getNewPosition has used the old one.
            visionHeader.setStyle(0);
        }
    }
}
