/*
 * Backs a ListView of mixed entities from a list shared with its creator: getItemViewType maps
 * each entity's class, and for forum notes its activity or article flag, to a row type, and
 * getView builds or reuses the matching row view and binds the entity to it. The insert and remove
 * methods edit that shared list in place, and several of them end in notifyDataSetChanged. That
 * override strips every copy of the second ad and lays it out again at fixed slots before the list
 * view redraws, so any change that goes through it also re-places that ad.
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

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.ad.cy.CYAdvertisement;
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
import cn.ralvonex.light.view.RecommendListItemView;
import cn.ralvonex.light.view.RecommandListLiveItemView;
import cn.ralvonex.light.view.SearchItemView;
import cn.ralvonex.util.ContextUtils;

import java.util.List;

/**
 * 推荐帖子列表Adapter
 */
public class RecommandListAdapter extends BaseAdapter {
    private static final int TYPE_SEARCH_ITEM = 0;
    private static final int TYPE_NOTE_LIST_ITEM = 1;
    private static final int TYPE_NOTE_LIST_ITEM_LIVE = 7;
    private static final int TYPE_NOTE_LIST_ITEM_ARTICLE = 8;
    private static final int TYPE_CYADVERTISEMENT = 2;
    private static final int TYPE_SELECT_ITEM = 3;
    private static final int TYPE_NOTE_LIST_ISLOGIN = 4;
    private static final int TYPE_NOTE_RECOMMEND = 5;
    private static final int NOTE_TYPE_MAX = 9;
    /**
     * The list passed to the constructor, not a copy, so every insert and remove here also changes
     * the caller's list.
     */
    private final List<Entity> list;
    /**
     * Index where the last refresh row was aimed, set by insertRefreshButton and reset to 0 by
     * removeRefreshButton(true).
     */
    private int off;
    private boolean isHasStick;// 增加对置顶是否存在的判断
    /**
     * When true, insertRefreshButton shifts the refresh row one slot further down for positions
     * above 2.
     */
    private boolean isHasAv;
    private Context mContext;
    private ConfigurationEx configuration;
    /**
     * One ad instance that notifyDataSetChanged may insert at several indexes; its copies are
     * found and removed by reference equality.
     */
    private CYAdvertisement mSecondCyAdvertisement;

    public RecommandListAdapter(Context context, List<Entity> noteList, ConfigurationEx mConfiguration) {
        list = noteList;
        mContext = context;
        configuration = mConfiguration;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row types run from 0 to 8 and must stay below this count, because a list view rejects a type
     * at or above getViewTypeCount.
     */
    @Override
    public int getViewTypeCount() {
        return NOTE_TYPE_MAX;
    }

    /**
     * Checks run in order, so a ForumNote that is both an activity and an article gets
     * TYPE_NOTE_RECOMMEND, and any entity matching no check falls through to TYPE_NOTE_LIST_ITEM.
     */
    @Override
    public int getItemViewType(int position) {
        Entity entity = list.get(position);
        if (entity instanceof SearchItemBo) {
            return TYPE_SEARCH_ITEM;
        } else if (entity instanceof CYAdvertisement) {
            return TYPE_CYADVERTISEMENT;
        } else if (entity instanceof RefreshItemBo) {
            return TYPE_SELECT_ITEM;
        } else if (entity instanceof IsLogintemBo) {
            return TYPE_NOTE_LIST_ISLOGIN;
        } else if (entity instanceof LiveRoomBo) {
            return TYPE_NOTE_LIST_ITEM_LIVE;
        } else if (entity instanceof ForumNote && ((ForumNote) entity).isActivity()) {
            return TYPE_NOTE_RECOMMEND;
        } else if (entity instanceof ForumNote && ((ForumNote) entity).isArticle()) {
            return TYPE_NOTE_LIST_ITEM_ARTICLE;
        } else {
            return TYPE_NOTE_LIST_ITEM;
        }
    }

    /**
     * Each case reuses convertView only when its tag has the exact view class for that row type;
     * otherwise it creates that view, which is both the row and its own tag, and then binds the
     * entity at every call.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Entity entity = (Entity) getItem(position);
        switch (getItemViewType(position)) {
            case TYPE_SEARCH_ITEM: {
                BaseConverView view;
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof SearchItemView)) {
                	view = new SearchItemView(mContext, configuration);
	                convertView = view;
                    convertView.setTag(view);
                } else {
                	view = (BaseConverView) convertView.getTag();
                }

                view.bindView(entity, position);
                break;
            }
            // Ad rows take the same reuse check, but a new view also gets layout changes in dp and
            // sp, converted through ContextUtils.dip2px for margins.
            case TYPE_CYADVERTISEMENT: {
                BaseConverView view;
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof RalvonexListCyAdView)) {
                	view = new RalvonexListCyAdView(mContext);
                	
                	convertView = view;
                	
                	// The layout tweaks below are set only when the view is created. The close
                	// listener, author color, background and divider are reapplied on every bind.
                	((RalvonexListCyAdView) convertView).setIsShowTopDivider(true);
                	convertView.findViewById(R.id.note_ad_bottom_divider).setVisibility(View.GONE);
                    View noteAdDivider = convertView.findViewById(R.id.note_ad_top_divider);
                    LinearLayout.LayoutParams paramsDivider = (LinearLayout.LayoutParams) noteAdDivider.getLayoutParams();
                    paramsDivider.height = ContextUtils.dip2px(mContext, 6);
                    paramsDivider.setMargins(0, 0, 0, 0);
                    noteAdDivider.setLayoutParams(paramsDivider);

                    TextView tv_nn_ad_title = ((RalvonexListCyAdView) convertView).getAdTitle();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_nn_ad_title.getLayoutParams();
                    layoutParams.setMargins(ContextUtils.dip2px(mContext, 12), ContextUtils.dip2px(mContext, 13), 0, 0);
                    tv_nn_ad_title.setLayoutParams(layoutParams);
                    tv_nn_ad_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    
                    RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.bottom_layout);
                    LinearLayout.LayoutParams layoutParams1  = (LinearLayout.LayoutParams) layout.getLayoutParams();
                    layoutParams1.setMargins(0, ContextUtils.dip2px(mContext, 13), 0, ContextUtils.dip2px(mContext, 12));
                    layout.setLayoutParams(layoutParams1);
                    convertView.setTag(view);
                } else {
                	view = (BaseConverView) convertView.getTag();
                }
                // Set again on each bind, because the listener captures this call's position and
                // entity, and a reused view would otherwise close the ad it showed earlier.
                convertView.findViewById(R.id.ad_close_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteAd(position, (CYAdvertisement) entity);

                    }
                });

                view.bindView(entity, position);
                ((CyAdBaseView) convertView).setAdAuthorColor(mContext.getResources().getColor(R.color.color_aaaaaa));
                convertView.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));

                View bottomDivider = convertView.findViewById(R.id.note_ad_bottom_divider);
                bottomDivider.setBackgroundResource(StyleUtils.getSectionLine(mContext));

                break;
            }
            case TYPE_SELECT_ITEM: {
                BaseConverView view;
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof PreferRefreshView)) {
                	view = new PreferRefreshView(mContext, configuration);
                    convertView = view;
                    convertView.setTag(view);
                } else {
                	view = (BaseConverView) convertView.getTag();
                }

                view.bindView(entity, position);
                break;
            }
            case TYPE_NOTE_LIST_ISLOGIN: {
                BaseConverView view;
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof PreferLoginView)) {
                	view = new PreferLoginView(mContext, configuration);
                	convertView = view;
                	convertView.setTag(view);
                } else {
                	view = (BaseConverView) convertView.getTag();
                }

                view.bindView(entity, position);
                break;
            }
            case TYPE_NOTE_RECOMMEND: {
                BaseConverView view;
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof RecommandActivityListItemView)) {
                	view = new RecommandActivityListItemView(mContext);
                	convertView = view;
                    convertView.setTag(view);
                } else {
                	view = (BaseConverView) convertView.getTag();
                }

                view.bindView(entity, position);
                break;
            }
            case TYPE_NOTE_LIST_ITEM_ARTICLE:
            // Reaching this case without being a LiveRoomBo means getItemViewType found a
            // ForumNote with isArticle true, so the cast on the else branch holds.
            case TYPE_NOTE_LIST_ITEM_LIVE: {
                BaseConverView view;
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof RecommandListLiveItemView)) {
                	view = new RecommandListLiveItemView(mContext);
                    if (entity instanceof LiveRoomBo) {
                        ((RecommandListLiveItemView)view).setLiveRoomBo((LiveRoomBo) entity);
                    } else {
                        ((RecommandListLiveItemView)view).setForumNote((ForumNote) entity);
                    }
                    ((RecommandListLiveItemView) view).setOnClickUserListener(new OnClickUserExtListener((Activity) mContext, "microbbs_recommand"));
                    convertView = view;
                    convertView.setTag(view);
                } else {
                	view = (BaseConverView) convertView.getTag();
                }

                view.bindView(entity, position);
                break;
            }
            default: {
                BaseConverView view;
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof RecommendListItemView)) {
                	view = new RecommendListItemView(mContext);
                	RecommendListItemView recommandListItemView = (RecommendListItemView)view;
                	recommandListItemView.setOnClickUserListener(new OnClickUserExtListener((Activity) mContext, "microbbs_recommand"));
                	
                	convertView = view;
                    convertView.setTag(view);
                } else {
                	view = (BaseConverView) convertView.getTag();
                }

                view.bindView(entity, position);

                break;
            }
        }
        return convertView;
    }

    /**
     * 删除广告
     */
    private void deleteAd(final int position, final CYAdvertisement entity) {
        // Only the upper bound is checked, since the position was captured when the row was bound
        // and the list may have shrunk since then.
        if (list == null || position >= list.size()) {
            return;
        }
        // The close time and the stat event are both keyed by the ad's id before the row is
        // removed by position.
        int id = entity.getId();
        CyAdvertisementManager.setCyAdCloseTime(configuration, id);
        CyAdvertisementManager.statEvent(mContext, id);
        list.remove(position);
        // Goes through the overridden notifyDataSetChanged, so the second ad is removed and placed
        // again after this removal.
        notifyDataSetChanged();
    }


	/**
     * 广告插入
     */
    public void insertAd(CYAdvertisement entity, int position) {
        // When position is inside the list, an ad already there is replaced and any other item is
        // pushed down. Example: with size 5 and position 4, a note at 4 moves to 5 and the list
        // grows to 6.
        if (list.size() > position) {
            Entity item = list.get(position);
            if (item instanceof CYAdvertisement) {
                list.remove(position);
            }
            list.add(position, entity);
        }
        // An index equal to the size appends. A larger index adds nothing, yet the notify below
        // still runs.
        if (list.size() == position) {
            list.add(entity);
        }
        notifyDataSetChanged();
    }

    public void insertSearchButton(boolean isView) {
    }
    
    /**
     * 移除 搜索框
     */
    public void removeSearchButton() {
        // Search rows are dropped only when the list has more than two items. Forum notes with a
        // null title are removed in the loop after it.
        if (list != null) {
            if(list.size() > 2) {
                for (int i = 0; i < this.list.size(); i++) {
                    if (list.get(i) instanceof SearchItemBo) {
                        this.list.remove(i);
                    }
                }
            }
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof ForumNote) {
                if (((ForumNote) list.get(i)).getTitle() == null) {
                    this.list.remove(i);
                }
            }
        }
    }

    /**
     * 插入刷新按钮
     */
    public void insertRefreshButton(final int position) {
		// Example: position 5 with isHasAv and isHasStick both true gives off = 5 + 2 + 1 = 8. The
		// row goes in only if the list holds more than 8 items. Positions 1 and 2 always give
		// position + 1, and a position of 0 or less, or an empty list, inserts nothing.
		RefreshItemBo bo = new RefreshItemBo();
		if (!list.isEmpty() && position > 0) {
			if (position == 1 || position == 2) {
				this.off = position + 1;
			} else {
				if (isHasAv) {
					this.off = position + 2;
				} else {
					this.off = position + 1;
				}

				if (isHasStick) { // 存在置顶
					this.off += 1;
				}
			}
			if (list.size() > off) {
				// No notify call follows, so the new row shows only after the next
				// notifyDataSetChanged.
				list.add(off, bo);
			}

		}
    }

    /**
     * Same index rule as insertAd without the ad replacement: inside the list it inserts, at the
     * size it appends, and beyond it nothing is added.
     */
    public void insertRecommend(Entity entity, int position) {
        if (list != null) {
            if (this.list.size() > position) {
                this.list.add(position, entity);
            }

            if (this.list.size() == position) {
                this.list.add(entity);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // With no second ad set, this only forwards to the base class.
        if (mSecondCyAdvertisement != null) {
            int size = list.size();
            // 1.先删除广告
            for (int i = size - 1; i >= 0; i--) {
                Entity entity = list.get(i);
                if (entity == mSecondCyAdvertisement) {
                    list.remove(i);
                }
            }
            // 2.再按广告规则添加广告
            if (list.size() > 5 && CyAdvertisementManager.shouldShowAd(mContext, configuration, mSecondCyAdvertisement.getId())) {
                list.add(4, mSecondCyAdvertisement);
                // Counting starts at index 10, and an insert shifts the counted item to the next
                // index, where it is counted again. Example: with no other ads from index 10 on
                // and a long enough list, j reaches 4 at index 12, then 14 at index 22 and 24 at
                // index 32, so copies land at 4, 12, 22 and 32.
                int j = 1;
                // The bound is read again each pass, so inserts made in the loop extend the range
                // checked.
                for (int i = 10; i < list.size(); i++) {
                    Entity entity = list.get(i);
                    if (!(entity instanceof CYAdvertisement)) {
                        j++;
                        if (j == 4 || j > 11 && j % 10 == 4) {
                            list.add(i, mSecondCyAdvertisement);
                        }
                    }
                }
            }
        }
        super.notifyDataSetChanged();
    }

    public void insertIsLoginButton() {
        // Appends only when the last item is not already a login row. The notify runs even for an
        // empty list, where nothing is added.
        final IsLogintemBo bo = new IsLogintemBo();
        if (!list.isEmpty() && list.size() > 0) {
            if (!(list.get(list.size() - 1) instanceof IsLogintemBo)) {
                list.add(list.size(), bo);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Puts a login row first unless one is already there, and notifies only when it inserts.
     */
    public void insertTopIsLoginButton() {
        final IsLogintemBo bo = new IsLogintemBo();
        if (!list.isEmpty() && list.size() > 0) {
            if (!(list.get(0) instanceof IsLogintemBo)) {
                list.add(0, bo);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Pass true to reset off. The list is changed without notifying, so the caller must refresh
     * the view.
     */
    public void removeRefreshButton(boolean isRefresh) {

        // 把off位置重置
        if (isRefresh) {
            off = 0;
        }

        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof RefreshItemBo) {
                    list.remove(i);
                }
            }
        }

    }
    
    /**
     * Removes only the first login row found and does not notify.
     */
    public void removeLoginButton() {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof IsLogintemBo) {
                list.remove(i);
                break;
            }
        }
    }

    public void setSecondCyAdvertisement(CYAdvertisement secondCyAdvertisement) {
        // Passing the current instance again does nothing. Passing null removes every copy of the
        // old ad, and the notify below then places none.
        if (mSecondCyAdvertisement == secondCyAdvertisement) {
            return;
        }
        // 1.先删除广告
        if (mSecondCyAdvertisement != null) {
            int size = list.size();
            for (int i = size - 1; i >= 0; i--) {
                Entity entity = list.get(i);
                if (entity == mSecondCyAdvertisement) {
                    list.remove(i);
                }
            }
        }
        // Set only after the old instance's copies are gone, because the removal loop matches by
        // reference to the old object.
        mSecondCyAdvertisement = secondCyAdvertisement;
        // 2.再按广告规则添加广告
        notifyDataSetChanged();
    }
}
