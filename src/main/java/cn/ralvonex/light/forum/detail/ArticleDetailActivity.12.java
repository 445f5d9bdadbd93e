package cn.ralvonex.light.forum.detail;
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
import cn.ralvonex.light.share.SinaWeiboResponse;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.BadgeView;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.note.NoteContentController;
import cn.ralvonex.note.NoteControlCallback;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.DateUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Lint checks for handler leaks, date formats, default locale and restricted API use are
 * suppressed for the whole activity. MenuAdapter uses the restricted MenuItemImpl class.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat", "DefaultLocale", "RestrictedApi"})
public class ArticleDetailActivity extends ArticleDetailActivityBase implements NoteControlCallback,
        AdapterView.OnItemClickListener, EventSimpleListener.OnOptionSettingChangedListener, AbsListView.OnScrollListener,
        NoteContentController.OnAccessNoteDataListener, AsyncLoadDataListenerEx, ArticleReplyHelper.DraftSaver,
        RewardNotificationHelper.ShowRewardNotificationListener,
        BannerLiveCallback, SinaWeiboResponse, CyAdDspCallBack, CyAdvertisementCallBack {

    // Maps user id to the nickname shown in a secret microbbs. UserNickNameAsyncTask fills it, and
    // an entry with an empty nickname is never stored.
    private final SparseArray<String> mUserTrueNameList = new SparseArray<>();
    private ForumNote mDetailEntity;
    private boolean mIsQA;
    private MicrobbsBo mMicroBBSBo;
    // Number shown on the badge of the hide-note menu row. At 0 that row collapses to 1 pixel
    // high.
    private int mFoldCount = 0;
    private ItemPowerList mItemPowers;
    private NoteContentController mNoteControl;
    /**
     * 当前用户是否为帖子作者
     */
    private boolean mIsAuthor = false;

    public interface OnEventListener {
        void onEvent(int position);
    }

    // Spinner adapter that draws every entry in light blue. Only the open dropdown rows also get
    // the bar background colour.
    private class DropAdapter extends ArrayAdapter<String> {

        private final Context context;

        private final int resource;

        private final int textViewResourceId;

        private final String[] target;

        private final LayoutInflater inflater;

        public DropAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
            this.context = context;
            this.resource = resource;
            this.textViewResourceId = textViewResourceId;
            this.target = objects;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Counts the array given at construction, so the adapter's own list and this array
            // must stay the same size.
            return target.length;
        }

        @Override
        public View getDropDownView(int position, View convertView, @NotNull ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = inflater.inflate(android.R.layout.simple_list_item_1, null);
            } else {
                view = convertView;
            }
            TextView textView = view.findViewById(android.R.id.text1);
            textView.setText(target[position]);
            textView.setBackgroundColor(getResources().getColor(StyleUtils.getUpbarWhiteColorRes(context)));
            textView.setTextColor(getResources().getColor(R.color.common_light_blue));
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = inflater.inflate(resource, null);
            } else {
                view = convertView;
            }
            TextView textView = view.findViewById(textViewResourceId);
            textView.setText(target[position]);
            textView.setTextColor(getResources().getColor(R.color.common_light_blue));
            return view;
        }
    }

    // Flattens an options menu into one list for a popup. A parent item with a submenu becomes a
    // header row, and its children become the rows under it.
    class MenuAdapter extends BaseAdapter {
        List<MenuItemImpl> mItems = new ArrayList<>();

        public MenuAdapter(List<MenuItemImpl> items) {
            // Keyed by item id in insertion order, so each parent comes just before its children.
            // If two items share an id, the later item replaces the earlier one but keeps its
            // place.
            Map<Integer, MenuItemImpl> map = new LinkedHashMap<>();
            for (int i = 0, size = items.size(); i < size; i++) {
                MenuItemImpl item= items.get(i);
                if (item.hasSubMenu()) {
                    SubMenu subMenu = item.getSubMenu();
                    map.put(item.getItemId(), item);
                    for (int j = 0, subSize = subMenu.size(); j < subSize; j++) {
                        item = (MenuItemImpl) subMenu.getItem(j);
                        map.put(item.getItemId(), item);
                    }
                } else {
                    map.put(item.getItemId(), item);
                }
            }

            // The rows are chosen here from the visibility at this moment. The setVisible calls
            // below change the menu items but do not add or remove rows.
            for (MenuItemImpl itemImpl : map.values()) {
                if (itemImpl.isVisible()) {
                    mItems.add(itemImpl);
                }
            }
            //微吧无下载菜单
            if (mIsSeretMicrobbs || mIsBlog) {
                // Every requireNonNull below throws if the inflated menu has no item with that id.
                // The menu must define all of them.
                Objects.requireNonNull(map.get(R.id.note_menu_download)).setVisible(false);
                Objects.requireNonNull(map.get(R.id.note_menu_fa_hongbao)).setVisible(false);
                if (mIsBlog) {
                    Objects.requireNonNull(map.get(R.id.note_menu_jump_page)).setVisible(false);
                }
            } else if (mIsLaibaChannel) {
                Objects.requireNonNull(map.get(R.id.note_menu_download)).setVisible(false);
                Objects.requireNonNull(map.get(R.id.note_menu_fa_hongbao)).setVisible(false);
            }

            if (!LoginUserManager.isLogined(mConfiguration)) {
                Objects.requireNonNull(map.get(R.id.note_menu_guard_manage)).setVisible(false);
            }

            // 微吧、来吧都不具备的菜单
            boolean specialChannel = mIsSeretMicrobbs || mIsLaibaChannel;
            // Secret microbbs and the laiba channel lose the author and guard entries. The
            // red-envelope visibility set here is overridden by the unconditional hide further
            // down.
            if (specialChannel) {
                Objects.requireNonNull(map.get(R.id.note_menu_author)).setVisible(false);
                Objects.requireNonNull(map.get(R.id.note_menu_hidepost)).setVisible(false);
                Objects.requireNonNull(map.get(R.id.note_menu_guard_manage)).setVisible(false);
                Objects.requireNonNull(map.get(R.id.note_menu_fa_hongbao)).setVisible(true);
            }

            // Each matching power id makes its moderator entry visible. The titles below then need
            // mDetailEntity to be non-null and all three entries to exist even without those
            // powers.
            if (mItemPowers != null && mItemPowers.getItemPowerList() != null) {
                for (int i = 0; i < mItemPowers.getItemPowerList().size(); i++) {
                    ItemPower itemPower = (ItemPower) mItemPowers.getItemPowerList().get(i);
                    if ("170".equals(itemPower.getId())) {
                        Objects.requireNonNull(map.get(R.id.note_menu_m_move)).setVisible(true);
                    }
                    if ("119".equals(itemPower.getId())) {
                        MenuItemImpl item = map.get(R.id.note_menu_m_close);
                        assert item != null;
                        item.setVisible(true);
                    }
                    if ("117".equals(itemPower.getId())) {
                        MenuItemImpl item = map.get(R.id.note_menu_m_value);
                        assert item != null;
                        item.setVisible(true);
                    }
                }
                // Each title shows the action that applies to the post's current state, for
                // example a different move label when the post is hidden in this board.
                if ("本版隐藏".equals(mDetailEntity.getSubItem())) {
                    map.get(R.id.note_menu_m_move).setTitle(R.string.nm_m_move2);
                } else {
                    map.get(R.id.note_menu_m_move).setTitle(R.string.nm_m_move);
                }
                if (!mDetailEntity.isAllowReply()) {
                    map.get(R.id.note_menu_m_close).setTitle(R.string.nm_m_close2);
                } else {
                    map.get(R.id.note_menu_m_close).setTitle(R.string.nm_m_close);
                }
                if ("红脸".equals(mDetailEntity.getGrade())) {
                    map.get(R.id.note_menu_m_value).setTitle(R.string.nm_m_value2);
                } else {
                    map.get(R.id.note_menu_m_value).setTitle(R.string.nm_m_value);
                }
            } else if (specialChannel || mIsQA || !LoginUserManager.isLogined(mConfiguration)) {
                Objects.requireNonNull(map.get(R.id.note_menu_manage)).setVisible(false);
            }

            if (mIsQA) {
                Objects.requireNonNull(map.get(R.id.note_menu_other)).setVisible(false);
                Objects.requireNonNull(map.get(R.id.note_menu_guard_manage)).setVisible(false);
            }

            // 屏蔽红包功能
            Objects.requireNonNull(map.get(R.id.note_menu_fa_hongbao)).setVisible(false);

            // -1 is the id for a logged-out user, so the author branch runs only if the post's
            // author id is also -1.
            int uid = -1;
            User loginUser = LoginUserManager.getLoginUser(getConfiguration());
            if (loginUser != null) {
                uid = loginUser.getLoginId();
            }
            // 当前用户为 作者
            if (mDetailEntity.getAuthorId() == uid) {
                mIsAuthor = true;
                Objects.requireNonNull(map.get(R.id.note_menu_report)).setVisible(false);
                Date cDate = DateUtils.parseDate(mDetailEntity.getComposetime());
                Date nowDate = new Date();
                long diff = DateUtils.diff(cDate, nowDate);
                //帖子发出30分钟内可编辑帖子，超过30分钟不可编辑。
                if (diff > 30 * 60) {
                    Objects.requireNonNull(map.get(R.id.note_menu_author)).setVisible(false);
                    Objects.requireNonNull(map.get(R.id.note_menu_hidepost)).setVisible(false);
                }

                // The "other" group stays only if one of its two children is still visible. Both
                // are hidden earlier on this path.
                if (!Objects.requireNonNull(map.get(R.id.note_menu_report)).isVisible() && !Objects.requireNonNull(map.get(R.id.note_menu_fa_hongbao)).isVisible()) {
                    map.get(R.id.note_menu_other).setVisible(false);
                }

            } else {
                Objects.requireNonNull(map.get(R.id.note_menu_author)).setVisible(false);
                Objects.requireNonNull(map.get(R.id.note_menu_hidepost)).setVisible(false);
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
            return mItems.get(position).getItemId();
        }

        @Override
        @SuppressLint("RestrictedApi")
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItemImpl item = mItems.get(position);
            TextView textView;
            View view;
            if (item.hasSubMenu()) {
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.note_pop_menu_item, null);
                View dividerView = view.findViewById(R.id.divider);
                // A header row draws a divider above itself, except when it is the first row of
                // the popup.
                if (position == 0){
                    dividerView.setVisibility(View.GONE);
                }
                dividerView.setBackgroundColor(StyleUtils.getColor(ArticleDetailActivity.this.getBaseContext(), R.color.color_484848, R.color.color_e2e2e2));
                textView = view.findViewById(R.id.text);
                textView.setTextColor(StyleUtils.getColor(ArticleDetailActivity.this.getBaseContext(), R.color.color_8e8e8e, R.color.color_aaaaaa));
            } else {
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.note_pop_menu_item_sub, null);
                ImageView imageView = view.findViewById(R.id.image);
                textView = view.findViewById(R.id.text);
                imageView.setBackgroundDrawable(item.getIcon());
                // A second description line appears only when the condensed title differs from the
                // full title.
                if (!item.getTitle().equals(item.getTitleCondensed())) {
                    TextView descTextView = view.findViewById(R.id.desc);
                    descTextView.setVisibility(View.VISIBLE);
                    descTextView.setText(item.getTitleCondensed());
                    descTextView.setTextColor(StyleUtils.getColor(ArticleDetailActivity.this.getBaseContext(), R.color.color_8e8e8e, R.color.color_aaaaaa));
                }
                if (item.getTitle().equals(ArticleDetailActivity.this.getString(R.string.nm_hide_note))) {
                    if (mFoldCount == 0){
                        // A 1-pixel row keeps the entry in the list but makes it effectively
                        // invisible when nothing is folded.
                        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
                    } else {
                        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    }
                    BadgeView text1 = view.findViewById(R.id.image_text);
                    text1.show();
                    // The badge is capped, for example 42 shows "42" and 150 shows "99+".
                    if (mFoldCount <= 99) {
                        text1.setText(String.valueOf(mFoldCount));
                    } else {
                        text1.setText("99+");
                    }
                    text1.setTextColor(StyleUtils.getColor(ArticleDetailActivity.this.getBaseContext(), R.color.color_393939, R.color.white));
                    text1.setBadgeBackgroundColor(StyleUtils.getColor(ArticleDetailActivity.this.getBaseContext(), R.color.color_8e8e8e, R.color.color_aaaaaa));
                }

                textView.setTextColor(StyleUtils.getColor(ArticleDetailActivity.this.getBaseContext(), R.color.color_afafaf, R.color.color_444444));
            }
            textView.setText(item.getTitle());
            return view;
        }
    }

    // Loads secret-microbbs nicknames, first from the local database and otherwise from the
    // server. It needs a logged-in user and mMicroBBSBo to be set.
    private class UserNickNameAsyncTask extends AsyncTask<Void, List<Entity>, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            final User user = LoginUserManager.getLoginUser(getConfiguration());
            List<Entity> userList = MicrobbsDBDataManager.getSecretMicrobbsMemeber(ArticleDetailActivity.this, user.getLoginId(), mMicroBBSBo.getId());
            if (userList != null && userList.size() > 0) {
                publishProgress(userList);
            } else {
                // Reached only when the cache is empty. A failed or null response publishes
                // nothing.
                ClientRecvObject clientRecvObject = SecretMicrobbsConnector.getMicrobbsAllNickName(ArticleDetailActivity.this, mMicroBBSBo.getId(), user);
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    final List<Entity> nickNames = (List<Entity>) clientRecvObject.getClientData();
                    if (nickNames.size() > 0) {
                        publishProgress(nickNames);
                    }

                    // The server list is written back to the cache on a separate thread, even when
                    // it is empty. This keeps doInBackground from waiting on the write.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MicrobbsDBDataManager.updateSecretMicrobbsMemeber(ArticleDetailActivity.this, user.getLoginId(), mMicroBBSBo.getId(), nickNames);
                        }
                    }).start();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(List<Entity>... values) {
            for (Entity nickNames : values[0]) {
                UserNickName name = (UserNickName) nickNames;
                if (!TextUtils.isEmpty(name.getUserNickName())) {
                    mUserTrueNameList.put(name.getUserId(), name.getUserNickName());
                }
            }
            if (mNoteControl != null) {
                mNoteControl.notifyDataSetChanged();
            }
        }
    }
}
