/*
 * Backs a note-viewing screen with four helpers: a share executor, a nickname loader, a drop-down
 * adapter and a pop-up menu adapter. Building a ShareExecutor starts a background fetch of the
 * note's first slide picture, which a later WeChat share uses as its image, and each platform
 * share is also logged as a statistics event. UserNickNameAsyncTask fills userTrueNamelist from
 * the local database, or else from the server and then caches the result, and refreshes
 * mNoteControl so rows can show the names. MenuAdapter flattens the menu and its submenus, decides
 * visibility from the note mode, login state, item powers and authorship, and then lists only the
 * visible items. Both the share executor and the menu adapter read noteEntity, so it must be set
 * before either is built.
 */
package cn.ralvonex.light.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.view.menu.MenuItemImpl;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ItemPower;
import cn.ralvonex.bo.ItemPowerList;
import cn.ralvonex.bo.NoteSlidePicture;
import cn.ralvonex.bo.NoteSlidePictureList;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.UserNickName;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.data.MicrobbsDBDataManager;
import cn.ralvonex.light.module.BannerLiveCallback;
import cn.ralvonex.light.module.RewardNotificationHelper;
import cn.ralvonex.light.network.SecretMicrobbsConnector;
import cn.ralvonex.light.share.ShareNoteExecutor;
import cn.ralvonex.light.share.SinaWeiboResponse;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.UserEventStatistics;
import cn.ralvonex.light.view.BadgeView;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.network.QingConnecor;
import cn.ralvonex.note.NoteContentController;
import cn.ralvonex.note.NoteControlCallback;
import cn.ralvonex.sso.ShareAction;
import cn.ralvonex.sso.SharePlatformActions;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.DateUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Lint checks are suppressed for handler leaks, date formats, default locale and the restricted
 * support-library MenuItemImpl API used by MenuAdapter.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat", "DefaultLocale", "RestrictedApi"})
public class NoteContentActivity extends ContentActivityBase implements NoteControlCallback, AdapterView.OnItemClickListener,
        EventSimpleListener.OnOptionSettingChangedListener, AbsListView.OnScrollListener, NoteContentController.OnAccessNoteDataListener,
        AsyncLoadDataListenerEx, CyAdvertisementCallBack, NoteReplyHelper.DraftSaver, RewardNotificationHelper.ShowRewardNotificationListener,
        BannerLiveCallback, CyAdDspCallBack, SinaWeiboResponse {

    // Controller refreshed after nicknames arrive; it is null-checked before that call, so
    // nicknames loaded before it exists are still stored.
    private NoteContentController mNoteControl;
    // When true, MenuAdapter hides the other and guard-management items, and hides manage when no
    // item powers are present.
    private boolean mIsQA;
    // Set to true by MenuAdapter when the note's author id equals the logged-in user's id.
    private boolean isAuthor = false;
    // Power entries whose ids match fixed literals in MenuAdapter reveal moderation items; when
    // null, that block is skipped and the manage item may be hidden instead.
    private ItemPowerList mItemPowers;
    // Read by the ShareExecutor thread and by MenuAdapter without null checks.
    private ForumNote noteEntity;

    // Maps user id to nickname; written only on the main thread in onProgressUpdate, where a
    // repeated id overwrites the earlier name.
    private final SparseArray<String> userTrueNamelist = new SparseArray<>();

    // Each platform override delegates to the parent share first and then logs one stat event,
    // formatted from stat_note_shared with that platform's name.
    class ShareExecutor extends ShareNoteExecutor {

        /**
         * Stays null until the background fetch finds a slide picture; if the fetch fails at any
         * step it is never set.
         */
        private NoteSlidePicture noteSlidePicture;

        /**
         * The constructor starts the fetch at once, so the picture is ready only if the thread
         * finishes before the user shares.
         */
        public ShareExecutor(Context mContext) {
            super(mContext);
            this.mContext = mContext;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Requests the first page of slide pictures for this note, built from its
                    // category, note and user ids.
                    String url = QingConnecor.getBaseSlidePictureURL(mContext, noteEntity.getCategoryId(),
                            noteEntity.getNoteId(), noteEntity.getUserId(), true, 1, "1");
                    ClientRecvObject object = QingConnecor.getNotePicSlide(mContext, url);
                    // A null or failed response, a zero total or an empty list all leave
                    // noteSlidePicture null.
                    if (object != null && object.isSuccess()) {
                        NoteSlidePictureList list = (NoteSlidePictureList) object.getClientData();
                        if (list != null && list.getTotal() > 0) {
                            List<Entity> pictures = list.getList();
                            if (pictures != null && pictures.size() > 0) {
                                Entity entity = pictures.get(0);
                                // The list is typed as Entity, so only a real NoteSlidePicture is
                                // kept; any other first element is ignored.
                                if (entity instanceof NoteSlidePicture) {
                                    noteSlidePicture = (NoteSlidePicture) entity;
                                }
                            }
                        }
                    }
                }
            });
            t.start();
        }

        @Override
        public void QZone(ShareAction.ShareActionArg arg) {
            super.QZone(arg);
            String type = mContext.getString(R.string.share_qzone);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, type));
        }

        @Override
        public void qq(ShareAction.ShareActionArg arg) {
            super.qq(arg);
            String type = mContext.getString(R.string.share_qq);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, type));
        }

        @Override
        public void renren(String title, String content, String tagUrl) {
            super.renren(title, content, tagUrl);
            String type = mContext.getString(R.string.share_renren);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, type));
        }



        /**
         * Favorite calls onMark and then, because it is not the screenshot type, also reaches
         * super.share; screenshot calls screenshot() only and skips super.share; any other type
         * goes straight to super.share.
         */
        @Override
        public void share(ShareAction.ShareActionArg arg) {
            if (SharePlatformActions.PlatformEnumType.FAVORITE_TYPE == arg.Type) {
                onMark();
            }
            if (SharePlatformActions.PlatformEnumType.SCREENSHOT_TYPE == arg.Type) {
                screenshot();
            } else {
                super.share(arg);
            }

        }

        @Override
        public void sinaWeibo(String title, String content, String urlTag) {
            super.sinaWeibo(title, content, urlTag);
            String type = mContext.getString(R.string.share_sinaweibo);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, type));
        }

        @Override
        public void sms(String title, String content, String urlTag) {
            super.sms(title, content, urlTag);
            String type = mContext.getString(R.string.share_sms);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, type));
        }

        @Override
        public void tencentWeobo(String title, String content, String urlTag) {
            super.tencentWeobo(title, content, urlTag);
            String type = mContext.getString(R.string.share_tencentweibo);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, type));
        }

        @Override
        public void twitter(String title, String content, String urlTag) {
            super.twitter(title, content, urlTag);
            String type = mContext.getString(R.string.share_twitter);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, type));
        }

        /**
         * The image path is replaced before delegating, so the parent share sends the slide
         * picture URL; if the fetch has not finished, the caller's ImagePath is kept.
         */
        @Override
        public void wxChat(ShareAction.ShareActionArg arg) {
            // 已取得幻灯图片时，用它作为分享图片
            if (noteSlidePicture != null) {
                arg.ImagePath = noteSlidePicture.getPicUrl();
            }
            super.wxChat(arg);
            String type = mContext.getString(R.string.share_wxchat);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, type));
        }

        @Override
        public void wxMoments(String title, String content, String tagUrl) {
            super.wxMoments(title, content, tagUrl);
            String type = mContext.getString(R.string.share_wxmoment);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, type));
        }
    }

    // Tries the local member cache first; only when it is empty does it ask the server, and it
    // then writes the server result back to the cache.
    private class UserNickNameAsyncTask extends AsyncTask<Void, List<Entity>, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Requires a logged-in user and mMicrobbsBo to be set, since both are dereferenced
            // directly.
            final User loginUser = LoginUserManager.getLoginUser(getConfiguration());
            final List<Entity> tempList = MicrobbsDBDataManager.getSecretMicrobbsMemeber(NoteContentActivity.this, loginUser.getLoginId(), mMicrobbsBo.getId());
            // A cache hit publishes that list and skips the network, so cached names are not
            // refreshed in this path.
            if (tempList != null && tempList.size() > 0) {
                publishProgress(tempList);
            } else {
                ClientRecvObject object = SecretMicrobbsConnector.getMicrobbsAllNickName(NoteContentActivity.this, mMicrobbsBo.getId(), loginUser);
                if (object != null && object.isSuccess()) {
                    // The server list is published only when non-empty, but it is passed to the
                    // database update even when empty.
                    final List<Entity> list = (List<Entity>) object.getClientData();
                    if (list.size() > 0) {
                        publishProgress(list);
                    }
                    // The cache write runs on its own thread, so doInBackground returns without
                    // waiting for it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MicrobbsDBDataManager.updateSecretMicrobbsMemeber(NoteContentActivity.this, loginUser.getLoginId(), mMicrobbsBo.getId(), list);
                        }
                    }).start();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread; values[0] is the one list published, and each entry is assumed
         * to be a UserNickName.
         */
        @Override
        protected void onProgressUpdate(List<Entity>... values) {
            for (Entity entity : values[0]) {
                UserNickName nickName = (UserNickName) entity;
                // Empty nicknames are skipped, so those users keep whatever name the controller
                // shows by default.
                if (!TextUtils.isEmpty(nickName.getUserNickName())) {
                    userTrueNamelist.put(nickName.getUserId(), nickName.getUserNickName());
                }
            }
            // Triggers a redraw so rows can pick up the new names.
            if (mNoteControl != null) {
                mNoteControl.notifyDataSetChanged();
            }
        }
    }

    public static interface OnEventListener {
        void onEvent(int cmd);
    }

    // Its id keys both the local nickname cache and the server nickname request.
    private MicrobbsBo mMicrobbsBo;

    // Count comes from the targets array; collapsed rows use the given layout and text view id,
    // while drop-down rows always use the platform's simple_list_item_1.
    private class DropAdapter extends ArrayAdapter {
        private int resource;
        private int textViewResourceId;
        private Context context;
        private String[] target;
        private LayoutInflater inflater;

        public DropAdapter(Context context, int resource, int textViewResourceId, String[] targets) {
            super(context, resource, textViewResourceId, targets);
            this.context = context;
            this.resource = resource;
            this.textViewResourceId = textViewResourceId;
            this.target = targets;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.target.length;
        }

        /**
         * Reuses convertView when offered; background follows the current style's up-bar white
         * color, and the text is always light blue.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = inflater.inflate(android.R.layout.simple_list_item_1, null);
            } else {
                view = convertView;
            }

            TextView text = (TextView) view.findViewById(android.R.id.text1);
            text.setText(this.target[position]);
            int textRes = StyleUtils.getUpbarWhiteColorRes(context);
            text.setBackgroundColor(getResources().getColor(textRes));
            text.setTextColor(getResources().getColor(R.color.common_light_blue));

            return view;
        }

        /**
         * Inflates the caller's layout and finds the text by the given id; unlike the drop-down
         * rows, no background is set here.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = inflater.inflate(this.resource, null);
            } else {
                view = convertView;
            }
            TextView text = (TextView) view.findViewById(textViewResourceId);
            text.setText(this.target[position]);
            text.setTextColor(getResources().getColor(R.color.common_light_blue));
            return view;
        }
    }

    // Holds the visible menu items in display order for the note pop-up menu.
    class MenuAdapter extends BaseAdapter {

        List<MenuItemImpl> mItems = new ArrayList<MenuItemImpl>();

        /**
         * A parent with a submenu is put first, followed by its children, so a submenu acts as a
         * header over its entries. Because the map is ordered by insertion, a repeated id replaces
         * the item but keeps its first position.
         */
        public MenuAdapter(List<MenuItemImpl> items) {
            // 将子菜单项与一级菜单项按顺序平铺到同一个映射中
            LinkedHashMap<Integer, MenuItemImpl> tempMap = new LinkedHashMap<Integer, MenuItemImpl>();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                MenuItemImpl item = (MenuItemImpl) items.get(i);
                if (item.hasSubMenu()) {
                    SubMenu subMenu = item.getSubMenu();
                    tempMap.put(item.getItemId(), item);
                    int subSize = subMenu.size();
                    for (int subIndex = 0; subIndex < subSize; subIndex++) {
                        MenuItemImpl subItem = (MenuItemImpl) subMenu.getItem(subIndex);
                        tempMap.put(subItem.getItemId(), subItem);
                    }
                } else {
                    tempMap.put(item.getItemId(), item);
                }
            }
            // Ordinary notes hide download and the red-packet item only on the Laiba channel;
            // secret microbbs and blog notes always hide both, and blogs also hide jump-page.
            if (!mIsSeretMicrobbs && !mIsBlog) {
                if (mIsLaibaChannel) {
                    tempMap.get(R.id.note_menu_download).setVisible(false);
                    tempMap.get(R.id.note_menu_fa_hongbao).setVisible(false);
                }
            } else {
                tempMap.get(R.id.note_menu_download).setVisible(false);
                tempMap.get(R.id.note_menu_fa_hongbao).setVisible(false);
                if (mIsBlog) {
                    tempMap.get(R.id.note_menu_jump_page).setVisible(false);
                }
            }
            // Guard management needs a login.
            if (!LoginUserManager.isLogined(mConfiguration)) {
                tempMap.get(R.id.note_menu_guard_manage).setVisible(false);
            }
            // Secret microbbs or Laiba channel: shows the red-packet item and hides author,
            // hide-post and guard items; the red-packet item is hidden again further down
            // regardless.
            boolean normalModelBo = mIsSeretMicrobbs || mIsLaibaChannel;
            if (normalModelBo) {
                tempMap.get(R.id.note_menu_fa_hongbao).setVisible(true);
                tempMap.get(R.id.note_menu_author).setVisible(false);
                tempMap.get(R.id.note_menu_hidepost).setVisible(false);
                tempMap.get(R.id.note_menu_guard_manage).setVisible(false);
            }
            // Each matching power id turns on its moderation item; unmatched ids change nothing,
            // and titles are set even when no id matched.
            if (mItemPowers != null && mItemPowers.getItemPowerList() != null) {
                for (int i = 0; i < mItemPowers.getItemPowerList().size(); i++) {
                    ItemPower itemPower = (ItemPower) mItemPowers.getItemPowerList().get(i);
                    if ("170".equals(itemPower.getId())) {
                        tempMap.get(R.id.note_menu_m_move).setVisible(true);
                    }
                    if ("119".equals(itemPower.getId())) {
                        tempMap.get(R.id.note_menu_m_close).setVisible(true);
                    }
                    if ("117".equals(itemPower.getId())) {
                        tempMap.get(R.id.note_menu_m_value).setVisible(true);
                    }
                }
                // 设置菜单项文字
                if ("本版隐藏".equals(noteEntity.getSubItem())) {
                    tempMap.get(R.id.note_menu_m_move).setTitle(R.string.nm_m_move2);
                } else {
                    tempMap.get(R.id.note_menu_m_move).setTitle(R.string.nm_m_move);
                }
                if (!noteEntity.isAllowReply()) {
                    tempMap.get(R.id.note_menu_m_close).setTitle(R.string.nm_m_close2);
                } else {
                    tempMap.get(R.id.note_menu_m_close).setTitle(R.string.nm_m_close);
                }
                if ("红脸".equals(noteEntity.getGrade())) {
                    tempMap.get(R.id.note_menu_m_value).setTitle(R.string.nm_m_value2);
                } else {
                    tempMap.get(R.id.note_menu_m_value).setTitle(R.string.nm_m_value);
                }
            } else {
                // With no power list, manage is hidden for secret microbbs, Laiba, Q&A notes or
                // when logged out.
                if (normalModelBo || mIsQA || !LoginUserManager.isLogined(mConfiguration)) {
                    tempMap.get(R.id.note_menu_manage).setVisible(false);
                }
            }

            if (mIsQA) {
                // 隐藏问答贴的更多
                tempMap.get(R.id.note_menu_other).setVisible(false);
                // 隐藏问答贴的守护管理
                tempMap.get(R.id.note_menu_guard_manage).setVisible(false);
            }

            // 始终隐藏发红包
            tempMap.get(R.id.note_menu_fa_hongbao).setVisible(false);

            // Defaults to -1 when logged out, so the author branch is taken only if the note's
            // author id is also -1.
            User loginUser = LoginUserManager.getLoginUser(getConfiguration());
            int loginId = -1;
            if (loginUser != null) {
                loginId = loginUser.getLoginId();
            }
            // Authors lose the report item; edit and hide-post stay only within the time window
            // checked below.
            if (noteEntity.getAuthorId() == loginId) {
                isAuthor = true;
                tempMap.get(R.id.note_menu_report).setVisible(false); // 隐藏举报
                // 发帖超过30分钟后隐藏编辑和隐藏帖子功能
                Date composetime = DateUtils.parseDate(noteEntity.getComposetime());
                Date nowTime = new Date();
                // For example, a note composed 29 minutes ago gives 1740, which keeps the items;
                // 31 minutes gives 1860, which hides them.
                long timeInSeconds = DateUtils.diff(composetime, nowTime);
                if (timeInSeconds > 1800) { // 超过30分钟
                    tempMap.get(R.id.note_menu_author).setVisible(false);
                    tempMap.get(R.id.note_menu_hidepost).setVisible(false);
                }
                // 举报和发红包都不显示时，隐藏更多菜单
                if (!tempMap.get(R.id.note_menu_report).isVisible() && !tempMap.get(R.id.note_menu_fa_hongbao).isVisible()) {
                    tempMap.get(R.id.note_menu_other).setVisible(false);
                }
            } else {
                // Non-authors never see edit or hide-post.
                tempMap.get(R.id.note_menu_author).setVisible(false);
                tempMap.get(R.id.note_menu_hidepost).setVisible(false);
            }

            // Only items still visible after all rules are copied, in the flattened order.
            for (MenuItemImpl item : tempMap.values()) {
                if (item.isVisible()) {
                    mItems.add(item);
                }
            }
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the menu item's id, not the position, so click handlers can switch on menu
            // ids.
            return mItems.get(position).getItemId();
        }

        /**
         * A new view is inflated for every row, and convertView is not reused.
         */
        @SuppressLint("RestrictedApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItemImpl item = mItems.get(position);
            View view;
            TextView text;
            // Submenu parents render as section headers, and the first row drops its divider so
            // the list has no leading line.
            if (item.hasSubMenu()) {
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.note_pop_menu_item, null);
                View divider = view.findViewById(R.id.divider);
                if (position == 0) {
                    divider.setVisibility(View.GONE);
                }
                divider.setBackgroundColor(StyleUtils.getColor(getBaseContext(), R.color.color_484848, R.color.color_e2e2e2));
                text = (TextView) view.findViewById(R.id.text);
                text.setTextColor(StyleUtils.getColor(getBaseContext(), R.color.color_8e8e8e, R.color.color_aaaaaa));
            } else {
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.note_pop_menu_item_sub, null);
                ImageView image = (ImageView) view.findViewById(R.id.image);
                text = (TextView) view.findViewById(R.id.text);
                image.setBackgroundDrawable(item.getIcon());

                // A condensed title that differs from the full title is shown as a secondary
                // description line.
                if (!item.getTitle().equals(item.getTitleCondensed())) {
                    TextView desc = (TextView) view.findViewById(R.id.desc);
                    desc.setVisibility(View.VISIBLE);
                    desc.setText(item.getTitleCondensed());
                    desc.setTextColor(StyleUtils.getColor(getBaseContext(), R.color.color_8e8e8e, R.color.color_aaaaaa));
                }
                // The hide-note row shows the fold count in a badge; a height of 1 with width -1
                // (match parent) collapses the row when the count is 0, and -2 restores
                // wrap-content height.
                if (item.getTitle().equals(getString(R.string.nm_hide_note))) {
                    if (mFoldCount == 0) { // 如果隐藏信息为0，则隐藏按钮
                        view.setLayoutParams(new AbsListView.LayoutParams(-1, 1));
                    } else {
                        view.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
                    }

                    BadgeView badge = (BadgeView) view.findViewById(R.id.image_text);
                    badge.show();
                    // Counts up to 99 are shown exactly; for example, 150 shows "99+".
                    if (mFoldCount <= 99) {
                        badge.setText(Integer.toString(mFoldCount));
                    } else {
                        badge.setText("99+");
                    }

                    badge.setTextColor(StyleUtils.getColor(getBaseContext(), R.color.color_393939, R.color.white));
                    badge.setBadgeBackgroundColor(StyleUtils.getColor(getBaseContext(), R.color.color_8e8e8e, R.color.color_aaaaaa));
                }

                text.setTextColor(StyleUtils.getColor(getBaseContext(), R.color.color_afafaf, R.color.color_444444));
            }
            text.setText(item.getTitle());
            return view;
        }
    }

    // Number of folded messages shown on the hide-note badge; 0 collapses that menu row.
    private int mFoldCount = 0;

}
