/*
 * Feeds a ListView from one mutable list of Entity objects that holds search, login, refresh, ad,
 * live, activity, article and plain note rows. It maps each entity's class, and for ForumNote its
 * activity or article flag, to a view type and a recycled row view. The list passed in is the one
 * the adapter edits: the insert and remove helpers add or drop rows in place. Some helpers then
 * call notifyDataSetChanged, while the remove helpers and insertRefreshButton leave that to the
 * caller. The overridden notifyDataSetChanged re-places the second ad before the ListView redraws,
 * so any change that notifies also moves those ad rows. An ad row's close button feeds back into
 * deleteAd.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.IsLogintemBo;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.bo.RefreshItemBo;
import cn.ralvonex.light.bo.SearchItemBo;
import cn.ralvonex.light.cyadvertisement.CyAdBaseView;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementManager;
import cn.ralvonex.light.cyadvertisement.RalvonexListCyAdView;
import cn.ralvonex.light.util.OnClickUserExtListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.BaseConverView;
import cn.ralvonex.light.view.PreferLoginView;
import cn.ralvonex.light.view.PreferRefreshView;
import cn.ralvonex.light.view.RecommandActivityListItemView;
import cn.ralvonex.light.view.RecommandListLiveItemView;
import cn.ralvonex.light.view.RecommendListItemView;
import cn.ralvonex.light.view.SearchItemView;
import cn.ralvonex.log.Log;
import cn.ralvonex.util.ContextUtils;

import io.reactivex.annotations.NonNull;

import java.util.List;

/**
 * 推荐话题列表的适配器
 *    1、搜索栏
 *    2、广告栏
 *    3、推荐列表（话题列表、活动列表）
 *    4、热文活动
 *    5、添加登陆按钮
 *    6、刷新推荐按钮
 */
public class RecommendListAdapter extends BaseAdapter {

    /**
     * Row view types returned by getItemViewType; each must stay below NOTE_TYPE_MAX, and no
     * constant uses the value 6.
     */
    private static final int TYPE_SEARCH_ITEM = 0;
    private static final int TYPE_NOTE_LIST_ITEM = 1;
    private static final int TYPE_CYADVERTISEMENT = 2;
    private static final int TYPE_SELECT_ITEM = 3;
    private static final int TYPE_NOTE_LIST_ISLOGIN = 4;
    private static final int TYPE_NOTE_RECOMMEND = 5;  //活动帖
    private static final int TYPE_NOTE_LIST_ITEM_LIVE = 7;
    private static final int TYPE_NOTE_LIST_ITEM_ARTICLE = 8; //精彩热文
    /**
     * One past the largest type, so getViewTypeCount covers 0 to 8 even though 6 never occurs.
     */
    private static final int NOTE_TYPE_MAX = TYPE_NOTE_LIST_ITEM_ARTICLE + 1;



    /**
     * The caller's list, not a copy: every insert and remove below changes that same list object.
     */
    private List<Entity> mDataList;
    private final Context mContext;
    private final ConfigurationEx configuration;

    /**
     * Second ad that notifyDataSetChanged places into the feed; list entries are matched against
     * it by identity (==), not by equals.
     */
    private CYAdvertisement mSecondCyAdvertisement;
    /**
     * Read only by insertRefreshButton: isHasAv adds one extra row to the offset and isHasStick
     * one more.
     */
    private boolean isHasAv;
    private boolean isHasStick;
    /**
     * Index where insertRefreshButton last computed the refresh row; removeRefreshButton(true)
     * resets it to 0.
     */
    private int off;


    public RecommendListAdapter(@NonNull Context context,
                                @NonNull List<Entity> data, @NonNull ConfigurationEx configuration) {
        this.mDataList = data;
        this.mContext = context;
        this.configuration = configuration;
    }

    public List<Entity> getData() {
        return mDataList;
    }

    /**
     * Swaps the list without notifying; call notifyDataSetChanged afterwards so the second ad is
     * placed into the new list and the ListView redraws.
     */
    public void setData(List<Entity> data) {
        this.mDataList = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return null == mDataList ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // 返回需要被重用的view 的数量（除了footer view）
        return NOTE_TYPE_MAX;
    }

    /**
     * Checks the runtime class in this order; a ForumNote flagged as activity wins over article,
     * and a plain ForumNote or any other Entity falls back to TYPE_NOTE_LIST_ITEM. Example: a
     * ForumNote whose isActivity() is true gives 5.
     */
    @Override
    public int getItemViewType(int position) {
        int type = TYPE_NOTE_LIST_ITEM;//默认的item view
        Entity note = mDataList.get(position);
        if (note instanceof SearchItemBo) {
            type = TYPE_SEARCH_ITEM;
        } else if (note instanceof CYAdvertisement) {
            type = TYPE_CYADVERTISEMENT;
        } else if (note instanceof RefreshItemBo) {
            type = TYPE_SELECT_ITEM;
        } else if (note instanceof IsLogintemBo) {
            type = TYPE_NOTE_LIST_ISLOGIN;
        } else if (note instanceof LiveRoomBo) {
            type = TYPE_NOTE_LIST_ITEM_LIVE;
        } else if (note instanceof ForumNote){
            ForumNote forumNote = (ForumNote) note;

            if(forumNote.isActivity()){
                type = TYPE_NOTE_RECOMMEND;
            }else if(forumNote.isArticle()){
                type = TYPE_NOTE_LIST_ITEM_ARTICLE;
            }
        }
        return type;

    }

    @Override
    public long getItemId(int position) {
        // Row position doubles as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    /**
     * Each branch reuses convertView only when its tag is the row class for that type, because
     * every created row stores itself as its own tag; otherwise a new view is built. The ad branch
     * binds and returns on its own, and every other branch falls through to the shared bindView at
     * the end.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Entity entity = (Entity) getItem(position);
        int type = getItemViewType(position);
        Log.d("RecommendListAdapter", type + "");
        BaseConverView converView;
        switch (type) {
            case TYPE_SEARCH_ITEM:
                converView = (convertView != null && convertView.getTag() != null && (convertView.getTag() instanceof SearchItemView)) ?
                        (BaseConverView) convertView.getTag() : new SearchItemView(mContext, configuration);//创建convertView

                converView.setTag(converView);
                convertView = converView;
                break;
            case TYPE_NOTE_LIST_ISLOGIN:
                converView = (convertView != null && convertView.getTag() != null && (convertView.getTag() instanceof PreferLoginView)) ?
                        (BaseConverView) convertView.getTag() : new PreferLoginView(mContext, configuration);
                converView.setTag(converView);
                convertView = converView;
                break;
            case TYPE_CYADVERTISEMENT:
                //取出传过来的缓存convertView
                if (convertView != null && convertView.getTag() != null && (convertView.getTag() instanceof RalvonexListCyAdView)) {
                    //重新设置数据
                    converView = (BaseConverView) convertView.getTag();
                    // The close listener reads the row position and the ad from these tags, so a
                    // reused ad view must get the current ones before it can be clicked.
                    converView.findViewById(R.id.ad_close_layout).setTag(position);
                    converView.findViewById(R.id.ad_close_layout).setTag(R.id.ad_close_layout, entity);
                } else {
                    //重新生成convertView
                    converView = new RalvonexListCyAdView(mContext);
                    Log.d("NoteContentActivity_1", "getView@RecommendListAdapter: " + position);
                    final View closeBtn = converView.findViewById(R.id.ad_close_layout);
                    // Position and entity are stored on the button so the one listener set below
                    // reads them at click time, instead of keeping the values from this call.
                    closeBtn.setTag(position);
                    closeBtn.setTag(R.id.ad_close_layout, entity);
                    closeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position passed is the one from when this row was last bound.
                            deleteAd((Integer) v.getTag(), (CYAdvertisement) v.getTag(R.id.ad_close_layout));
                        }
                    });

                    ((RalvonexListCyAdView)converView).setIsShowTopDivider(true);
                    // The bottom divider is hidden once at creation; only its background is set
                    // again on each bind.
                    converView.findViewById(R.id.note_ad_bottom_divider).setVisibility(View.GONE);
                    // 将顶部分割线缩短
                    final View topDivider = converView.findViewById(R.id.note_ad_top_divider);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topDivider.getLayoutParams();
                    // Shortened divider: 6 dp tall with no margins.
                    lp.height = ContextUtils.dip2px(mContext, 6);
                    lp.setMargins(0, 0, 0, 0);
                    topDivider.setLayoutParams(lp);
                    // 将title下移
                    final TextView title = ((RalvonexListCyAdView) converView).getAdTitle();
                    LinearLayout.LayoutParams titleLp = (LinearLayout.LayoutParams) title.getLayoutParams();
                    titleLp.setMargins(ContextUtils.dip2px(mContext, 12), ContextUtils.dip2px(mContext, 13), 0, 0);
                    title.setLayoutParams(titleLp);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
                    // 调整bottom_layout
                    final RelativeLayout bottomLayout = (RelativeLayout) converView.findViewById(R.id.bottom_layout);
                    LinearLayout.LayoutParams bottomLp = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
                    bottomLp.setMargins(0, ContextUtils.dip2px(mContext, 13), 0, ContextUtils.dip2px(mContext, 12));
                    bottomLayout.setLayoutParams(bottomLp);

                    converView.setTag(converView);
                    convertView = converView;
                }
                // Ad rows are bound here and returned directly, so the shared bindView at the end
                // does not run a second time for them.
                converView.bindView(entity, position);
                ((CyAdBaseView)converView).setAdAuthorColor(mContext.getResources().getColor(R.color.color_aaaaaa));
                // Author colour, row background and divider background are set on every bind, new
                // or reused, so a recycled ad row takes the current style.
                converView.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
                converView.findViewById(R.id.note_ad_bottom_divider).setBackgroundResource(StyleUtils.getSectionLine(mContext));
                return convertView;
            case TYPE_SELECT_ITEM:
                converView = (convertView != null && convertView.getTag() != null && (convertView.getTag() instanceof PreferRefreshView)) ?
                        (BaseConverView) convertView.getTag() : new PreferRefreshView(mContext, configuration);//创建convertView
                converView.setTag(converView);
                convertView = converView;
                break;
            case TYPE_NOTE_RECOMMEND:
                converView = (convertView != null && convertView.getTag() != null && (convertView.getTag() instanceof RecommandActivityListItemView)) ?
                        (BaseConverView) convertView.getTag() : new RecommandActivityListItemView(mContext);//创建convertView
                converView.setTag(converView);
                convertView = converView;
                break;
            case TYPE_NOTE_LIST_ITEM_LIVE:
                if (convertView != null && convertView.getTag() != null && (convertView.getTag() instanceof RecommandListLiveItemView)) {
                    converView = (BaseConverView) convertView.getTag();
                } else {
                    // The live room object and the click listener are attached only when the view
                    // is created; the Activity cast needs mContext to be an Activity.
                    converView = new RecommandListLiveItemView(mContext);//创建convertView
                    ((RecommandListLiveItemView) converView).setLiveRoomBo((LiveRoomBo)entity);
                    ((RecommandListLiveItemView) converView).setOnClickUserListener(new OnClickUserExtListener((Activity) mContext,"microbbs_recommand"));
                    converView.setTag(converView);
                    convertView = converView;
                }
                break;

            //热文item
            case TYPE_NOTE_LIST_ITEM_ARTICLE:
                // Article rows use the same view class as live rows, but get setForumNote instead
                // of setLiveRoomBo when created.
                if (convertView != null && convertView.getTag() != null && (convertView.getTag() instanceof RecommandListLiveItemView)) {
                    converView = (BaseConverView) convertView.getTag();
                } else {
                    converView = new RecommandListLiveItemView(mContext);//创建convertView
                    ((RecommandListLiveItemView) converView).setForumNote((ForumNote) entity);
                    ((RecommandListLiveItemView) converView).setOnClickUserListener(new OnClickUserExtListener((Activity) mContext,"microbbs_recommand"));
                    converView.setTag(converView);
                    convertView = converView;
                }
                break;

            case TYPE_NOTE_LIST_ITEM:
            default:
                if (convertView != null && convertView.getTag() != null && (convertView.getTag() instanceof RecommendListItemView)) {
                    converView = (BaseConverView) convertView.getTag();
                } else {
                    converView = new RecommendListItemView(mContext);//创建convertView
                    ((RecommendListItemView) converView).setOnClickUserListener(new OnClickUserExtListener((Activity) mContext,"microbbs_recommand"));
                    converView.setTag(converView);
                    convertView = converView;
                }
                break;
        }
        // Shared bind for every branch except ads.
        converView.bindView(entity, position);
        return convertView;
    }

    /**
     * The same instance returns early with no refresh. Otherwise the old ad's copies are removed
     * here, because notifyDataSetChanged only strips copies of the ad held in the field at the
     * time; that call then places the new ad, or none when null is passed.
     */
    public void setSecondCyAdvertisement(CYAdvertisement secondCyAdvertisement) {

        if (mSecondCyAdvertisement == secondCyAdvertisement) {
            return;
        }

        if (null != mSecondCyAdvertisement) {
            int size = mDataList.size();
            // Walks backwards so each removal does not shift the indexes still to be checked.
            for (int i = size - 1; i >= 0; --i) {
                if (mDataList.get(i) == mSecondCyAdvertisement) {
                    mDataList.remove(i);
                }
            }
        }

        mSecondCyAdvertisement = secondCyAdvertisement;
        notifyDataSetChanged();
    }

    /**
     * Every refresh first drops all copies of the second ad and then reinserts them, so repeated
     * calls never stack duplicates. Ads go in only when more than five rows remain and
     * shouldShowAd accepts this ad's id.
     */
    @Override
    public void notifyDataSetChanged() {

        if (null != mSecondCyAdvertisement) {
            int size = mDataList.size();
            for (int i = size - 1; i >= 0; --i) {
                if (mDataList.get(i) == mSecondCyAdvertisement) {
                    mDataList.remove(i);
                }
            }

            if (mDataList.size() > 5 && CyAdvertisementManager.shouldShowAd(mContext, configuration, mSecondCyAdvertisement.getId())) {
                // The first copy becomes the fifth row.
                mDataList.add(4, mSecondCyAdvertisement);
                // 从第10项起按非广告楼层计数，在指定楼层再次插入广告
                for (int i = 10, floorCount = 1; i < mDataList.size(); ++i) {
                    if (mDataList.get(i) instanceof CYAdvertisement) {
                        continue;
                    }

                    // floorCount starts at 1 and rises before the test, so the third non-ad row
                    // from index 10 on reaches 4 and gets an ad in front of it. Example: rows 10,
                    // 11 and 12 count 2, 3 and 4, so the ad goes in at 12. Further copies go in at
                    // counts 14, 24, 34 and so on. The bound reads the live size, and the row
                    // pushed down by an insert is met again on the next pass and counted once
                    // more.
                    ++floorCount;
                    if ((floorCount == 4) || (floorCount > 11 && floorCount % 10 == 4)) {
                        mDataList.add(i, mSecondCyAdvertisement);
                    }
                }
            }
        }

        // The ListView is told to redraw only after placement is done.
        super.notifyDataSetChanged();
    }

    /**
     * Positions at or past the end are ignored. Otherwise the row at that index is removed, the
     * close time and a stat event are recorded for the ad's id, and the refresh re-runs second-ad
     * placement, where shouldShowAd decides whether copies come back. cyAdvertisement must be
     * non-null.
     */
    private void deleteAd(int position, CYAdvertisement cyAdvertisement) {
        if (null == mDataList || position >= mDataList.size()) {
            return;
        }
        final int id = cyAdvertisement.getId();
        Log.d("NoteContentActivity_1", "deleteAd@RecommendListAdapter: " + position + '/' + id);
        mDataList.remove(position);
        CyAdvertisementManager.setCyAdCloseTime(configuration, id);
        CyAdvertisementManager.statEvent(mContext, id);
        notifyDataSetChanged();
    }

    /**
     * Appends a login row unless the list is empty or already ends with one; notifies either way.
     */
    public void insertIsLoginButton(){
        IsLogintemBo  isLogintemBo=new IsLogintemBo();
        if(!mDataList.isEmpty()&& mDataList.size()>0 && !(mDataList.get(mDataList.size()-1) instanceof IsLogintemBo)){
            mDataList.add(mDataList.size(),isLogintemBo);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only the first login row found and does not notify.
     */
    public void removeLoginButton(){

        for (int i=0;i<mDataList.size();i++){
            if(mDataList.get(i) instanceof IsLogintemBo){
                mDataList.remove(i);
                break;
            }
        }
    }

    /**
     * Prepends a login row unless the list is empty or already starts with one; notifies only when
     * it inserted.
     */
    public void insertTopIsLoginButton(){
        IsLogintemBo  isLogintemBo=new IsLogintemBo();

        if(!mDataList.isEmpty()&& mDataList.size()>0 && !(mDataList.get(0) instanceof IsLogintemBo)){
            mDataList.add(0,isLogintemBo);
            notifyDataSetChanged();
        }
    }

    /**
     * Turns the caller's off into a row index. 1 or 2 become off + 1. Larger values add one, or
     * two when isHasAv, plus one more when isHasStick. Example: off 5 with both flags set gives 5
     * + 2 + 1 = 8. The row is inserted only when the list has more rows than that index, never
     * appended, and nothing is notified. An empty list or an off of 0 or less leaves both the list
     * and the stored off unchanged.
     */
    public  void insertRefreshButton(int off){
        RefreshItemBo bo = new RefreshItemBo();
        if (!mDataList.isEmpty() && off > 0) {
            if (off == 1 || off == 2) {
                this.off = off + 1;
            } else {
                if (isHasAv) {
                    this.off = off + 2;
                } else {
                    this.off = off + 1;
                }

                if (isHasStick) {
                    this.off = this.off + 1;
                }
            }

            if (mDataList.size() > this.off) {
                this.mDataList.add(this.off, bo);
            }
        }

    }


    /**
     * isHasTitle true also resets the stored offset to 0; RefreshItemBo rows are removed without
     * notifying.
     */
    public  void removeRefreshButton(boolean isHasTitle){
        if (isHasTitle){
            off = 0;
        }
        if (mDataList.size() > 0) {
            for (int i = 0; i < mDataList.size(); i++) {
                if (mDataList.get(i) instanceof RefreshItemBo) {
                    mDataList.remove(i);
                }
            }
        }
    }

    /**
     * Has no body; calling it changes nothing.
     */
    public void insertSearchButton(boolean isHasTitle) {  }

    //去除搜索项及无标题的帖子
    public void removeSearchButton() {
        // Search rows are removed only when the list has more than two entries; the null-title
        // ForumNote pass below runs regardless. Neither pass notifies.
        if (mDataList != null && mDataList.size() > 2) {
            for (int i = 0; i < mDataList.size(); i++) {
                if (mDataList.get(i) instanceof SearchItemBo) {
                    mDataList.remove(i);
                }
            }
        }

        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i) instanceof ForumNote) {
              ForumNote forumNote= (ForumNote) mDataList.get(i);
              if(forumNote.getTitle()==null){
                  mDataList.remove(i);
              }
            }
        }

    }

    //广告位处理
    public void insertAd(CYAdvertisement cyAdvertisement, int position) {
        // An existing CYAdvertisement at the slot is replaced rather than pushed down. position ==
        // size appends, and any larger position adds nothing but still notifies.
        if (mDataList.size() > position) {
            if (mDataList.get(position) instanceof CYAdvertisement){
                mDataList.remove(position);
            }
            mDataList.add(position, cyAdvertisement);
        }

        // True only when position equalled the size on entry, since the branch above always leaves
        // the size greater than position.
        if (mDataList.size() == position) {
            mDataList.add(cyAdvertisement);
        }
        notifyDataSetChanged();
    }

    //添加推荐位
    public void insertRecommend(Entity entity,int position){
        // Like insertAd but never replaces. A position inside the list pushes rows down, a
        // position equal to the size appends, and a larger one adds nothing yet still notifies. A
        // null list does nothing at all.
        if(mDataList!=null){
            if (mDataList.size() > position) {
                this.mDataList.add(position, entity);
            }

            if (mDataList.size() == position) {
                this.mDataList.add(entity);
            }
            notifyDataSetChanged();

        }
    }



}
