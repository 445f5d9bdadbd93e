/*
 * Loads, caches and shows the reply pages of one forum note in a ListView, in normal, owner-only,
 * filtered, dehydration, dehydration-search, account-reply-list and append modes. A load starts in
 * initNote or a refresh method, which builds a NoteLoadDataType and runs a task made by the host
 * callback. The task's onGetAsyncLoadData tries offline and cached pages first, then the server
 * through loadServerData; each published page reaches onAsyncLoadUpdateDataProcess, which rebuilds
 * mNoteShowEntitys and scrolls. onGetAsyncLoadDataCompleted then reports errors and clears
 * per-load flags. The shown list, its unfiltered backup, mForumNotePageList and the per-mode page
 * indexes are state that all of these paths share.
 */
package cn.ralvonex.note;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ArticleInfoBo;
import cn.ralvonex.bo.BigFanNoteContent;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.DownloadBo;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.HistoryItemBo;
import cn.ralvonex.bo.ItemPower;
import cn.ralvonex.bo.ItemPowerList;
import cn.ralvonex.bo.MarkBo;
import cn.ralvonex.bo.MicrobbsReplyContent;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.NoteContentList;
import cn.ralvonex.bo.NoteContentNull;
import cn.ralvonex.bo.ReplyPayInfo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.VoteBo;
import cn.ralvonex.bo.ZanList;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.cache.NoteCacheDataManager;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.data.PageDBDataManager;
import cn.ralvonex.facade.R;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.AnthorityConnector;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.network.HistoryConnector;
import cn.ralvonex.network.Pay2ReadConnector;
import cn.ralvonex.network.VoteConnector;
import cn.ralvonex.note.util.NoteUtil;
import cn.ralvonex.offline.DownloadDBAccessor;
import cn.ralvonex.offline.OfflineDBManager;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.EntityUtils;
import cn.ralvonex.util.ForumModuleUtils;
import cn.ralvonex.util.MD5Util;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 帖子内容的管理操作的主要类
 */
@SuppressLint("SimpleDateFormat")
@TargetApi(8)
public class NoteContentController implements AsyncLoadDataListenerEx,
        INoteController {

    /**
     * Host callback that creates the load task and the list adapter, receives refresh results and
     * errors, and is told when page info changes; the controller creates no views itself.
     */
    private final NoteControlCallback mNoteControlCallback;
    private final Activity mActivity;
    private final Configuration mConfiguration;
    private String mCategoryId;
    /**
     * Can change after construction when a server or cached result reports a different note id,
     * which is treated as a redirect; every later cache key and request uses the new value.
     */
    private int mNoteId;
    /**
     * Empty string when the note has no source, so getNoteContent never receives null for it.
     */
    private final String mCurrentSource;
    private final ForumNote mNoteEntity;
    private final ListView mNoteListView;
    /**
     * Page metadata shared with the adapter and the host callback; it is final and only changed in
     * place by the two updateForumPageList overloads and updatePage, so holders of the reference
     * see each update.
     */
    private final ForumNotePageList mForumNotePageList;
    /**
     * Snapshot copied from mForumNotePageList at the end of each content-based page update
     * (skipped in dehydration mode); changeShowOwnerOnly re-applies it to restore page numbers
     * after switching to owner-only view.
     */
    private ForumNotePageList mOriginForumNotePageList;
    /**
     * 是否过滤帖子
     **/
    private boolean mIsFilterNote = false;
    /**
     * 当前页数
     **/
    private int mCurrentPageIndex = 1;
    /**
     * 当前帖子总页数
     **/
    private int mCurrentPageCount = 1;
    /**
     * Dehydration mode keeps its own page index and count, and dehydration search a third index,
     * so switching modes does not overwrite the normal reading position; getCurrentPageIndex and
     * getCurrentPageCount pick the one for the current mode.
     */
    private int mCurrentDehydrationPageIndex = 1;
    private int mCurrentDehydrationPageCount = 1;
    private int mCurrentDehydrationSearchPageIndex = 1;

    /**
     * Created once, lazily, in updateContentList and backed directly by mNoteShowEntitys, so any
     * change to that list needs notifyDataSetChanged on the adapter.
     */
    private NoteContentListAdapterBase mNoteContentAdapter;

    /**
     * Last page result set by setNoteContentDataAfterLoadSuccess; saveCurrentCacheDB and
     * saveInstanceState write it back to the cache.
     */
    private NoteContentList mCurrentNoteContentList;

    /**
     * 帖子内容列表
     */
    private final NoteContentNull mNoteContentNull = new NoteContentNull();
    /**
     * Live list the adapter shows. It may contain NoteContent rows, the single mNoteContentNull
     * placeholder when nothing is shown, inserted big-fan replies and a template row with step
     * number -1.
     */
    private final List<Entity> mNoteShowEntitys = new ArrayList<>(
            CAPACITY_SIZE);
    /**
     * Full list before owner-only filtering. It is not refilled in dehydration mode;
     * changeShowOwnerOnly rebuilds the shown list from it and getNoteContentByReplyId searches it.
     */
    private final List<Entity> mOriginalNoteShowEntitys = new ArrayList<>(
            CAPACITY_SIZE);// 备份未过滤
    private boolean mIsShowOwnerOnly;
    private static final int CAPACITY_SIZE = 120;
    /**
     * Login user captured once at construction and used only for the history upload in finish; the
     * other methods fetch the login user again on each call.
     */
    private User user;
    /**
     * 移动的列表当前项记录
     */
    private NoteContent mStepIndex;

    /**
     * Download record for this note, looked up lazily by loadOfflineData and saveOfflineData;
     * while no record exists it stays null and the lookup is repeated on every call.
     */
    private DownloadBo noteDownloadBo;

    /**
     * Type tag given to every NoteLoadDataType this class creates.
     */
    private static final String NOTELOAD_TYPE_SERVER = "loadDataFromServer";
    private ArrayList<ForumNote> recommendForumNoteList;
    private boolean mIsFromDownloadList;
    private boolean mIsFromWenda;
    private boolean mIsDehydration; // 是否从发表的简版采集
    private boolean mIsSearchDehydration; // 是否从发表的简版中搜索出来
    private boolean mIsRalvonexAccountReplyList; // 是否由天涯号的发表列表打开
    private String mStartDate; // 用于搜索所用的特殊参数
    private String mEndDate; // 用于搜索所用的特殊参数
    private String mSearchKey; // 用于搜索所用的特殊参数
    /**
     * Powers fetched by getNotePower; also exposed through getItemPowers.
     */
    private ItemPowerList mItemPowers;// 权限列表
    /**
     * Floors the user liked on the last page loaded by loadZanData; null after a failed load, and
     * saved together with the page in saveData2CacheDB.
     */
    private ZanList mZanedFloor;
    /**
     * Subscription from getNotePower, disposed in onDestroy so the power result is not delivered
     * afterwards.
     */
    private Disposable mDisposable;
    private Object mNoteAd;
    /**
     * The same list instance is handed to the adapter in updateContentList, so floors added here
     * or by loadZanData are seen by the adapter without passing it again.
     */
    private List<Integer> mLikedFloor;// 已点赞楼层(包括后续点赞和之前就有的赞)
    private ArticleInfoBo articleInfoBo = null;
    /**
     * Set when a result's extend data reports a nonzero art guard value; only then does
     * updateContentList pass articleInfoBo to the adapter.
     */
    private boolean isArtGuard = false;

    public NoteContentController(Activity activity, Configuration configuration,
            ListView listView, ForumNote note,
            NoteControlCallback noteControlCallback) {
        this.mActivity = activity;
        this.mConfiguration = configuration;
        this.mNoteControlCallback = noteControlCallback;
        this.mNoteEntity = note;
        this.mNoteListView = listView;
        this.mCurrentSource = (note.getSource() == null ? "" : note.getSource());
        // createForumPageList also sets mCategoryId and mNoteId as a side effect, so both are
        // ready before any load starts.
        this.mForumNotePageList = this.createForumPageList(note);
        // Stays true until a dehydration result is applied by updateForumPageList.
        this.mDehydrationNull = true;
        this.mLikedFloor = new ArrayList<Integer>();
        this.user = LoginUserManager.getLoginUser(configuration);
    }

    /*
     * 查找加入大饭的评论
     */
    private void addBigFanNoteContent(int pos, boolean isOwnerOnly) {
        if (this.mBfNoteContent == null)
            return;

        if (isOwnerOnly) {
            if (this.mBfNoteContent.isAddedOwnerOnly())
                return;
        } else {
            if (this.mBfNoteContent.isAdded())
                return;
        }

        // The added flag is set before the reply list is checked, so an empty or missing list also
        // counts as added for this view.
        if (isOwnerOnly) {
            this.mBfNoteContent.setAddedOwnerOnly(true);
        } else {
            this.mBfNoteContent.setAdded(true);
        }

        ArrayList<Entity> entityList = this.mBfNoteContent.getNoteContentList();

        if (entityList == null || entityList.size() <= 0) {
            return;
        }

        int size = entityList.size();
        // The mode is chosen in loadBigFanNoteContent by comparing the note author id with the
        // login id.
        boolean isLouzhu = (this.mBfNoteContent.getMode() == BigFanNoteContent.BigFanNotContentMode.LOUZHU_NOTE_MODE);
        int showCount = 1;
        if (isLouzhu) {
            showCount = Math.min(2, size);
        }

        for (int i = 0; i < showCount; i++) {
            NoteContent subNoteContent = (NoteContent) entityList.get(i);
            if (i == 0) {
                if (isLouzhu) {
                    if (showCount == 2) {
                        subNoteContent
                                .setBigFanNotContentMode(BigFanNoteContent.BigFanNotContentMode.LOUZHU_NOTE_MODE_1);
                    } else {
                        subNoteContent
                                .setBigFanNotContentMode(BigFanNoteContent.BigFanNotContentMode.LOUZHU_NOTE_MODE_ONLY1);
                    }
                } else {
                    subNoteContent
                            .setBigFanNotContentMode(BigFanNoteContent.BigFanNotContentMode.NOT_LOUZHU_NOTE_MODE_ONLY1);
                }
                // Only the first inserted row holds a reference to the whole BigFanNoteContent.
                subNoteContent.setBigFanNoteContent(this.mBfNoteContent);
            } else {
                subNoteContent
                        .setBigFanNotContentMode(BigFanNoteContent.BigFanNotContentMode.LOUZHU_NOTE_MODE_2);
            }
            this.mNoteShowEntitys.add(pos + 1 + i, subNoteContent);
        }

    }

    /**
     * Inserts the first liked reply, marked as hot, at index 1 of the list passed in. That list
     * needs at least one element. In updateNoteList it is the result's own list, passed only when
     * it is not empty.
     */
    private void addLikeNoteToNoteList(NoteContentList mNoteContentList,
            List<Entity> noteContentList) {
        List<NoteContent> likeitemList = new ArrayList<NoteContent>();
        if (mNoteContentList != null
                && mNoteContentList.getLikeReplyList() != null) {
            // The double cast only changes the generic type; an element that is not a NoteContent
            // fails at get(0) with ClassCastException.
            likeitemList.addAll((List<? extends NoteContent>) (List<?>) mNoteContentList.getLikeReplyList());
            if (likeitemList.size() != 0) {
                NoteContent likeItem = likeitemList.get(0);
                if (likeItem != null) {
                    likeItem.setHotReplyFloor(true);
                }
                // This inserts into the list passed in, which in updateNoteList is
                // result.getList() itself, so the hot reply also stays in the result object that
                // is cached later.
                noteContentList.add(1, likeItem);// 只显示第一个
            }
        }
    }

    // 筛选不是楼主的回复，并将当前位置调整到最近的楼主回复
    private List<Entity> checkNoteListNoneOwner(List<Entity> entityList) {

        List<Entity> ownerList = new ArrayList<Entity>();
        List<NoteAuthorStep> steps = new ArrayList<NoteAuthorStep>();
        int size = entityList.size();
        if (size == 0)
            return ownerList;

        int authrId = this.mForumNotePageList.getAuthorId();
        String authorName = this.mForumNotePageList.getAuthor();

        boolean hasStep = false;
        for (int i = 0; i < size; i++) {
            Entity entity = entityList.get(i);
            if (entity instanceof NoteContent) {

                NoteContent contentEntity = (NoteContent) entity;
                if (this.mStepIndex != null && contentEntity == this.mStepIndex) {
                    steps.add(new NoteAuthorStep(contentEntity, i));
                    hasStep = true;
                }
                // Removal is decided by author id, while the step move below is decided by author
                // name.
                if (authrId != contentEntity.getAuthorId()) {
                    ownerList.add(contentEntity);
                } else {
                    steps.add(new NoteAuthorStep(contentEntity, i));
                }
            }
        }

        if (this.mStepIndex != null
                && !authorName.equals(this.mStepIndex.getAuthor()) && hasStep) {
            try {
                // With a single entry in steps (mStepIndex alone) there is no neighbour and
                // mStepIndex stays unchanged.
                if (steps.size() > 1) {
                    // step 跳转时
                    for (int i = 0; i < steps.size(); i++) {
                        NoteAuthorStep nas = steps.get(i);
                        if (nas.noteContent == this.mStepIndex) {
                            // At either end of steps there is only one neighbour, so that one is
                            // taken without comparing distances.
                            if (i == 0) {
                                this.mStepIndex = steps.get(i + 1).noteContent;
                                break;
                            } else if (i == steps.size() - 1) {
                                this.mStepIndex = steps.get(i - 1).noteContent;
                                break;
                            } else {
                                NoteAuthorStep f = steps.get(i - 1);
                                NoteAuthorStep s = steps.get(i + 1);

                                this.mStepIndex = Math.abs((nas.postition - f.postition)) > Math
                                        .abs(s.postition - nas.postition) ? s.noteContent
                                        : f.noteContent;

                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ownerList;
    }

    /**
     * Works out where a load with a page check should start. The saved reading position comes from
     * the normal table, or from the dehydration table in dehydration mode; search dehydration and
     * HideContentController read none. A MarkBo bookmark floor is turned into a page by ceiling
     * division by SERVER_PAGESIZE: floor 250 gives 2 plus 1 for the remainder, page 3; floor 200
     * gives page 2. The mark replaces the saved position only when its floor is beyond the saved
     * step. loadType is changed only when the final page index is positive.
     */
    private void checkNoteLoadPage(NoteLoadDataType loadType) {
        PageDBDataManager.PageInfo pageInfo = null;
        if (!(this instanceof HideContentController) && !this.mIsDehydration) {
            pageInfo = PageDBDataManager.getNotePageInfo(this.mActivity,
                    this.mCategoryId, this.mNoteId);
        } else if (!(this instanceof HideContentController)
                && !this.mIsSearchDehydration) {
            pageInfo = PageDBDataManager.getDehydratioNotePageInfo(
                    this.mActivity, this.mCategoryId, this.mNoteId);
        }
        int pageIndex = 0;
        int stepIndex = 0;
        int pageLittleIndex = 0;// 小页面
        int replayId = 0;

        if (pageInfo != null) {
            pageIndex = pageInfo.getPageIndex();
            stepIndex = pageInfo.getStepIndex();
            pageLittleIndex = pageInfo.getLittlePageIndex();
            replayId = pageInfo.getReplayId();
        }
        if (loadType.getMarkEntity() != null) {
            int markFloorId = 0;
            if (loadType.getMarkEntity() instanceof MarkBo) {
                MarkBo markBo = (MarkBo) loadType.getMarkEntity();
                if (markBo.getMarkFloorId() > 0) {
                    markFloorId = markBo.getMarkFloorId() / SERVER_PAGESIZE;
                    if (markBo.getMarkFloorId() % SERVER_PAGESIZE != 0)
                        markFloorId++;
                    if (markBo.getMarkFloorId() > stepIndex) {
                        stepIndex = markBo.getMarkFloorId();
                        replayId = markBo.getMarkResId();
                        pageIndex = markFloorId;
                    }
                }
                // A mark with no floor but a page index jumps to the page top, so the saved step
                // and reply id are cleared.
                if (markFloorId == 0 && markBo.getMarkPageIndex() > 0) {
                    pageIndex = markBo.getMarkPageIndex();
                    replayId = 0;
                    stepIndex = 0;
                }
            } else if (loadType.getMarkEntity() instanceof MicrobbsReplyContent) {
                MicrobbsReplyContent markBo = (MicrobbsReplyContent) loadType
                        .getMarkEntity();
                // A micro-bbs reply with a floor always wins over the saved position; without one
                // the load starts at page 1, step 0.
                if (markBo.getFloor() > 0) {
                    markFloorId = markBo.getFloor() / SERVER_PAGESIZE;
                    if (markBo.getFloor() % SERVER_PAGESIZE != 0)
                        markFloorId++;
                    pageIndex = markFloorId;
                    stepIndex = markBo.getFloor();
                } else {
                    stepIndex = 0;
                    pageIndex = 1;
                }
            }
        }
        if (pageIndex > 0) {
            loadType.setPageIndex(pageIndex);
            loadType.setStepIndex(stepIndex);
            loadType.setPageLittleIndex(pageLittleIndex);
            loadType.setRepyId(replayId);
        }
    }

    /**
     * Same saved-position lookup as checkNoteLoadPage but without bookmarks or little-page index;
     * used after a redirect has changed mNoteId so the record of the new id is read.
     */
    private void checkNoteLoadPage2(NoteLoadDataType loadType) {
        PageDBDataManager.PageInfo pageInfo = null;
        if (!(this instanceof HideContentController) && !this.mIsDehydration) {
            pageInfo = PageDBDataManager.getNotePageInfo(this.mActivity,
                    this.mCategoryId, this.mNoteId);
        } else if (!(this instanceof HideContentController)
                && !this.mIsSearchDehydration) {
            pageInfo = PageDBDataManager.getDehydratioNotePageInfo(
                    this.mActivity, this.mCategoryId, this.mNoteId);
        }
        int pageIndex = 0;
        int stepIndex = 0;
        int replayId = 0;

        if (pageInfo != null) {
            pageIndex = pageInfo.getPageIndex();
            stepIndex = pageInfo.getStepIndex();
            replayId = pageInfo.getReplayId();
        }

        if (pageIndex > 0) {
            loadType.setPageIndex(pageIndex);
            loadType.setStepIndex(stepIndex);
            loadType.setRepyId(replayId);
        }
    }

    /**
     * Copies the identifying fields of the note into a fresh page list and sets mCategoryId and
     * mNoteId from it.
     */
    private ForumNotePageList createForumPageList(ForumNote note) {
        this.mCategoryId = note.getCategoryId();
        this.mNoteId = note.getNoteId();

        ForumNotePageList mFPList = new ForumNotePageList();
        mFPList.setAuthor(note.getAuthor());
        mFPList.setAuthorId(note.getAuthorId());
        mFPList.setCategoryId(this.mCategoryId);
        mFPList.setTitle(note.getTitle());
        mFPList.setNoteId(this.mNoteId);
        mFPList.setNoteType(note.getNoteType());
        return mFPList;
    }

    /**
     * 解析查看内容获取返回码，以付费标志
     * 
     * @param noteContentList
     * @return
     */
    private boolean getAndMergePayInfo(NoteContentList noteContentList,
            String payMer, List<Integer> replyIds, User user) {

        boolean isRequestAndMergePayInfo = false;
        // 加载付费信息
        if (!TextUtils.isEmpty(payMer)) {
            isRequestAndMergePayInfo = true;
            payMer = payMer.substring(0, payMer.length() - 1);
            ClientRecvObject clientRecvObject = Pay2ReadConnector.getPayInfo(
                    this.mActivity, payMer, user);
            if (clientRecvObject != null && clientRecvObject.isSuccess()
                    && clientRecvObject.getErrorCode() == 0) {
                List<Entity> mergeList = (List<Entity>) clientRecvObject
                        .getClientData();
                mergeList(noteContentList, mergeList);
            } else {
                List<Entity> list = noteContentList.getList();
                for (int i = 0; i < list.size(); i++) {
                    NoteContent noteContent = (NoteContent) list.get(i);
                    if (noteContent.getReplyPayment() > 0) {
                        noteContent.setPayContentLoadState(-1);
                    }
                }
            }
        }
        return isRequestAndMergePayInfo;
    }

    /**
     * 加载文化大咖文章相关信息
     */
    private ArticleInfoBo getArticleInfo(boolean needToLoadFile) {
        User user = LoginUserManager.getLoginUser(this.mConfiguration);
        ClientRecvObject result = ForumConnector.getArtInfo(this.mActivity,
                mNoteId + "", mCategoryId, user);
        if (result != null && result.isSuccess()) {
            ArticleInfoBo articleInfoBo = (ArticleInfoBo) result
                    .getClientData();
            if (articleInfoBo != null) {
                this.articleInfoBo = articleInfoBo;
            }
        }
        return articleInfoBo;
    }

    /**
     * 取得指定Step的位置
     * 
     * @param contentId
     * @param step
     * @return
     */
    private int getFixedPosition(int contentId, int step) {
        if (contentId == 0 && step == 0)
            return 0;
        List<Entity> copyList = new ArrayList<Entity>(this.mNoteShowEntitys);
        int size = copyList.size();
        Entity entity;
        if (size > 0) {
            // contentId>0表明考虑步骤跳转，根据用户记录的具体文章位置，进行跳转
            if (contentId > 0) {
                for (int i = 0; i < size; i++) {
                    entity = copyList.get(i);
                    if (entity == null)
                        continue;
                    if (entity instanceof NoteContent) {
                        NoteContent comment = (NoteContent) entity;
                        if (comment.getReplyId() == contentId) {
                            return i;
                        }
                    }
                }
            }

            // 用于无id记录，只有步骤
            if (step > 0) {
                int prof = 0;
                for (int i = 0; i < size; i++) {
                    entity = copyList.get(i);
                    if (entity == null)
                        continue;
                    if (entity instanceof NoteContent) {
                        NoteContent comment = (NoteContent) entity;
                        if (comment.getStepNumber() == step) {
                            return i;
                        } else if (comment.getStepNumber() >= step) {
                            return prof;
                        } else
                            prof = i;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 按跳转参数重定向到相应楼层：按时间查找时以回复作者ID与回复时间的MD5匹配，
     * 否则按楼层号匹配
     */
    private int getRedirectStepNumber(boolean findWithTime) {
        if (null == this.mNoteShowEntitys || this.mNoteShowEntitys.size() <= 0)
            return 0;
        if (!findWithTime) {
            try {
                int floorNumber = Integer
                        .parseInt(this.mStepRedirectArg.trim());
                for (int i = 0; i < this.mNoteShowEntitys.size(); i++) {
                    if (null == this.mNoteShowEntitys.get(i)
                            || !(this.mNoteShowEntitys.get(i) instanceof NoteContent))
                        continue;
                    NoteContent noteTemp = (NoteContent) this.mNoteShowEntitys
                            .get(i);
                    // Matches on the floor within a page: an argument of 37 matches step numbers
                    // 37 and 137 alike, and the first such row wins.
                    if (noteTemp.getStepNumber() % SERVER_PAGESIZE == floorNumber)
                        return i;
                }
            } catch (final NumberFormatException e) {
                System.out.println("==========error:" + this.mStepRedirectArg);
            }
        } else {
            String md5Val = this.mStepRedirectArg.trim();
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (int i = 0; i < this.mNoteShowEntitys.size(); i++) {
                if (null == this.mNoteShowEntitys.get(i)
                        || !(this.mNoteShowEntitys.get(i) instanceof NoteContent))
                    continue;
                NoteContent noteTemp = (NoteContent) this.mNoteShowEntitys
                        .get(i);
                String time = noteTemp.getFullTime() != null ? sdf
                        .format(noteTemp.getFullTime()) : "";
                if (md5Val.equals(MD5Util.MD5(noteTemp.getAuthorId() + time))) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * 加载大饭帖的评论
     */
    private void loadBigFanNoteContent(boolean readLocalCache) {
        if (!ContextUtils.checkNetworkConnection(this.mActivity)
                || !this.mNoteEntity.getCategoryId().equals(
                        BIGFAN_CATEGORY_ID))
            return;

        this.mBfNoteContent = new BigFanNoteContent();
        User user = LoginUserManager.getLoginUser(this.mConfiguration);
        // A logged-out reader gets id 0, so the author mode applies only if the note's author id
        // is also 0.
        int loginUserId = user == null ? 0 : user.getLoginId();
        ClientRecvObject clientRecvObject = ForumConnector.getBigFanReplyList(
                this.mActivity, this.mNoteId, user, readLocalCache);

        ArrayList<Entity> replyList;
        if (clientRecvObject != null && clientRecvObject.isSuccess()
                && ((replyList = (ArrayList<Entity>) clientRecvObject
                        .getClientData()) != null) && replyList.size() > 0) {
            replyList = removeRewardAutoReply(replyList, this.mActivity);
            this.mBfNoteContent.setNoteContentList(replyList);
            BigFanNoteContent.BigFanNotContentMode mode;
            if (this.mForumNotePageList.getAuthorId() == loginUserId) {
                mode = BigFanNoteContent.BigFanNotContentMode.LOUZHU_NOTE_MODE;
            } else {
                mode = BigFanNoteContent.BigFanNotContentMode.NOT_LOUZHU_NOTE_MODE;
            }
            this.mBfNoteContent.setMode(mode);
        }
    }

    /**
     * 加载评论
     * 
     * @param pageIndex
     * @param isReGetNewest
     */
    private void loadData(int pageIndex, int littleIndex,
            boolean isReGetNewest, int resId, boolean showLoadingDialog) {
        NoteLoadDataType loadType = new NoteLoadDataType(NOTELOAD_TYPE_SERVER);
        loadType.setPageIndex(pageIndex);
        loadType.setPageLittleIndex(littleIndex);
        loadType.setReGetNewest(isReGetNewest);
        loadType.setStepIndex(resId);
        String dialogTitleString = null;
        if (showLoadingDialog) {
            dialogTitleString = this.mActivity
                    .getString(R.string.api_loading);
        }
        this.mNoteControlCallback
                .onCreateLoadDataAsyncTask(this.mActivity, this, loadType,
                        dialogTitleString).execute();
    }

    /**
     * Initial load. Without an explicit page the task checks the saved position and any bookmark
     * and asks for fresh data unless the note was opened from the download list. An explicit page
     * skips the check and always asks for fresh data. A ForumNote entity supplies the reply id to
     * scroll to; MarkBo and MicrobbsReplyContent are kept for checkNoteLoadPage.
     */
    private void loadDataFromPage(Entity entity, Integer pageIndex,
            boolean isReGetNewest) {

        NoteLoadDataType loadType = new NoteLoadDataType(NOTELOAD_TYPE_SERVER);
        loadType.setNeedToCheckPage(true);// 设置需要检查页面
        loadType.setReGetNewest(!this.mIsFromDownloadList);// 设置进行更新
        if (entity instanceof MarkBo || entity instanceof MicrobbsReplyContent) {
            loadType.setMarkEntity(entity);
        }
        if (pageIndex != null) {
            loadType.setPageIndex(pageIndex);
            loadType.setNeedToCheckPage(false);
            loadType.setReGetNewest(true);
        }

        if (entity instanceof ForumNote) {
            loadType.setRepyId(((ForumNote) entity).getReplyId());
        }

        String dialogTitleString = null;
        if (isReGetNewest) {
            dialogTitleString = this.mActivity
                    .getString(R.string.api_loading);
        }
        this.mNoteControlCallback
                .onCreateLoadDataAsyncTask(this.mActivity, this, loadType,
                        dialogTitleString).execute();
    }

    /**
     * Keys of the sparse array are reply ids and values are pay marks; the marks are joined with a
     * comma after each one, e.g. two entries give "m1,m2,", which getAndMergePayInfo trims. The
     * result must supply a non-null mark list.
     */
    private void loadPaidContent(NoteContentList list) {
        SparseArray<String> payMerMarkList = list.getPayMerMarkList();
        List<Integer> replyIds = new ArrayList<Integer>();
        String payMer = "";
        for (int i = 0; i < payMerMarkList.size(); i++) {
            int id = payMerMarkList.keyAt(i);
            replyIds.add(id);
            payMer += payMerMarkList.get(id) + ",";
        }
        getAndMergePayInfo(list, payMer.toString(), replyIds,
                LoginUserManager.getLoginUser(this.mConfiguration));
    }

    /**
     * Pay info is indexed by reply id, a later duplicate replacing an earlier one. Each paid reply
     * gets load state -1 when no info or info of type 0 arrived; otherwise state 3 and the info,
     * and type 1 also replaces the reply text with the returned message content. Every list
     * element is cast to NoteContent.
     */
    private void mergeList(NoteContentList list, List<Entity> payInfoList) {
        // 按回复ID索引付费信息
        SparseArray<ReplyPayInfo> temp = new SparseArray<ReplyPayInfo>(100);
        for (int i = 0; i < payInfoList.size(); i++) {
            ReplyPayInfo info = (ReplyPayInfo) payInfoList.get(i);
            if (info != null) {
                temp.put(info.getReplyId(), info);
            }
        }
        List<Entity> noteList = list.getList();
        ReplyPayInfo info;
        for (int i = 0; i < noteList.size(); i++) {
            NoteContent noteContent = (NoteContent) noteList.get(i);
            if (noteContent.getReplyPayment() > 0) {
                info = temp.get(noteContent.getReplyId());
                if (info == null || info.getType() == 0) {
                    // 加载付费信息失败
                    noteContent.setPayContentLoadState(-1);
                } else {
                    // 加载付费信息成功
                    noteContent.setPayContentLoadState(3);
                    noteContent.setReplyPayInfo(info);
                    if (1 == info.getType()) {
                        noteContent.setContent(info.getMsgContent());
                    }
                }
            }
        }
    }

    /**
     * In append mode the scroll target becomes 0 when the old rows were dropped for exceeding 2000
     * entries, otherwise -1, and the clear flag is reset so the next append starts fresh.
     */
    private void notifyLoadDataFinish(NoteContentList result,
            int jumpToPosition) {
        int mJumpToPosition = jumpToPosition;
        if (this.mIsInAppendModeLoading) {
            if (this.mIsAppendModeClearOld) {
                mJumpToPosition = 0;
            } else mJumpToPosition = -1;
            this.mIsAppendModeClearOld = false;
        }

        if (this.mNoteControlCallback != null) {
            this.mNoteControlCallback.onRefreshFinish(result,
                    this.getCurrentPageIndex(), this.getCurrentPageCount(),
                    mJumpToPosition);
        }
    }

    /**
     * Lets the listener know a network request is about to start.
     */
    private void onTryToAccessNetWork() {
        if (this.mOnAccessNoteDataListener != null) {
            this.mOnAccessNoteDataListener.onAccessingNetWork();
        }
    }

    /**
     * 仅仅刷新评论，不需要再次获取大饭帖信息
     */
    private void refreshNoteBackFormOnly() {
        int pageIndex = Math.max(this.getCurrentPageIndex(), 1);
        int stepIndex = this.mStepIndex != null ? this.mStepIndex
                .getStepNumber() / SERVER_PAGESIZE + 1 : pageIndex;
        this.loadData(stepIndex, false, 0);
    }

    /**
     * 过滤点打赏以后自动发的顶帖
     * 
     * @param resourceList
     * @return
     */
    private ArrayList<Entity> removeRewardAutoReply(
            ArrayList<Entity> resourceList, Activity context) {
        ArrayList<Entity> destList = new ArrayList<Entity>();
        String rewardAutoReplyString = context
                .getString(R.string.bigfan_reward_auto_reply);
        Entity entity;
        int count = resourceList.size();
        for (int i = 0; i < count; i++) {
            entity = resourceList.get(i);
            NoteContent content = (NoteContent) entity;
            if (!content.getContent().contains(rewardAutoReplyString))
                destList.add(entity);
        }
        return destList;
    }

    /**
     * Removes the first row with step number -1, the template row from insertTemplateNoteContent;
     * breaking right after the removal keeps the loop from reading past the shrunk list.
     */
    private void removeTemplateNoteContent() {
        int count = this.mNoteShowEntitys.size();
        for (int i = 0; i < count; i++) {
            Entity entity = this.mNoteShowEntitys.get(i);
            if (entity instanceof NoteContent
                    && ((NoteContent) entity).getStepNumber() == -1) {
                try {
                    this.mNoteShowEntitys.remove(i);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keeps a deleted reply from becoming the scroll target. The target is matched by step number
     * or reply id. If it has empty content or any content other than the deleted marker, nothing
     * changes. If it carries the marker, the target moves to the next row with real content, and
     * if none follows, to the nearest earlier one. Example: step 5 is deleted and step 6 is fine,
     * so the target becomes step 6 with its reply id. A target not present leaves loadType
     * unchanged.
     */
    private void resetLoadDataType(List<Entity> entityList,
            NoteLoadDataType loadType) {
        if (entityList == null || loadType == null)
            return;
        int size = entityList.size();
        if (size == 0)
            return;
        boolean find = false;
        int position = 0;
        for (int i = 0; i < size; i++) {
            Entity entity = entityList.get(i);

            if (entity instanceof NoteContent) {
                NoteContent noteContenet = (NoteContent) entity;
                if ((loadType.getStepIndex() > 0 && loadType.getStepIndex() == noteContenet
                        .getStepNumber())
                        || (noteContenet.getReplyId() > 0 && noteContenet
                                .getReplyId() == loadType.getRepyId())) {
                    if (TextUtils.isEmpty(noteContenet.getContent())
                            || !noteContenet.getContent().equals("已删除")) {
                        return;
                    } else {
                        find = true;
                        position = i;
                    }
                } else if (find) {
                    if (!TextUtils.isEmpty(noteContenet.getContent())
                            && !noteContenet.getContent().equals("已删除")) {
                        loadType.setStepIndex(noteContenet.getStepNumber());
                        loadType.setRepyId(noteContenet.getReplyId());
                        return;
                    }
                }
            }
        }

        if (find) {
            for (int i = position - 1; i >= 0; i--) {
                Entity entity = entityList.get(i);
                if (entity instanceof NoteContent) {
                    NoteContent noteContenet = (NoteContent) entity;
                    if (find) {
                        if (!TextUtils.isEmpty(noteContenet.getContent())
                                && !noteContenet.getContent().equals("已删除")) {
                            loadType.setStepIndex(noteContenet.getStepNumber());
                            loadType.setRepyId(noteContenet.getReplyId());
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 将当前页面信息保存到DB
     */
    private void saveCurrentPageToDB(int currentPageIndex, int currentPageCount, int stepIndex, int replyId) {
        // 记录下此帖子读到的阅读信息
        if (this.mIsDehydration) {
            if (!this.mIsSearchDehydration) {
                PageDBDataManager.updateDehydratioNotePage(this.mActivity,
                        this.mForumNotePageList,
                        this.mNoteEntity, currentPageIndex,
                        currentPageCount, stepIndex, replyId,
                        this.mIsShowOwnerOnly,
                        LoginUserManager.getLoginedUserId(this.mConfiguration),
                        false);
            }
        } else {
            PageDBDataManager.updateNotePage(this.mActivity,
                    this.mForumNotePageList,
                    this.mNoteEntity, currentPageIndex,
                    currentPageCount, stepIndex, replyId,
                    this.mIsShowOwnerOnly,
                    LoginUserManager.getLoginedUserId(this.mConfiguration),
                    isLogHistory());
        }
    }

    /**
     * Dehydration results leave the snapshot untouched so it keeps the normal-mode page info.
     */
    private void saveOriginNotePageList() {
        if (this.mIsDehydration)
            return;
        if (mOriginForumNotePageList == null)
            mOriginForumNotePageList = new ForumNotePageList();
        this.mOriginForumNotePageList.copy(this.mForumNotePageList);
    }

    /**
     * Applies a loaded page. The shown list is owner-only, reversed for the account reply list, or
     * the normal list; the backup gets the full list except in dehydration. updateNoteList runs
     * first in owner-only mode and inserts the hot reply into result.getList(), so the owner
     * filter also sees that reply. Without append mode both lists are replaced; in append mode
     * rows are added, and a list over 2000 rows is emptied first. onBeforeAddList runs before the
     * new rows are added. isClearList is passed on as the notify flag.
     */
    private void setNoteContentDataAfterLoadSuccess(
            final NoteContentList result, boolean isClearList) {
        this.mCurrentNoteContentList = result;

        if (this.mIsDehydration) {
            if (this.mIsSearchDehydration)
                this.mCurrentDehydrationSearchPageIndex = result.getPageIndex();
            else
                this.mCurrentDehydrationPageIndex = result.getPageIndex();
        } else
            this.mCurrentPageIndex = result.getPageIndex();
        List<Entity> list;
        List<Entity> allList = new ArrayList<Entity>();
        if (this.mIsShowOwnerOnly) {
            allList.addAll(this.updateNoteList(result));// 备份列表
            list = this.updateNoteListShowOwnerModel(result);// 加入显示列表
        } else if (isRalvonexAccountReplyList()) {
            list = this.updateRalvonexAccountReplyList(result);
            allList.addAll(list);
        } else {
            list = this.updateNoteList(result);
            if (!this.mIsDehydration)
                allList.addAll(list);
        }

        if (!this.mIsInAppendModeLoading) {
            if (!this.mIsDehydration)
                this.mOriginalNoteShowEntitys.clear();
            this.mNoteShowEntitys.clear();
        } else {
            if (this.mNoteShowEntitys.size() > 2000) {
                this.mNoteShowEntitys.clear();
                // Tells notifyLoadDataFinish to scroll to the top, since the earlier rows are
                // gone.
                this.mIsAppendModeClearOld = true;
            }
            if (!this.mIsDehydration) {
                if (this.mOriginalNoteShowEntitys.size() > 2000)
                    this.mOriginalNoteShowEntitys.clear();
            }
        }
        if (!this.mIsDehydration)
            this.mOriginalNoteShowEntitys.addAll(allList);

        // Called before the rows are added, so the callback can still change the list it receives.
        this.mNoteControlCallback.onBeforeAddList(this, list);
        this.mNoteShowEntitys.addAll(list);
        this.updateContentList(isClearList);
    }

    /**
     * An empty or missing page gives a list with only the placeholder. Otherwise the hot reply is
     * inserted, then with filtering on only replies with a text count above 4 are kept, falling
     * back to the placeholder if none pass. With filtering off the result's own list is returned,
     * not a copy.
     */
    private List<Entity> updateNoteList(NoteContentList result) {
        List<Entity> destList = new ArrayList<Entity>();
        List<Entity> resourceList = result.getList();

        if (resourceList == null || resourceList.size() == 0) {
            destList.add(this.mNoteContentNull);
            return destList;
        }
        addLikeNoteToNoteList(result, resourceList);
        final int size = resourceList.size();
        Entity entity;
        if (this.mIsFilterNote) {

            for (int i = 0; i < size; i++) {
                entity = resourceList.get(i);
                NoteContent content = (NoteContent) entity;
                if (NoteUtil.calculateTextCount(content.getContent()) > 4)
                    destList.add(entity);
            }
            if (destList.size() == 0)
                destList.add(this.mNoteContentNull);
            return destList;
        } else
            return resourceList;
    }

    /**
     * Keeps replies whose author id equals the result's author id, skipping null rows, rows
     * without an author name and every row when the result has no author name; short texts are
     * dropped as in updateNoteList, and an empty outcome gives the placeholder.
     */
    private List<Entity> updateNoteListShowOwnerModel(NoteContentList result) {
        List<Entity> destList = new ArrayList<Entity>();
        List<Entity> resourceList = result.getList();
        if (resourceList == null) {
            destList.add(this.mNoteContentNull);
            return destList;
        }
        final int size = resourceList.size();
        if (size == 0) {
            destList.add(this.mNoteContentNull);
            return destList;
        }

        NoteContent content;
        Entity entity;
        int authorId = result.getAuthorId();
        String mauthor = result.getAuthor();
        for (int i = 0; i < size; i++) {
            entity = resourceList.get(i);
            content = (NoteContent) entity;
            if (content == null
                    || (content.getAuthor() == null || mauthor == null || authorId != content
                            .getAuthorId()))
                continue;
            if (this.mIsFilterNote) {
                if (NoteUtil.calculateTextCount(content.getContent()) > 4)
                    destList.add(entity);// 楼主发言的列表加入筛选后的文章
            } else
                destList.add(entity);// 楼主发言列表加入所有文章
        }
        if (destList.size() == 0)
            destList.add(this.mNoteContentNull);
        return destList;
    }

    /**
     * 倒序生成天涯号回复列表，首页跳过第一项
     */
    private List<Entity> updateRalvonexAccountReplyList(NoteContentList result) {
        List<Entity> destList = new ArrayList<Entity>();
        List<Entity> resourceList = result.getList();
        if (resourceList == null) {
            destList.add(this.mNoteContentNull);
            return destList;
        }
        final int size = resourceList.size();
        if (size == 0) {
            destList.add(this.mNoteContentNull);
            return destList;
        }
        NoteContent content;
        Entity entity;
        int index = result.getPageIndex() == 1 ? 1 : 0;
        for (int i = size - 1; i >= index; i--) {
            entity = resourceList.get(i);
            content = (NoteContent) entity;

            if (this.mIsFilterNote) {
                if (NoteUtil.calculateTextCount(content.getContent()) > 4)
                    destList.add(entity);
            } else
                destList.add(entity);
        }
        if (destList.size() == 0)
            destList.add(this.mNoteContentNull);
        return destList;
    }

    /**
     * Sets the page index and raises the page count only when the result reports more pages; the
     * count is never lowered here.
     */
    private void updatePage(NoteContentList result) {
        if (result == null)
            return;
        this.mForumNotePageList.setPageIndex(result.getPageIndex());
        if (result.getPageCount() > this.mForumNotePageList.getPageCount()) {
            this.mForumNotePageList.setPageCount(result.getPageCount());
        }
    }

    /**
     * Adds to the list the adapter shares; duplicates are only removed in loadZanData.
     */
    public void addLikedFloor(int floor) {
        if (this.mLikedFloor != null) {
            this.mLikedFloor.add(floor);
        }
    }

    /**
     * Adds one entity to the shown list. In owner-only view replies by others are ignored. A
     * NoteContent removes the empty placeholder first. With filtering on, a reply is added only
     * with a text count above 4; entities that are not NoteContent are always added. The adapter
     * is refreshed only when the list changed.
     */
    @Override
    public void addNoteContent(Entity entity) {

        boolean needUpdateUIList = false;
        boolean isNoteContentEntity = entity instanceof NoteContent;
        if (isNoteContentEntity) {
            NoteContent noteContent = (NoteContent) entity;
            if (this.mIsShowOwnerOnly) {
                if (noteContent.getAuthorId() != this.mForumNotePageList
                        .getAuthorId())
                    return;
            }

            if (this.mNoteShowEntitys.contains(this.mNoteContentNull)) {
                this.mNoteShowEntitys.remove(this.mNoteContentNull);
                needUpdateUIList = true;
            }
        }
        if (this.mIsFilterNote && isNoteContentEntity) {
            int txtCount = NoteUtil
                    .calculateTextCount(((NoteContent) entity).getContent());
            if (txtCount > 4) {
                this.mNoteShowEntitys.add(entity);
                needUpdateUIList = true;
            }

        } else {
            this.mNoteShowEntitys.add(entity);
            needUpdateUIList = true;
        }

        // 保证有数据更新才刷新列表
        if (needUpdateUIList)
            this.updateContentList(true);
    }

    /**
     * Toggles owner-only view. Turning it on rebuilds the shown list from the backup, removes
     * other authors' replies (moving mStepIndex to a nearby author reply), shows the placeholder
     * if nothing is left, adds VIP rows on page 1, inserts big-fan replies after the saved row,
     * re-applies the page info snapshot and scrolls back. Turning it off drops the big-fan data
     * and reloads the current page. Always returns true.
     */
    @Override
    public boolean changeShowOwnerOnly() {
        this.mIsShowOwnerOnly = !this.mIsShowOwnerOnly;
        if (this.mIsShowOwnerOnly) {

            if (this.mOriginalNoteShowEntitys.size() > 0) {
                this.mNoteShowEntitys.clear();
                this.mNoteShowEntitys.addAll(this.mOriginalNoteShowEntitys);
            }

            if (this.mNoteShowEntitys.size() > 0) {
                // A copy is scanned so that removeAll on the shown list cannot disturb the scan.
                List<Entity> list = checkNoteListNoneOwner(new ArrayList<Entity>(
                        this.mNoteShowEntitys));// 删除非楼主节点
                this.mNoteShowEntitys.removeAll(list);
                if (this.mNoteShowEntitys.size() == 0)
                    this.mNoteShowEntitys.add(this.mNoteContentNull);
            }
            if (this.mNoteContentAdapter != null)
                this.mNoteContentAdapter.setOwnerOnly(this.mIsShowOwnerOnly);
            if (this.getCurrentPageIndex() == 1) {
                this.mNoteControlCallback.addVip(this.mNoteShowEntitys);
            }
            // Big-fan replies go after the row of the saved position, or after row 0 when none is
            // saved.
            int stepHistory = this.mStepIndex != null ? this
                    .getFixedPosition(this.mStepIndex.getReplyId(),
                            this.mStepIndex.getStepNumber()) : 0;

            this.addBigFanNoteContent(stepHistory, true);
            this.updateContentList(true);

            if (this.mOriginForumNotePageList != null)
                this.updateForumPageList(this.mOriginForumNotePageList);// 强行修改页码
            this.jumpToLastStep();
        } else {
            // 清除大饭帖内容
            this.mBfNoteContent = null;

            // 取消仅看楼主时重新加载当前页
            this.refreshNoteBackFormOnly();
        }
        return true;
    }

    /**
     * Marks shown replies that appear in replyedList (by equals) and carry a big-fan mode as
     * replied; the adapter is refreshed on the UI thread only if something changed.
     */
    public void checkReplyedBigFanNoteConent(
            ArrayList<NoteContent> replyedList) {

        boolean needRefresh = false;
        for (Entity entity : this.mNoteShowEntitys) {
            if (!(entity instanceof NoteContent))
                continue;

            NoteContent note = (NoteContent) entity;
            if (replyedList.contains(note)
                    && note.getBigFanNotContentMode() != null) {
                note.setBigFanReplied(true);
                needRefresh = true;
            }
        }

        if (needRefresh)
            this.notifyDataSetChanged();
    }

    /**
     * Leaves search dehydration and empties the search values; setSearchParams also resets the
     * search page index to 1.
     */
    public void clearSearchParams() {
        this.mIsSearchDehydration = false;
        this.setSearchParams("", "", "");
    }

    @Override
    public void finish(Object flag) {

        if (!this.mIsSearchDehydration) {// 搜索时不记录精彩回帖的位置信息
            int resId = 0;
            int stepNumber = 0;

            if (flag != null && flag instanceof NoteContent) {
                NoteContent content = (NoteContent) flag;
                stepNumber = content.getStepNumber();
                resId = content.getReplyId();
            }

            // 记录下此帖子读到的阅读信息
            this.saveCurrentPageToDB(this.getCurrentPageIndex(),
                    this.getCurrentPageCount(), stepNumber, resId);

            if (!this.mIsFromBuLuo) {
                HistoryItemBo historyItemBo = new HistoryItemBo();
                historyItemBo.setUserName(this.mForumNotePageList.getAuthor());
                historyItemBo.setArticleId(this.mForumNotePageList.getNoteId());
                historyItemBo.setItem(this.mForumNotePageList.getCategoryId());
                historyItemBo.setTitle(this.mForumNotePageList.getTitle());
                int pageIndex = this.getCurrentPageIndex();
                historyItemBo.setPage_num(pageIndex);
                historyItemBo.setKind(this.fromType);
                historyItemBo.setFloor(stepNumber);
                EventBus.getDefault().post(historyItemBo);
                HistoryConnector.upDataHistoryInfo(this.mActivity, this.user,
                        historyItemBo);
            }
        }
    }

    /**
     * Search dehydration has no count of its own and shares the dehydration count.
     */
    @Override
    public int getCurrentPageCount() {

        if (this.mIsDehydration)
            return this.mCurrentDehydrationPageCount;
        else
            return this.mCurrentPageCount;
    }

    @Override
    public int getCurrentPageIndex() {

        if (this.mIsDehydration) {
            if (this.mIsSearchDehydration)
                return this.mCurrentDehydrationSearchPageIndex;
            else
                return this.mCurrentDehydrationPageIndex;
        } else
            return this.mCurrentPageIndex;
    }

    public int getFoldCount() {
        return this.mForumNotePageList.getFoldCount();
    }

    @Override
    public int getForumNoteId() {
        return this.mNoteId;
    }

    @Override
    public ForumNotePageList getForumNotePageList() {
        return this.mForumNotePageList;
    }

    public ItemPowerList getItemPowers() {
        return this.mItemPowers;
    }

    /**
     * Returns -1 in dehydration mode or when no position is saved, which
     * onAsyncLoadUpdateDataProcess reads as a signal to use its own jump target; a saved reply not
     * in the list gives 0.
     */
    public int getLastStep() {
        int lastIndex = -1;
        if (!this.mIsDehydration && this.mStepIndex != null) {
            lastIndex = this
                    .getFixedPosition(this.mStepIndex.getReplyId(),
                            this.mStepIndex.getStepNumber());
        }
        return lastIndex;
    }

    /**
     * Collects media items from every shown reply with pictures, in list order.
     */
    @Override
    public ArrayList<Entity> getNodeImageEntitys() {

        ArrayList<Entity> nodeList = new ArrayList<Entity>();
        for (final Entity entity : this.mNoteShowEntitys) {
            if (entity instanceof NoteContent) {
                NoteContent comment = (NoteContent) entity;
                if (comment.getHasPicture()) {
                    nodeList.addAll(MediaNoteItem
                            .parseMediaNodeItemByNodeContent(comment));
                }
            }
        }
        return nodeList;
    }

    /**
     * Searches the backup rather than the shown list, so replies hidden by owner-only view are
     * still found; in dehydration mode the backup is not refilled, so results there come from
     * earlier loads.
     */
    public NoteContent getNoteContentByReplyId(int replyId) {
        for (Entity entity : this.mOriginalNoteShowEntitys) {
            if (entity instanceof NoteContent) {
                if (((NoteContent) entity).getReplyId() == replyId) {
                    return (NoteContent) entity;
                }
            }
        }
        return null;
    }

    @SuppressLint("CheckResult")
    public void getNotePower() {
        Observable<ItemPowerList> observable = Observable.create(new ObservableOnSubscribe<ItemPowerList>() {
            @Override
            public void subscribe(ObservableEmitter<ItemPowerList> mOnSubscribe) {
                User user = LoginUserManager.getLoginUser(mConfiguration);
                String forumId;
                if (user == null) {
                    forumId = mNoteEntity.getCategoryId() + "0";
                } else forumId = mNoteEntity.getCategoryId() + user.getLoginId();
                EntityCacheject entityCacheject = CacheDataManager.getDataFromCache(mActivity, forumId);
                if (entityCacheject != null && entityCacheject.getCacheData() != null) {
                    boolean isExpired = DateUtils.checkExpire(entityCacheject.getLastUpdateDate(), 600);
                    if (!isExpired) {
                        ItemPowerList itemPowers = (ItemPowerList) entityCacheject.getCacheData();
                        if (itemPowers != null) {
                            mOnSubscribe.onNext(itemPowers);
                            mOnSubscribe.onComplete();
                        }
                    } else {
                        if (!ContextUtils.checkNetworkConnection(mActivity)) {
                            ContextUtils.showToast(mActivity, R.string.noconnection);
                            return;
                        }

                        ClientRecvObject result = AnthorityConnector.getItemPower(mActivity,
                                LoginUserManager.getLoginUser(mConfiguration),
                                mNoteEntity.getCategoryId());
                        if (result != null && result.isSuccess()) {
                            ItemPowerList itemPowers = (ItemPowerList) result.getClientData();
                            // The response is cached before the null check, so a null power list
                            // is cached too.
                            CacheDataManager.setDataToCache(mActivity, forumId, itemPowers);
                            if (itemPowers != null) {
                                mOnSubscribe.onNext(itemPowers);
                                mOnSubscribe.onComplete();
                            }
                        }
                    }
                } else {
                    if (!ContextUtils.checkNetworkConnection(mActivity)) {
                        ContextUtils.showToast(mActivity, R.string.noconnection);
                        return;
                    }

                    ClientRecvObject result = AnthorityConnector.getItemPower(mActivity,
                            LoginUserManager.getLoginUser(mConfiguration),
                            mNoteEntity.getCategoryId());
                    if (result != null && result.isSuccess()) {
                        ItemPowerList itemPowers = (ItemPowerList) result.getClientData();
                        CacheDataManager.setDataToCache(mActivity, forumId, itemPowers);
                        if (itemPowers != null) {
                            mOnSubscribe.onNext(itemPowers);
                            mOnSubscribe.onComplete();
                        }
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        io.reactivex.observers.DisposableObserver<ItemPowerList> mObserver = new io.reactivex.observers.DisposableObserver<ItemPowerList>() {
            @Override
            public void onNext(ItemPowerList itemPowers) {
                // Sets the delete power when any power item has the id "62"; the flag is never
                // cleared here once set.
                if (itemPowers != null && itemPowers.getItemPowerList() != null) {
                    mItemPowers = itemPowers;
                    for (int i = 0; i < itemPowers.getItemPowerList().size(); i++) {
                        ItemPower itemPower = (ItemPower) itemPowers.getItemPowerList().get(i);
                        if (itemPower != null && !TextUtils.isEmpty(itemPower.getId())
                                && "62".equals(itemPower.getId())) {
                            mDeletePower = true;
                        }
                    }
                }
                // itemPowers is never null here, because both emitting paths check it first.
                mNeedsms = itemPowers.isNeedsms();
                if (mNoteContentAdapter != null) {
                    mNoteContentAdapter.setPower(mDeletePower);
                    mNoteContentAdapter.setNeedsms(mNeedsms);
                }
                // A full refresh is requested so rows re-render with the new power flags.
                updateContentList(true);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        observable.subscribeWith(mObserver);
        // DisposableObserver is itself a Disposable, so keeping it lets onDestroy cancel the
        // subscription.
        mDisposable = (Disposable) mObserver;
    }

    /**
     * Read-only view over the live list; later changes to the shown list show through it.
     */
    @Override
    public final List<Entity> getNoteShowEntitys() {

        return Collections.unmodifiableList(this.mNoteShowEntitys);
    }

    /**
     * 初始化帖子内容
     * 
     * @param savedInstanceState
     */
    public void initNote(Bundle savedInstanceState, Entity markEntity,
            Integer pageIndex, String stepRedirect, boolean isReGetNewest,
            boolean isShowOwnerOnly) {

        if (savedInstanceState != null) {
            this.mIsShowOwnerOnly = isShowOwnerOnly;
            boolean isOk = restoreInstanceState(savedInstanceState);
            if (isOk)
                return;
        }

        this.mIsFilterNote = UserConfigurationUtils.getConfig(this.mActivity)
                .isFilterNote();
        this.mStepRedirectArg = stepRedirect;
        this.getNotePower();// 获取权限

        this.loadDataFromPage(markEntity, pageIndex, isReGetNewest);
    }

    /**
     * 插入提示记录
     */
    public void insertTemplateNoteContent(NoteContent content,
            final int position, boolean isFixNumber) {
        this.removeTemplateNoteContent();
        int size = this.mNoteShowEntitys.size();
        int fixPosition = position;
        if (isFixNumber) {
            fixPosition = this.getFixedPosition(0, position) + 1;
        }

        if (fixPosition >= size)
            mNoteShowEntitys.add(content);
        else this.mNoteShowEntitys.add(fixPosition, content);

        if (null != this.mNoteContentAdapter) {
            this.mNoteContentAdapter.notifyDataSetChanged();
        }
        this.mNoteListView.smoothScrollToPosition(fixPosition);
    }

    /**
     * Returns true only for three fixed item type strings; onGetAsyncLoadData then publishes
     * server data for the last page instead of refreshing it only in the background.
     */
    @Override
    public boolean isAutoRefreshLastPage(ForumNotePageList noteList) {
        return "来吧".equals(noteList.getItemType())
                || "副版".equals(noteList.getItemType())
                || "主版".equals(noteList.getItemType());
    }

    @Override
    public boolean isDehydration() {
        return this.mIsDehydration;
    }

    public boolean isDehydrationFirstUbdated() {
        return this.mDehydrationFirstUbdated;
    }

    /**
     * True from construction until updateForumPageList applies a content result in dehydration
     * mode.
     */
    private boolean mDehydrationNull;

    public boolean isDehydrationNull() {
        return this.mDehydrationNull;
    }

    public boolean isInAppendModeLoading() {
        return this.mIsInAppendModeLoading;
    }

    /**
     * Always true in this class; it is passed to PageDBDataManager.updateNotePage when a
     * normal-mode position is saved.
     */
    @Override
    public boolean isLogHistory() {
        return true;
    }

    public boolean isSearchDehydration() {
        return this.mIsSearchDehydration;
    }

    @Override
    public boolean isShowOwnerOnly() {
        return this.mIsShowOwnerOnly;
    }

    public boolean isRalvonexAccountReplyList() {
        return this.mIsRalvonexAccountReplyList;
    }

    /**
     * Reloads a page from its top with the saved step cleared. In dehydration mode it is the
     * current page. Otherwise the page is computed from the row at the last visible position (or
     * the row before, if that is null): step 350 gives 350/100+1 = 4, and if only 3 pages exist
     * page 3 is loaded. Nothing happens when that row is not a NoteContent.
     */
    public void jumpToBeginStep() {
        if (this.mNoteListView == null
                || this.mNoteListView.getAdapter() == null)
            return;
        if (this.mIsDehydration) {
            int currentPage = this.getCurrentPageIndex();
            this.resetStepIndex();
            this.refreshNote(currentPage, false);
        } else {
            int first = this.mNoteListView.getLastVisiblePosition();
            Entity firstEntity = (Entity) this.mNoteListView.getAdapter()
                    .getItem(first);
            if (firstEntity == null && first > 0)
                firstEntity = ((Entity) this.mNoteListView.getAdapter()
                        .getItem(first - 1));

            if (firstEntity != null && firstEntity instanceof NoteContent) {
                int pageIndex = ((NoteContent) firstEntity).getStepNumber()
                        / SERVER_PAGESIZE + 1;
                if (pageIndex <= this.getCurrentPageCount()) {
                    this.resetStepIndex();
                    this.refreshNote(pageIndex, false);
                } else {
                    this.resetStepIndex();
                    this.refreshNote(pageIndex - 1, false);
                }
            }
        }
    }

    /**
     * Sets mJumpToEnd so onGetAsyncLoadDataCompleted scrolls to the last row once the page has
     * loaded. In dehydration mode the current page reloads; otherwise the page is computed from
     * the row at the last visible position, with position 0 bumped to 1, as step/100+1.
     */
    public void jumpToEndStep() {
        if (this.mNoteListView == null
                || this.mNoteListView.getAdapter() == null)
            return;

        if (this.mIsDehydration) {
            this.mJumpToEnd = true;
            int currentPage = this.getCurrentPageIndex();
            this.resetStepIndex();
            this.refreshNote(currentPage, false);
        } else {
            int last = this.mNoteListView.getLastVisiblePosition();
            if (last == 0)
                last = 1;
            Entity lastEntity = (Entity) this.mNoteListView.getAdapter()
                    .getItem(last);
            if (lastEntity != null && lastEntity instanceof NoteContent) {
                int pageIndex = ((NoteContent) lastEntity).getStepNumber()
                        / SERVER_PAGESIZE + 1;
                this.mJumpToEnd = true;
                this.resetStepIndex();
                this.refreshNote(pageIndex, false);
            }
        }
    }

    /**
     * 滚动到上一次浏览文章的位置
     */
    public void jumpToLastStep() {
        if (!this.mIsDehydration && this.mStepIndex != null) {
            int index = this.getFixedPosition(this.mStepIndex.getReplyId(),
                    this.mStepIndex.getStepNumber());
            if (index > 0) {
                // 位置需要加上列表头部数量
                if (index < this.mNoteListView.getCount()) {
                    this.mNoteListView.setSelectionFromTop(index + 
                            this.mNoteListView.getHeaderViewsCount(), -10);
                }
            } else {
                this.mNoteListView.setSelection(0);
            }
        } else {
            this.mNoteListView.setSelection(0);
        }
    }

    /******************* 增量刷新设计函数开始 ************************************/
    public void loadDataInAppendMode(int pageIndex, boolean reGetNewest,
            int resId) {
        this.mIsInAppendModeLoading = true;
        this.loadData(pageIndex, reGetNewest, resId, false);
    }

    /**
     * Reads a page from the offline download of this note, found by type 0 and the note URL. A
     * non-negative file index reads through DownloadDBAccessor, otherwise through
     * OfflineDBManager. Returns null in dehydration mode or when the note was not downloaded.
     */
    protected NoteContentList loadOfflineData(int pageIndex) {
        // 简化版不下载
        NoteContentList mCacheData = null;
        if (this.mIsDehydration) {
            return mCacheData;
        }
        if (null == this.noteDownloadBo) {
            this.noteDownloadBo = OfflineDBManager.getDownloadByTypeAndUrl(
                    this.mActivity, 0,
                    EntityUtils.buildNoteUrl(this.mCategoryId, this.mNoteId));
        }
        if (null != this.noteDownloadBo) {
            if (this.noteDownloadBo.getFileIndex() >= 0)
                mCacheData = (NoteContentList) DownloadDBAccessor
                        .getOfflineData(this.mActivity, this.noteDownloadBo,
                                pageIndex);
            else
                mCacheData = (NoteContentList) OfflineDBManager.getOfflineData(
                        this.mActivity, this.noteDownloadBo, pageIndex);
        }
        return mCacheData;
    }

    /**
     * Uses the mCategoryId and mNoteId fields for the request. Dehydration requests send
     * SERVER_PAGESIZE per page and the search dates and key; normal requests send the source, the
     * fresh-data flag and the wenda flag.
     */
    protected ClientRecvObject loadServerData(String categoryId, int noteId,
            int pageIndex, String source, boolean isReGetNewest) {

        User user = LoginUserManager.getLoginUser(this.mConfiguration);
        ClientRecvObject result;
        if (this.mIsDehydration) {
            result = ForumConnector.getDehydrationNoteContent(this.mActivity,
                    this.mCategoryId, "" + this.mNoteId, pageIndex, SERVER_PAGESIZE, // 每页条数
                    this.mStartDate, this.mEndDate, this.mSearchKey, user);
        } else {
            result = ForumConnector.getNoteContent(this.mActivity,
                    this.mCategoryId, this.mNoteId, pageIndex,
                    this.mCurrentSource, isReGetNewest, this.mIsFromWenda, user);
        }
        return result;
    }

    /**
     * 加载当前用户在本页已点赞的楼层
     */
    protected void loadZanData(String categoryId, int noteId, int pageIndex) {

        User user = LoginUserManager.getLoginUser(this.mConfiguration);
        // 获取已点赞列表
        this.mZanedFloor = null;
        ClientRecvObject result = ForumConnector.getUserLikeListByPage(
                this.mActivity, this.mCategoryId, this.mNoteId, pageIndex,
                user);
        if (result != null && result.isSuccess()) {
            this.mZanedFloor = (ZanList) result.getClientData();
        }
        if (this.mZanedFloor != null && this.mZanedFloor.getList() != null) {
            this.mLikedFloor.addAll(this.mZanedFloor.getList());
            // The list is cleared and refilled rather than replaced, so the adapter keeps the same
            // instance.
            List<Integer> zanFoorList = new ArrayList<Integer>(new HashSet<Integer>(this.mLikedFloor));
            this.mLikedFloor.clear();
            this.mLikedFloor.addAll(zanFoorList);
        }
    }

    /**
     * The adapter is notified on the UI thread, so this may be called from any thread.
     */
    public void notifyDataSetChanged() {

        if (this.mNoteContentAdapter != null && this.mActivity != null) {
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNoteContentAdapter.notifyDataSetChanged();
                }
            });

        }
    }

    /**
     * Shows a page published by the load task in values[0]. resetLoadDataType runs before
     * filterContentDeleted because it needs the deleted rows to find a replacement target. After
     * the list is rebuilt, the target comes from the load type, or from the redirect argument when
     * set: digits mean a step number, anything else a floor or time match. The position is saved,
     * a saved step takes precedence over the target, and big-fan replies are inserted after it.
     */
    @Override
    public void onAsyncLoadUpdateDataProcess(Object loaddata, Object... values) {

        final NoteContentList result = (NoteContentList) values[0];
        NoteLoadDataType inputType = ((NoteLoadDataType) loaddata);
        this.resetLoadDataType(result.getList(), inputType);
        result.filterContentDeleted();// 过滤已删除内容
        if (this.mNoteControlCallback != null) {
            this.mNoteControlCallback.onRefreshFinishBeforeUpdate(result);
        }
        this.setNoteContentDataAfterLoadSuccess(result, true);
        int jumpToStep = this.getFixedPosition(inputType.getRepyId(),
                inputType.getStepIndex());
        // step 定位
        if (null != this.mStepRedirectArg) {
            if (this.mStepRedirectArg.matches("[0-9]+")) {
                jumpToStep = this.getFixedPosition(0,
                        Integer.valueOf(this.mStepRedirectArg));
            } else {
                jumpToStep = this.getRedirectStepNumber(ForumModuleUtils
                        .isPublichCategoty(result.getCategoryId()));
            }
        }

        this.saveCurrentPageToDB(this.getCurrentPageIndex(),
                this.getCurrentPageCount(), inputType.getStepIndex(),
                inputType.getRepyId());

        int stepHistory = this.getLastStep() == -1 ? jumpToStep : this
                .getLastStep();
        this.addBigFanNoteContent(stepHistory, this.mIsShowOwnerOnly);
        // The adapter exists here, because setNoteContentDataAfterLoadSuccess calls
        // updateContentList, which creates it.
        this.mNoteContentAdapter.notifyDataSetChanged();
        this.notifyLoadDataFinish(result, stepHistory);
    }

    /**
     * Call when the host is destroyed, so the power request cannot update the adapter afterwards.
     */
    public void onDestroy() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object type) {

        Log.i("step", "onGetAsyncLoadData");
        NoteLoadDataType inputType = ((NoteLoadDataType) type);
        boolean readNewest = inputType.isReGetNewest();

        if (inputType.isNeedToCheckPage()) {
            this.checkNoteLoadPage(inputType); // 检查页面
        }

        // A missing or zero page index is treated as page 1.
        int currentPageIndex = Math.max(1, inputType.getPageIndex());

        // False only when both first-update flags are set; the dehydration flag is only set in
        // dehydration mode, so in normal mode the stored page info is read on every load.
        boolean needGetNotePageInfo = this.mForumPageListFirstUpdated
                && this.mDehydrationFirstUbdated ? false : true; // 记录在本地的读文的页面信息
        if (needGetNotePageInfo) {
            ForumNotePageList pageInfo = null;
            if (!(this instanceof HideContentController)
                    && !this.mIsDehydration) {
                pageInfo = NoteCacheDataManager.getNotePageInfo(this.mActivity,
                        this.mCategoryId, this.mNoteId);
            } else if (this instanceof HideContentController
                    || this.mIsSearchDehydration)
                pageInfo = null;
            else
                pageInfo = NoteCacheDataManager.getNotePageInfo(
                        this.mActivity, this.mCategoryId + "Dehydration",
                        this.mNoteId);
            int page = 0;
            if (pageInfo != null)
                page = pageInfo.getPageIndex();
            if (page > 0) {
                this.updateForumPageList(pageInfo);
            }
        }

        NoteContentList result = null;
        if (!readNewest) {

            if (!(this instanceof HideContentController)) {
                result = this.loadOfflineData(currentPageIndex);
            } else
                result = null;

            if (null == result) {
                if (this instanceof HideContentController)
                    result = null;
                else if (this.mIsDehydration) {
                    if (this.mIsSearchDehydration)
                        result = null;
                    else
                        result = NoteCacheDataManager.getNoteContent(
                                this.mActivity, this.mCategoryId
                                        + "Dehydration",
                                this.mNoteId, currentPageIndex);
                } else
                    result = NoteCacheDataManager.getNoteContent(this.mActivity,
                            this.mCategoryId, this.mNoteId, currentPageIndex);

                if (result != null) {
                    // hide content can not show
                    result.filterContent();
                    // 缓存数据也需要加载文章守护信息
                    int artGuard = 0;
                    if (result.getExtend() != null) {
                        artGuard = result.getExtend().getArtGuard();
                    }
                    if (this.articleInfoBo == null && artGuard != 0) {
                        this.isArtGuard = true;
                        this.getArticleInfo(true);
                    }
                }
            }

            // A result with another nonzero id means the note moved; the page check, the adapter,
            // the stored page info and the offline or cached page are all redone under the new id.
            if (result != null && result.getId() != 0
                    && this.mNoteId != result.getId()) {// 重定向
                this.mNoteId = result.getId();

                if (inputType.isNeedToCheckPage()) {
                    this.checkNoteLoadPage2(inputType);
                    currentPageIndex = Math.max(1, inputType.getPageIndex());
                }

                if (this.mNoteContentAdapter != null) {
                    this.mNoteContentAdapter.updateForumNoteEntity(this.mNoteId);
                }

                if (needGetNotePageInfo) {
                    ForumNotePageList pageInfo = null;
                    if (!(this instanceof HideContentController)) {
                        if (!this.mIsDehydration) {
                            pageInfo = NoteCacheDataManager.getNotePageInfo(
                                    this.mActivity, this.mCategoryId,
                                    this.mNoteId);
                        } else if (this.mIsSearchDehydration)
                            pageInfo = null;
                        else
                            pageInfo = NoteCacheDataManager
                                    .getNotePageInfo(this.mActivity,
                                            this.mCategoryId + "Dehydration",
                                            this.mNoteId);
                    } else
                        pageInfo = null;

                    int page = 0;
                    if (pageInfo != null)
                        page = pageInfo.getPageIndex();
                    if (page > 0)
                        this.updateForumPageList(pageInfo);
                }

                result = this.loadOfflineData(currentPageIndex);
                if (null == result) {
                    if (!(this instanceof HideContentController)) {
                        if (this.mIsDehydration) {
                            if (this.mIsSearchDehydration)
                                result = null;
                            else
                                result = NoteCacheDataManager.getNoteContent(
                                        this.mActivity, this.mCategoryId
                                                + "Dehydration",
                                        this.mNoteId, currentPageIndex);
                        } else {
                            result = NoteCacheDataManager.getNoteContent(
                                    this.mActivity, this.mCategoryId,
                                    this.mNoteId, currentPageIndex);
                        }
                    }
                    if (result != null)
                        result.filterContent();
                }
            }
            if (null != result && result.getList() != null
                    && result.getList().size() > 0) {
                // The first page applied sets all page info; later ones only update page index and
                // count.
                if (this.mForumPageListFirstUpdated
                        && this.mDehydrationFirstUbdated)
                    this.updatePage(result);
                else this.updateForumPageList(result);
                // 自动刷新最后一页时需要发布服务器数据，其余情况只在后台更新
                boolean needRefreshInBackground = !(!this.mNoRefreshUnlessUserCalled
                        && currentPageIndex == this.mForumNotePageList
                                .getPageCount()
                        && this.isAutoRefreshLastPage(this.mForumNotePageList));
                // Big-fan data is loaded from the local cache only when none is held and the
                // server result will not be published.
                boolean needCheckBigFan = needRefreshInBackground
                        && this.mBfNoteContent == null;

                if (needCheckBigFan) {
                    this.loadBigFanNoteContent(true);
                }
                // Vote details are only loaded for page 1; the user's vote state is added when
                // logged in, and a null vote is stored when the detail request fails.
                if (1 == currentPageIndex && result.getVoteId() != 0) {
                    ClientRecvObject voteResult = VoteConnector.getVoteDetail(
                            this.mActivity, result.getVoteId());
                    VoteBo voteDetail = voteResult == null ? null : (VoteBo) voteResult.getClientData();
                    User user = LoginUserManager.getLoginUser(this.mConfiguration);
                    if (user != null) {
                        ClientRecvObject voted = VoteConnector.getVoteDate(
                                this.mActivity, result.getVoteId(), user.getLoginId());
                        VoteBo.VoteInfoBo date = voted == null ? null : (VoteBo.VoteInfoBo) voted.getClientData();
                        if (voteDetail != null && date != null) {
                            voteDetail.setIsVoted(date.voted());
                        }
                    }
                    this.mForumNotePageList.setVote(voteDetail);// 只允许一个投票
                }
                task.publishProcessData(result);
                if (needRefreshInBackground) {
                    // Dehydration, no network or the download list end the load with the cached
                    // page; otherwise the server load continues with task set to null.
                    if (this.mIsDehydration
                            || !ContextUtils.checkNetworkConnection(this.mActivity)
                            || this.mIsFromDownloadList)
                        return result;
                    task = null; // 后台更新时不再发布数据
                }
            }

        }

        this.onTryToAccessNetWork();// 通知开始访问网络

        ClientRecvObject clientRecvObject = this.loadServerData(task,
                currentPageIndex, readNewest);

        if (null != clientRecvObject && clientRecvObject.isSuccess()
                && !(this instanceof HideContentController)
                && !this.mIsDehydration
                && currentPageIndex < ((NoteContentList) clientRecvObject
                        .getClientData()).getPageCount()) {
            // 预加载下一页

            final int pCount = currentPageIndex;
            // Loads the next page on a separate thread with no task, so it is only written to the
            // caches; skipped for HideContentController, dehydration and the last page.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    NoteContentController.this.loadServerData(null, pCount + 1,
                            false);
                }
            });

            thread.start();
        }

        return clientRecvObject;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object task) {
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object task, Object clientRecvObject) {
        if (clientRecvObject == null) {
            this.mNoteControlCallback.onErrorMessage(null);
        } else if (clientRecvObject instanceof ClientRecvObject) {
            ClientRecvObject recv = (ClientRecvObject) clientRecvObject;
            this.mNoteControlCallback.onErrorMessage(recv);
        }
        this.mIsInAppendModeLoading = false;
        this.mStepRedirectArg = null;

        if (this.mJumpToEnd) {
            this.mJumpToEnd = false;
            if (this.mNoteListView != null
                    && this.mNoteListView.getAdapter() != null) {
                int count = this.mNoteListView.getAdapter().getCount();
                this.mNoteListView.setSelection(count);
            }
        }

        boolean loadFailed = clientRecvObject == null
                || (clientRecvObject instanceof ClientRecvObject
                        && !((ClientRecvObject) clientRecvObject).isSuccess());
        if (this.mIsRalvonexAccountReplyList
                && !loadFailed
                && this.mNoteShowEntitys.size() < 20
                && this.mCurrentPageIndex > 1) {
            int loadIndex = this.mCurrentPageIndex - 1;
            if (loadIndex >= 1)
                this.loadDataInAppendMode(loadIndex, false, -1);
        }
    }

    @Override
    public void onNoteContentDataChanged() {
        if (this.mActivity != null && this.mNoteContentAdapter != null) {
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNoteContentAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /******************* 增量刷新设计函数结束 ************************************/

    public void refreshDehydrationNote(boolean isReGetNewest) {
        this.loadData(Math.max(this.getCurrentPageIndex(), 1), isReGetNewest,
                0);
    }

    /**
     * The account reply list starts from the last page because it is shown newest first; the
     * big-fan data is dropped so the next server load fetches it again.
     */
    public void refreshNote(boolean isReGetNewest) {
        int currentPageIndex = Math.max(this.getCurrentPageIndex(), 1);
        int pageIndex = this.mIsRalvonexAccountReplyList ? this
                .getCurrentPageCount() : currentPageIndex;
        this.mBfNoteContent = null;
        this.loadData(pageIndex, 1, isReGetNewest, 0);
    }

    /**
     * Removes the first row equal to entity and refreshes the adapter.
     */
    public void removeNoteEntity(Entity entity) {
        if (entity != null) {
            this.mNoteShowEntitys.remove(entity);
            if (null != this.mNoteContentAdapter) {
                this.mNoteContentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Out-of-range indexes are ignored.
     */
    public void removeNoteEntitys(int index) {
        if (index >= 0 && index < this.mNoteShowEntitys.size()) {
            this.mNoteShowEntitys.remove(index);
            if (null != this.mNoteContentAdapter) {
                this.mNoteContentAdapter.notifyDataSetChanged();
            }
        }
    }

    public void resetDehydration() {
        this.mIsDehydration = false;
        this.clearSearchParams();
    }

    public void resetStepIndex() {
        if (this.mStepIndex != null) {
            this.mStepIndex = null;
        }
    }

    /**
     * Reads what saveInstanceState wrote. Page info is looked up under the category id plus
     * "state_notepagedata"; when missing, false is returned and initNote loads normally. A
     * different stored note id is adopted as a redirect. Flags and indexes come from the bundle,
     * with 0 or false as defaults. The row lists are read on a new thread and added on the UI
     * thread, so true is returned before the rows appear.
     */
    public boolean restoreInstanceState(Bundle savedInstanceState) {

        // 恢复父类变量
        this.mNoteId = savedInstanceState.getInt("state_noteid");
        ForumNotePageList pageList = NoteCacheDataManager.getNotePageInfo(
                this.mActivity, this.mCategoryId + "state_notepagedata",
                this.mNoteId);

        if (pageList == null)
            return false;
        else if (pageList.getNoteId() != 0 && this.mNoteId != pageList.getNoteId()) { // pageList
                                                                                             // 可能存在重定向时的新id
            this.mNoteId = pageList.getNoteId();
            if (this.mNoteContentAdapter != null) {
                this.mNoteContentAdapter.updateForumNoteEntity(this.mNoteId);
            }
        }
        this.updateForumPageList(pageList);
        // 恢复本类变量
        this.mIsShowOwnerOnly = savedInstanceState.getBoolean(
                "state_IsShowOwnerOnly", false);
        this.mIsFilterNote = savedInstanceState.getBoolean(
                "state_isFilterNote", false);
        this.mCurrentPageIndex = savedInstanceState.getInt(
                "state_currentPageIndex", 0);
        this.mCurrentPageCount = savedInstanceState.getInt(
                "state_currentPageCount", 0);
        this.mStepIndex = (NoteContent) savedInstanceState
                .getSerializable("state_stepIndex");
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCurrentNoteContentList = NoteCacheDataManager.getNoteContent(
                        mActivity, mCategoryId
                                + "state_notecontentlist", mNoteId,
                        mCurrentPageIndex);
                final List<Entity> entityList = NoteCacheDataManager
                        .getNoteEntityList(mActivity, mCategoryId
                                + "state_entitylistdata", mNoteId,
                                mCurrentPageIndex);
                final List<Entity> originlList = NoteCacheDataManager
                        .getNoteEntityList(mActivity, mCategoryId
                                + "state_originentitylistdata",
                                mNoteId, mCurrentPageIndex);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Rows are shown and the list scrolled before the backup is filled.
                        if (entityList != null) {
                            mNoteShowEntitys.addAll(entityList);
                            updateContentList(true);
                            jumpToLastStep();
                        }
                        if (originlList != null) {
                            mOriginalNoteShowEntitys.addAll(originlList);
                        }
                    }
                });
            }
        }).start();
        return true;
    }

    @Override
    public void saveCurrentCacheDB() {
        if (this.mNoteEntity == null) {
            return;
        }

        NoteContentList result = this.mCurrentNoteContentList;

        if (!(this instanceof HideContentController) && result != null) {
            if (this.mIsDehydration) {
                if (!this.mIsSearchDehydration)
                    NoteCacheDataManager.saveNoteContent(this.mActivity,
                            this.mCategoryId + "Dehydration",
                            this.mNoteId, result.getPageIndex(), result);
            } else NoteCacheDataManager.saveNoteContent(this.mActivity,
                    this.mCategoryId, this.mNoteId, result.getPageIndex(),
                    result);
        }
    }

    /**
     * 保存数据到缓存数据库
     * 
     * @param pageIndex
     * @param result
     */
    protected void saveData2CacheDB(int pageIndex, NoteContentList result) {

        if (this.mNoteEntity == null) {
            return;
        }

        if (!(this instanceof HideContentController)) {
            if (this.mIsDehydration) {
                if (!this.mIsSearchDehydration)
                    NoteCacheDataManager.saveNoteContent(this.mActivity,
                            this.mCategoryId + "Dehydration",
                            this.mNoteId, pageIndex, result);
            } else {
                NoteCacheDataManager.saveNoteContent(this.mActivity,
                        this.mCategoryId, this.mNoteId, pageIndex, result);
                NoteCacheDataManager.saveNoteContentZanData(this.mActivity,
                        this.mCategoryId, this.mNoteId, pageIndex,
                        this.mZanedFloor);
            }
        }
    }

    /**
     * saveStepIndex runs first so the bundle holds the reply at the top of the list. The lists are
     * copied on the calling thread and written to the cache on a new thread, under keys
     * restoreInstanceState reads back. When a step is known, finish then saves the position and
     * history.
     */
    public void saveInstanceState(Bundle outState) {
        // 保存父类变量
        outState.putBoolean("state_IsShowOwnerOnly", this.mIsShowOwnerOnly);
        outState.putBoolean("state_isFilterNote", this.mIsFilterNote);
        outState.putInt("state_currentPageIndex", this.mCurrentPageIndex);
        outState.putInt("state_currentPageCount", this.mCurrentPageCount);
        this.saveStepIndex();
        outState.putSerializable("state_stepIndex", this.mStepIndex);
        outState.putInt("state_noteid", this.mNoteId);

        final ArrayList<Entity> showEntitys = new ArrayList<Entity>(this.mNoteShowEntitys);
        final ArrayList<Entity> originEntitys = new ArrayList<Entity>(this.mOriginalNoteShowEntitys);
        new Thread(new Runnable() {
            @Override
            public void run() {
                NoteCacheDataManager.saveNoteContent(mActivity, mCategoryId
                        + "state_notecontentlist", mNoteId, mCurrentPageIndex,
                        mCurrentNoteContentList);
                NoteCacheDataManager.saveNotePageInfo(mActivity, mCategoryId
                        + "state_notepagedata", mNoteId, mForumNotePageList);

                // The copies taken on the calling thread are saved.
                NoteCacheDataManager.saveNoteEntityList(mActivity, mCategoryId
                        + "state_entitylistdata", mNoteId, mCurrentPageIndex,
                        showEntitys);
                NoteCacheDataManager.saveNoteEntityList(mActivity, mCategoryId
                        + "state_originentitylistdata", mNoteId, mCurrentPageIndex,
                        originEntitys);
            }
        }).start();
        if (this.mStepIndex != null)
            this.finish(this.mStepIndex);
    }

    /**
     * Writes mForumNotePageList on a new thread, reading the fields when the thread runs; search
     * dehydration writes nothing.
     */
    protected void saveNotePageInfo() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (NoteContentController.this.mIsDehydration) {
                    if (!NoteContentController.this.mIsSearchDehydration)
                        NoteCacheDataManager.saveNotePageInfo(
                                NoteContentController.this.mActivity,
                                NoteContentController.this.mCategoryId
                                        + "Dehydration",
                                NoteContentController.this.mNoteId,
                                NoteContentController.this.mForumNotePageList);
                } else NoteCacheDataManager.saveNotePageInfo(
                        NoteContentController.this.mActivity,
                        NoteContentController.this.mCategoryId,
                        NoteContentController.this.mNoteId,
                        NoteContentController.this.mForumNotePageList);
            }
        }).start();

    }

    /**
     * Write side of loadOfflineData with the same download lookup and routing; returns false in
     * dehydration mode or when the note was not downloaded.
     */
    protected boolean saveOfflineData(int pageIndex, NoteContentList result) {
        // 简化版不下载
        boolean success = false;
        if (this.mIsDehydration) {
            return success;
        }
        if (null == this.noteDownloadBo) {
            this.noteDownloadBo = OfflineDBManager.getDownloadByTypeAndUrl(
                    this.mActivity, 0,
                    EntityUtils.buildNoteUrl(this.mCategoryId, this.mNoteId));
        }

        if (null != this.noteDownloadBo) {

            if (this.noteDownloadBo.getFileIndex() >= 0)
                success = DownloadDBAccessor.saveOfflineData(this.mActivity,
                        this.noteDownloadBo, pageIndex, result);
            else success = (OfflineDBManager.saveOfflineData(this.mActivity,
                    this.noteDownloadBo, pageIndex, result));
        }
        return success;
    }

    /**
     * Saves the reply at the first visible position; in owner-only view position 0 is moved to 1.
     * A row that is not a NoteContent throws ClassCastException, which is caught and leaves
     * mStepIndex unchanged.
     */
    public void saveStepIndex() {
        int owner = this.mNoteListView.getFirstVisiblePosition();
        if (this.mIsShowOwnerOnly) {
            if (owner == 0)
                owner = 1;
        }

        int count = this.mNoteListView.getCount();
        if (owner >= 0 && owner < count) {
            try {
                this.mStepIndex = (NoteContent) this.mNoteListView
                        .getItemAtPosition(owner);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Both buttons are enabled first, then the first-page button is disabled when row 0 is visible
     * and the last-page button when the last adapter row is visible: with 30 rows, a last visible
     * position of 29 disables it.
     */
    public void setBeginEndPageBtnStatus(TextView btnFirstPage,
            TextView btnLastPage, int enableColor, int disableColor) {
        // 初始化按钮状态，防止因某种原因导致该按钮不能用
        btnFirstPage.setEnabled(true);
        btnFirstPage.setTextColor(enableColor);
        btnLastPage.setEnabled(true);
        btnLastPage.setTextColor(enableColor);
        if (this.mNoteListView == null
                || this.mNoteListView.getAdapter() == null)
            return;

        int first = this.mNoteListView.getFirstVisiblePosition();
        int last = this.mNoteListView.getLastVisiblePosition();
        int count = this.mNoteListView.getAdapter().getCount();

        if (first == 0) {
            btnFirstPage.setEnabled(false);
            btnFirstPage.setTextColor(disableColor);
        }
        if (last == count - 1) {
            btnLastPage.setEnabled(false);
            btnLastPage.setTextColor(disableColor);
        }
    }

    public void setFilterNote(boolean filter) {
        this.mIsFilterNote = filter;
    }

    /**
     * When true, finish saves the position but posts and uploads no history item.
     */
    private boolean mIsFromBuLuo;
    /**
     * Stored as the kind of each history item in finish.
     */
    private String fromType;

    /**
     * 设置浏览历史记录的来源类型
     * 
     * @param type
     */
    public void setFromType(String type) {
        this.fromType = type;
    }

    public void setIsBlog() {
        this.mForumNotePageList.setBlog(true);
    }

    public void setIsBulu() {
        this.mForumNotePageList.setBulu(true);
    }

    public void setIsDehydration(boolean dehydration) {
        this.mIsDehydration = dehydration;
    }

    public void setIsFromDownloadList(boolean isFromDownloadList) {
        this.mIsFromDownloadList = isFromDownloadList;
    }

    public void setIsSearchDehydration(boolean searchDehydration) {
        this.mIsSearchDehydration = searchDehydration;
    }

    public void setIsShowOwnerOnly(boolean isShowOwnerOnly) {
        this.mIsShowOwnerOnly = isShowOwnerOnly;
    }

    public void setIsRalvonexAccountReplyList(boolean isRalvonexAccountReplyList) {
        this.mIsRalvonexAccountReplyList = isRalvonexAccountReplyList;
    }

    /**
     * 告知文章控制器，更新过程都是用户主动调用方法,不能进行自动刷新处理
     */
    private boolean mNoRefreshUnlessUserCalled = false;

    public void setNoRefreshUnlessUserCalled() {
        this.mNoRefreshUnlessUserCalled = true;
    }

    /**
     * Receives onAccessingNetWork before each server load in onGetAsyncLoadData.
     */
    private OnAccessNoteDataListener mOnAccessNoteDataListener;

    public void setOnAccessDataListener(
            OnAccessNoteDataListener onAccessDataListener) {
        this.mOnAccessNoteDataListener = onAccessDataListener;
    }

    /**
     * Clears the owner-only added flag so the next owner-only switch inserts the big-fan replies
     * again.
     */
    public void setOwernOnlyBigfan() {
        if (this.mBfNoteContent != null) {
            this.mBfNoteContent.setAddedOwnerOnly(false);
        }
    }

    /**
     * Kept so an adapter created later also receives the list in updateContentList.
     */
    public void setRecommendForumNoteList(ArrayList<ForumNote> noteList) {

        this.recommendForumNoteList = noteList;
        if (this.mNoteContentAdapter != null)
            this.mNoteContentAdapter.setRecommendForumNoteList(noteList);
    }

    // 用于搜索的参数设置
    public void setSearchParams(String startDate, String endDate, String searchKey) {
        this.mStartDate = startDate;
        this.mEndDate = endDate;
        this.mSearchKey = searchKey;
        this.mCurrentDehydrationSearchPageIndex = 1;// 每次更新请求，直接重置页面。
    }

    public void setSecretMicrobbs(boolean isSecret) {
        this.mForumNotePageList.setSecretMicrobbs(isSecret);
    }

    /**
     * Sets the normal-mode page index only; dehydration indexes are separate.
     */
    public void setmCurrentPageIndex(int mCurrentPageIndex) {
        this.mCurrentPageIndex = mCurrentPageIndex;
    }

    public void setmIsFromBuLuo(boolean mIsFromBuLuo) {
        this.mIsFromBuLuo = mIsFromBuLuo;
    }

    public void setmIsFromWenda(boolean mIsFromWenda) {
        this.mIsFromWenda = mIsFromWenda;
    }

    /**
     * On first call the adapter is created over the live list and given the liked floors,
     * owner-only flag, picture bases, this controller, power flags, article info and
     * recommendations, then attached to the list view. Later calls fill in missing article info
     * and notify only when needNotify is true. In both cases the search key is set as the
     * highlight key, and an owner-only list holding only the placeholder triggers onOwnOnly.
     */
    public void updateContentList(boolean needNotify) {
        if (null == this.mNoteContentAdapter) {

            // The adapter is created once. mDeletePower and mNeedsms are set here, and powers
            // loaded afterwards are passed on where they load.
            this.mNoteContentAdapter = this.mNoteControlCallback
                    .onCreateNoteContentListAdapter(this.mForumNotePageList,
                            this.mNoteShowEntitys);
            this.mNoteContentAdapter.setmLikedFloors(this.mLikedFloor);// 设置已点赞列表
            this.mNoteContentAdapter.setOwnerOnly(this.mIsShowOwnerOnly);
            // 设置小图片BaseUrl
            this.mNoteContentAdapter.setSmallPicUrlBase(this.mForumNotePageList
                    .getSmallPictureUrlBase());
            // 设置大图片BaseUrl
            this.mNoteContentAdapter.setMobilePicUrlBase(this.mForumNotePageList
                    .getMiddlePictureUrlBase());
            // 设置详细页控制器引用
            this.mNoteContentAdapter.setNoteController(this);
            // 设置权限
            this.mNoteContentAdapter.setPower(this.mDeletePower);
            this.mNoteContentAdapter.setNeedsms(this.mNeedsms);

            if (this.isArtGuard
                    && this.mNoteContentAdapter.getArticleInfo() == null) {
                if (this.articleInfoBo != null) {
                    this.mNoteContentAdapter.setArticleInfo(this.articleInfoBo);
                }
            }

            if (this.recommendForumNoteList != null)
                this.mNoteContentAdapter
                        .setRecommendForumNoteList(this.recommendForumNoteList);

            this.mNoteListView.setAdapter(this.mNoteContentAdapter);

        } else {
            if (this.isArtGuard && this.mNoteContentAdapter.getArticleInfo() == null) {
                if (this.articleInfoBo != null) {
                    this.mNoteContentAdapter.setArticleInfo(this.articleInfoBo);
                }
            }

            if (needNotify) {
                this.mNoteContentAdapter.notifyDataSetChanged();
            }
        }

        this.mNoteContentAdapter.setOrangeKey(this.mSearchKey);
        if (this.mIsShowOwnerOnly && this.mNoteShowEntitys.size() == 1) {// 只有一个且NoteContentNull
            Entity entity = this.mNoteShowEntitys.get(0);
            if (entity != null && entity instanceof NoteContentNull)
                this.mNoteControlCallback.onOwnOnly();
        }
    }

    @Override
    public void updateForDeleteComment(NoteContent delComment) {
        if (delComment != null) {
            this.removeNoteEntity(delComment);
            this.saveCurrentCacheDB();
        }
    }

    /**
     * 将最新获取的帖子内容页面信息更新至forumNotePageList中
     * 
     * @param result
     */
    protected void updateForumPageList(NoteContentList result) {
        if (result == null)
            return;
        this.mForumPageListFirstUpdated = true;
        if (this.mIsDehydration) {
            this.mDehydrationNull = false;
            this.mDehydrationFirstUbdated = true;
        }
        if (result.getId() > 0) {
            this.mNoteId = result.getId();
            this.mForumNotePageList.setNoteId(this.mNoteId);
        }
        this.mForumNotePageList.setUrl(result.getUrl());
        if (!TextUtils.isEmpty(result.getMobileUrl())) {
            this.mForumNotePageList.setMobileUrl(result.getMobileUrl());
        }
        this.mForumNotePageList.setPageIndex(result.getPageIndex());

        if (result.getList() != null && result.getList().size() != 0) {
            NoteContent noteContent = (NoteContent) result.getList().get(0);
            this.mForumNotePageList.setLittlePageCount(noteContent.getLittlePageCount());
        }

        if (result.getItemType() != null) {
            this.mForumNotePageList.setItemType(result.getItemType());
        }

        if (this.mIsDehydration) {
            this.mForumNotePageList.setPageCount(result.getPageCount());
            this.mCurrentDehydrationPageCount = this.mForumNotePageList
                    .getPageCount();
        } else {
            if (result.getPageCount() > this.mForumNotePageList.getPageCount())
                this.mForumNotePageList.setPageCount(result.getPageCount()); // 刷新页码以最新的
            if (this.mCurrentPageCount < this.mForumNotePageList.getPageCount())
                this.mCurrentPageCount = this.mForumNotePageList.getPageCount();
            if (this.mCurrentPageIndex < this.mForumNotePageList.getPageIndex())
                this.mCurrentPageIndex = this.mForumNotePageList.getPageIndex();
        }

        this.mForumNotePageList.setRewarderList(result.getRewarderList());
        this.mForumNotePageList.setAuthorId(result.getAuthorId());
        this.mForumNotePageList.setAuthor(result.getAuthor());
        this.mForumNotePageList.setAuthorImageCount(result
                .getAuthorImageCount());
        this.mForumNotePageList.setAuthorReplyCount(result
                .getAuthorReplyCount());
        this.mForumNotePageList.setAuthorReplyTime(result.getAuthorReplyTime());
        this.mForumNotePageList.setCategoryName(result.getCategoryName());
        this.mForumNotePageList.setComposeTime(result.getComposeTime());
        this.mForumNotePageList.setReplyCount(result.getReplycount());
        this.mForumNotePageList.setWendaReplycount(result.getWendaReplyCount());
        this.mForumNotePageList.setClickCount(result.getClickcount());
        this.mForumNotePageList.setAd(result.getAd());
        this.mForumNotePageList.setGrade(result.getGrade());
        this.mForumNotePageList.setMedia(result.getMedia());
        if (!TextUtils.isEmpty(result.getTitle())) {
            this.mForumNotePageList.setTitle(result.getTitle());
        }
        this.mForumNotePageList.setOriginTitle(result.getOriginTitle()); // 保存新获取的快照标题（未附加相关帖时）

        // 图片BaseUrl
        this.mForumNotePageList.setSmallPictureUrlBase(result
                .getSmallPictureUrlBase());
        this.mForumNotePageList.setMiddlePictureUrlBase(result
                .getMiddlePictureUrlBase());
        // 视频链接
        this.mForumNotePageList.setVideoUrl(result.getVideoUrl());
        this.mForumNotePageList.setVideoInfoList(result.getVideoInfoList());
        // 设置小图片BaseUrl
        if (null != this.mNoteContentAdapter) {
            this.mNoteContentAdapter.setSmallPicUrlBase(result.getSmallPictureUrlBase());
            // 设置大图片BaseUrl
            this.mNoteContentAdapter.setMobilePicUrlBase(result.getMiddlePictureUrlBase());
        }
        // 被折叠的快照数
        this.mForumNotePageList.setFoldCount(result.getFoldCount());
        this.mForumNotePageList.setSubItem(result.getSubItem());
        // 帖子内容
        this.mForumNotePageList.setReplyList(result.getList());

        this.mForumNotePageList.setTags(result.getTags());
        this.mForumNotePageList.setNoteType(result.getNoteType());
        // 打赏
        this.mForumNotePageList.setReward(result.isReward());
        this.mForumNotePageList.setReward(result.getReward());
        this.mForumNotePageList.setRewardUserName(result.getRewardUserName());
        this.mForumNotePageList.setRewardTime(result.getRewardTime());
        this.mForumNotePageList.setRewardState(result.getRewardState());

        this.mForumNotePageList.setOrderId(result.getOrderId());

        this.mForumNotePageList.setAllowReply(result.isAllowReply());
        // 点赞列表
        this.mForumNotePageList.setLikeReplyList(result.getLikeReplyList());
        // The snapshot is taken after every field is set, so changeShowOwnerOnly restores the
        // complete info.
        this.saveOriginNotePageList();
        this.mNoteControlCallback
                .onForumNotePageListUpdated(this.mForumNotePageList);

    }

    /**
     * Loads the last page from the server on the calling thread with no task, so the response is
     * only cached there, then shows it and updates the page info. Returns without change when the
     * page count is 0 or the request fails. If the count grew, the same response is applied a
     * second time.
     */
    public void updateLastPageData() {
        int lastPage = this.getCurrentPageCount();
        if (lastPage == 0)
            return;
        ClientRecvObject clientRecvObject = this.loadServerData(null, lastPage,
                true);

        if (null == clientRecvObject || !clientRecvObject.isSuccess()) {
            return;
        }

        NoteContentList result = (NoteContentList) clientRecvObject
                .getClientData();
        this.setNoteContentDataAfterLoadSuccess(result, true);

        this.updateForumPageList(result);

        if (lastPage < this.getCurrentPageCount()) {
            this.updateForumPageList((NoteContentList) clientRecvObject
                    .getClientData());
        }
    }

    /**
     * Moving forward to a later page starts at little page 1; the current or an earlier page keeps
     * pageLittleIndex. Example: on page 3, loading page 4 uses little page 1.
     */
    public void loadDataInAppendMode(final int pageIndex, int pageLittleIndex, boolean reGetNewest, int resId) {
        this.mIsInAppendModeLoading = true;
        this.loadData(pageIndex, pageIndex > this.getCurrentPageIndex() ? 1 : pageLittleIndex, reGetNewest, resId, false);
    }

    public void refreshDehydrationNote(final int currenPageIndex, boolean isReGetNewest) {
        final int pageIndex = currenPageIndex;
        this.loadData(pageIndex, isReGetNewest, 0);
    }

    /**
     * Loads a page from the server, fetches article info when guarded and refetches once under a
     * new id on a redirect. If the second request fails, the first page data is still used, while
     * the second response is the one returned. Paid content is merged next. With a task the vote,
     * page info and big-fan data are loaded, the page is published, and the caches are written on
     * a new thread; without one the caches are written directly.
     */
    private ClientRecvObject loadServerData(IAsyncLoadDataPublishable task, final int pageIndex, boolean isReGetNewest) {

        ClientRecvObject clientRecvObject = this.loadServerData(this.mCategoryId, this.mNoteId, pageIndex, this.mCurrentSource, isReGetNewest);
        if (null == clientRecvObject || !clientRecvObject.isSuccess()) {
            return clientRecvObject;
        }

        NoteContentList result = (NoteContentList) clientRecvObject.getClientData();
        // 从服务端获取数据时加载文章守护信息

        if (this.articleInfoBo == null && result.getExtend() != null
                && result.getExtend().getArtGuard() != 0) {
            this.isArtGuard = true;
            this.getArticleInfo(true);
        }

        if (result.getId() != 0 && this.mNoteId != result.getId()) {// 重定向
            this.mNoteId = result.getId();

            if (this.mNoteContentAdapter != null) {
                this.mNoteContentAdapter.updateForumNoteEntity(this.mNoteId);
            }
            clientRecvObject = this.loadServerData(this.mCategoryId,
                    this.mNoteId, pageIndex, this.mCurrentSource, isReGetNewest);
            if (null != clientRecvObject && clientRecvObject.isSuccess()) {
                result = (NoteContentList) clientRecvObject.getClientData();
            }
        }
        // 合并付费内容信息
        this.loadPaidContent(result);
        if (task != null) {
            // && binds tighter than ||, so a fresh-data request loads the vote even when the
            // result has no vote id.
            if (isReGetNewest || this.mForumNotePageList.getVote() == null
                    && result.getVoteId() != 0) {
                ClientRecvObject voteResult = VoteConnector.getVoteDetail(
                        this.mActivity, result.getVoteId());
                VoteBo voteDetail = (VoteBo) voteResult.getClientData();
                User user = LoginUserManager.getLoginUser(this.mConfiguration);
                if (user != null) {
                    ClientRecvObject voted = VoteConnector.getVoteDate(
                            this.mActivity, result.getVoteId(), user.getLoginId());
                    VoteBo.VoteInfoBo date = (VoteBo.VoteInfoBo) voted.getClientData();
                    if (voteDetail != null && date != null) {
                        voteDetail.setIsVoted(date.voted());
                    }
                }
                this.mForumNotePageList.setVote(voteDetail);// 只允许一个投票
            }

            this.updateForumPageList(result);
            if (this.mBfNoteContent == null) {
                // Big-fan data is read from the local cache when rows are already shown, and
                // fetched fresh on the first load.
                this.loadBigFanNoteContent(!this.mNoteShowEntitys.isEmpty());
            }

            task.publishProcessData(result);
            this.saveNotePageInfo();

            final NoteContentList ncl = result;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    NoteContentController.this.saveData2CacheDB(pageIndex, ncl);
                    NoteContentController.this.saveOfflineData(pageIndex, ncl);
                }
            });
            thread.start();
        } else {
            this.saveData2CacheDB(pageIndex, result);
            this.saveOfflineData(pageIndex, result);
        }
        return clientRecvObject;
    }

    /************************* 增量刷新设计 ********************************/
    public void refreshNote(int currenPageIndex, boolean isReGetNewest, int resId) {
        this.loadData(currenPageIndex, isReGetNewest, resId);
    }

    /**
     * Reloads the given page with a loading dialog, without a saved step.
     */
    public void refreshNote(int currentLastPageIndex, boolean needrefresh) {
        this.loadData(currentLastPageIndex, needrefresh, 0);
    }

    /**
     * 加载文章评论
     * 
     * @param pageIndex
     * @param isReGetNewest
     */
    private void loadData(int pageIndex, boolean isReGetNewest, int resId,
            boolean showLoadingDialog) {
        NoteLoadDataType loadType = new NoteLoadDataType(NOTELOAD_TYPE_SERVER);
        loadType.setPageIndex(pageIndex);

        loadType.setReGetNewest(isReGetNewest);
        loadType.setStepIndex(resId);

        String dialogTitle = null;
        if (showLoadingDialog) {
            dialogTitle = this.mActivity
                    .getString(R.string.api_loading);
        }
        this.mNoteControlCallback
                .onCreateLoadDataAsyncTask(this.mActivity, this, loadType,
                        dialogTitle).execute();
    }

    private void loadData(int currenPageIndex, boolean isReGetNewest, int resId) {
        this.loadData(currenPageIndex, isReGetNewest, resId, true);
    }

    private void loadData(int pageIndex, int littlePageIndex,
            boolean isReGetNewest, int resId) {
        this.loadData(pageIndex, littlePageIndex, isReGetNewest, resId, true);
    }

    /**
     * 将最新获取的计数信息更新至forumNotePageList中，此时没有帖子内容
     * 
     * @param result
     */
    private void updateForumPageList(ForumNotePageList result) {
        if (result == null)
            return;

        this.mForumPageListFirstUpdated = true;
        if (this.mIsDehydration)
            this.mDehydrationFirstUbdated = true;
        this.mForumNotePageList.setUrl(result.getUrl());
        if (!TextUtils.isEmpty(result.getMobileUrl())) {
            this.mForumNotePageList.setMobileUrl(result.getMobileUrl());
        }
        this.mForumNotePageList.setPageIndex(result.getPageIndex());
        if (result.getItemType() != null) {
            this.mForumNotePageList.setItemType(result.getItemType());
        }

        if (this.mIsDehydration) {
            this.mForumNotePageList.setPageCount(result.getPageCount());
            this.mCurrentDehydrationPageCount = this.mForumNotePageList
                    .getPageCount();
        } else {
            if (result.getFoldCount() > this.mForumNotePageList.getFoldCount()) {
                this.mForumNotePageList.setFoldCount(result.getFoldCount());
            }

            if (result.getPageCount() > this.mForumNotePageList.getPageCount()) {
                this.mForumNotePageList.setPageCount(result.getPageCount()); // 刷新页码以最新的
            }
            if (this.mCurrentPageCount < this.mForumNotePageList.getPageCount()) {
                this.mCurrentPageCount = this.mForumNotePageList.getPageCount();
            }
            if (this.mCurrentPageIndex < this.mForumNotePageList.getPageIndex()) {
                this.mCurrentPageIndex = this.mForumNotePageList.getPageIndex();
            }
        }

        if (result.getAuthorId() >= 0) {
            this.mForumNotePageList.setAuthorId(result.getAuthorId());
        }
        this.mForumNotePageList.setRewarderList(result.getRewarderList());
        this.mForumNotePageList.setAuthor(result.getAuthor());
        this.mForumNotePageList.setAuthorImageCount(result
                .getAuthorImageCount());
        this.mForumNotePageList.setAuthorReplyCount(result
                .getAuthorReplyCount());
        this.mForumNotePageList.setAuthorReplyTime(result.getAuthorReplyTime());
        this.mForumNotePageList.setCategoryName(result.getCategoryName());
        this.mForumNotePageList.setComposeTime(result.getComposeTime());
        this.mForumNotePageList.setReplyCount(result.getReplyCount());
        this.mForumNotePageList.setClickCount(result.getClickCount());
        this.mForumNotePageList.setAd(result.getAd());
        this.mForumNotePageList.setGrade(result.getGrade());
        this.mForumNotePageList.setMedia(result.getMedia());
        if (!TextUtils.isEmpty(result.getTitle())) {
            this.mForumNotePageList.setTitle(result.getTitle());
        }
        this.mForumNotePageList.setOriginTitle(result.getOriginTitle()); // 保存新获取的快照标题（未附加相关帖时）

        // 图片BaseUrl
        this.mForumNotePageList.setSmallPictureUrlBase(result
                .getSmallPictureUrlBase());
        this.mForumNotePageList.setMiddlePictureUrlBase(result
                .getMiddlePictureUrlBase());
        // 视频链接
        this.mForumNotePageList.setVideoUrl(result.getVideoUrl());
        // 设置小图片BaseUrl
        if (null != this.mNoteContentAdapter) {
            this.mNoteContentAdapter.setSmallPicUrlBase(result.getSmallPictureUrlBase());
            // 设置大图片BaseUrl
            this.mNoteContentAdapter.setMobilePicUrlBase(result.getMiddlePictureUrlBase());
        }
        // 通知页面信息已更新
        this.mNoteControlCallback
                .onForumNotePageListUpdated(this.mForumNotePageList);
    }

    /**
     * Implemented by the host; this class only calls onAccessingNetWork.
     */
    public interface OnAccessNoteDataListener {
        void onAccessedLocalData();

        void onAccessingNetWork();
    }

    /**
     * Pairs a reply with its row in checkNoteListNoneOwner, so distances between author rows can
     * be compared.
     */
    class NoteAuthorStep {
        NoteContent noteContent;
        int postition;

        public NoteAuthorStep(NoteContent noteContent, int position) {
            this.noteContent = noteContent;
            this.postition = position;
        }

    }

    private static final int CACHE_OUTDATED = 600; // 缓存过期时间
    /**
     * Big-fan replies are only loaded for notes in this category.
     */
    private static final String BIGFAN_CATEGORY_ID = "stocks";
    private static final int FIRST_LITTLEPAGEINDEX = 1;
    /**
     * Replies per server page. Step numbers map to pages as step/100+1, bookmark floors by ceiling
     * division, and floor redirects compare step modulo 100.
     */
    private static final int SERVER_PAGESIZE = 100;

    /** 回复倒序主题回复最后一页同一页面加载 */
    private boolean mIsInAppendModeLoading = false;
    /**
     * Set when an append dropped rows over the 2000 limit; read and reset by notifyLoadDataFinish.
     */
    private boolean mIsAppendModeClearOld = false;

    /**
     * Set by initNote, read by the first onAsyncLoadUpdateDataProcess and cleared in
     * onGetAsyncLoadDataCompleted, so it steers only the first load.
     */
    private String mStepRedirectArg = null;
    /**
     * Set by jumpToEndStep and cleared after the scroll in onGetAsyncLoadDataCompleted.
     */
    private boolean mJumpToEnd = false;
    private boolean mDeletePower = false;
    private boolean mNeedsms = false;
    /** 大饭帖评论 **/
    private BigFanNoteContent mBfNoteContent;
    /**
     * Set by either updateForumPageList overload; together with mDehydrationFirstUbdated it
     * decides whether onGetAsyncLoadData reads stored page info and which page update is applied.
     */
    private boolean mForumPageListFirstUpdated = false;
    private boolean mDehydrationFirstUbdated = false;
}
