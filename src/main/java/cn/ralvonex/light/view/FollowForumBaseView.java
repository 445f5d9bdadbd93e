/*
 * Lists forum modules with a follow button on each row and keeps the names of the followed modules
 * in mFollowList. Every request goes through the base view's listener as a TaskData type.
 * requestData queues the follow list load. sendRequestData picks a MarkConnector or
 * MicrobbsConnector call by type. processRequestData rebuilds mFollowList from the loaded list.
 * requestDataComplete flips the clicked button after a follow or unfollow. getListItemView reads
 * mFollowList to choose each button's text, so rows show the correct state only after the follow
 * list has been processed.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.StateListDrawableHelper;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.MarkConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class FollowForumBaseView extends ForumBaseView {

    private static final String TAG = FollowForumBaseView.class.getSimpleName();

    /**
     * Task type for loading the whole follow list; it also forms the cache key through
     * getCacheKey.
     */
    private static final int KEY_LOAD_FOLLOW_DATA = 1;

    /**
     * Task types for leaving (3) or joining (2) one module, both started from toggleFollow.
     */
    private static final int KEY_LOAD_NOT_FOLLOW_ITEM = 3;

    private static final int KEY_LOAD_FOLLOW_ITEM = 2;

    //已关注模块的名称
    protected List<String> mFollowList = new ArrayList<>();

    /**
     * The base constructor inflates the layout and starts the first follow list load.
     */
    public FollowForumBaseView(Context context) {
        super(context);
    }

    /**
     * The button's current text decides the direction: a row showing the followed label starts an
     * unfollow, and any other text starts a follow. The refresh flag true makes the base loader
     * skip the cache, so each click reaches the server. The button is stored as ext data so
     * requestDataComplete can update this same view.
     */
    private void toggleFollow(ForumModule forumModule, View view) {
        TextView textView = (TextView) view;
        Log.e(TAG, "getListItemView: " + textView.getTag());
        // When no user is logged in, the login screen is opened for a result and no task is
        // started.
        if (!LoginUserManager.isLogined(mCfg)) {
            ActivityBuilder.showLoginActivityForResult((Activity) getContext(), 2, 109);
        } else {
            TaskData taskData;
            if ("已关注".contentEquals(textView.getText())) {
                taskData = new TaskData(KEY_LOAD_NOT_FOLLOW_ITEM, forumModule, true);
            } else {
                taskData = new TaskData(KEY_LOAD_FOLLOW_ITEM, forumModule, true);
            }
            taskData.setExtData(textView);
            LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(getContext(), mCfg, mListener, taskData);
            task.execute();
        }
    }

    /**
     * Binds an existing row view to one ForumModule, using the paired colors and drawables that
     * StyleUtils chooses between. The button state comes from mFollowList.
     */
    @Override
    protected View getListItemView(int position, View itemView, ViewGroup parent, Object object) {
        final ForumModule forumModule = (ForumModule) object;
        TextView textView = (TextView) itemView.findViewById(R.id.item_title);
        TextView textDesc = (TextView) itemView.findViewById(R.id.item_desc);
        ImageView iconView = (ImageView) itemView.findViewById(R.id.item_icon);
        TextView followButton = (TextView) itemView.findViewById(R.id.btn_follow);

        View view = itemView.findViewById(R.id.divider);
        view.setBackgroundColor(StyleUtils.getColor(getContext(), R.color.color_2b2b2b, R.color.color_e0e0e0));

        StateListDrawableHelper.setStateListDrawableToImageView(getContext(),
                forumModule.getId(), iconView, position);
        textView.setText(forumModule.getName());
        textDesc.setText(forumModule.getDescribe());

        textView.setTextColor(StyleUtils.getColor(getContext(), R.color.color_e3e3e3, R.color.color_000000));
        textDesc.setTextColor(StyleUtils.getColor(getContext(), R.color.color_8e8e8e, R.color.color_aaaaaa));

        // Membership is checked by module name, not id, so two modules with the same name show the
        // same follow state.
        if (mFollowList.contains(forumModule.getName())) {
            followButton.setText("已关注");
            followButton.setTextColor(StyleUtils.getColor(getContext(), R.color.color_8e8e8e, R.color.color_aaaaaa));
            followButton.setBackground(StyleUtils.getDrawable(getContext(), R.drawable.bg_item_forum_follow, R.drawable.bg_item_forum_follow_n));
        } else {
            followButton.setText("关注");
            followButton.setTextColor(StyleUtils.getColor(getContext(), R.color.color_1d5588, R.color.color_308ee3));
            followButton.setBackground(StyleUtils.getDrawable(getContext(), R.drawable.bg_item_forum_unfollow, R.drawable.bg_item_forum_unfollow_n));
        }
        // The name in the tag is what requestDataComplete adds to or removes from mFollowList.
        followButton.setTag(forumModule.getName());
        followButton.setOnClickListener(v -> toggleFollow(forumModule, v));
        return itemView;

    }

    /**
     * The cast requires the hosting context to be MainActivity.
     */
    private void onSearchButtonClick(View view) {
        ((MainActivity) getContext()).onSearchItemClick();
    }

    /**
     * The base call sets the adapter first; the footer with the search button is then added to the
     * inner ListView.
     */
    @Override
    protected void initListView(PullToRefreshListView refreshListView) {
        super.initListView(refreshListView);
        View footerView = View.inflate(getContext(), R.layout.item_mainforum_list_footer, null);
        footerView.findViewById(R.id.btn_search).setOnClickListener(v -> onSearchButtonClick(v));
        mListView.getRefreshableView().addFooterView(footerView);
    }

    @Override
    protected void requestDataComplete(TaskData data, ClientRecvObject clientRecvObject) {
        // The base loader neither publishes nor caches an empty list, so an empty follow list from
        // the server is applied and cached here. A full one needs nothing here.
        if (data.getType() == KEY_LOAD_FOLLOW_DATA && clientRecvObject != null && clientRecvObject.isSuccess()
                && clientRecvObject.getClientData() instanceof List<?> && ((List<?>) clientRecvObject.getClientData()).isEmpty()) {
            processRequestData(KEY_LOAD_FOLLOW_DATA, clientRecvObject.getClientData());
            CacheDataManager.setDataToCache(getContext(), getCacheKey(KEY_LOAD_FOLLOW_DATA), clientRecvObject.getClientData());
        }
        // Follow and unfollow results update the clicked button.
        if (data.getType() == KEY_LOAD_FOLLOW_ITEM || data.getType() == KEY_LOAD_NOT_FOLLOW_ITEM) {
            // For follow and unfollow tasks the reply is read directly, so sendRequestData must
            // return a reply for these types.
            Log.e(TAG, "requestDataComplete 结果：" + clientRecvObject.getMessage());
            if (!clientRecvObject.isSuccess()) {
                ContextUtils.showToast(getContext(), clientRecvObject.getMessage());
            } else {
                // This is the button stored by toggleFollow; its text still shows the state from
                // before the click.
                TextView textView = (TextView) data.getExtData();
                // The unfollowed label means the follow just succeeded. The name is added and the
                // button switches to the followed look. Otherwise the name is removed and the
                // button switches back.
                if ("关注".contentEquals(textView.getText())) {
                    mFollowList.add((String) textView.getTag());
                    textView.setText("已关注");
                    textView.setTextColor(StyleUtils.getColor(getContext(), R.color.color_8e8e8e, R.color.color_aaaaaa));
                    textView.setBackground(StyleUtils.getDrawable(getContext(), R.drawable.bg_item_forum_follow, R.drawable.bg_item_forum_follow_n));
                    Toast.makeText(getContext(), "关注成功", Toast.LENGTH_LONG).show();
                } else {
                    mFollowList.remove(textView.getTag());
                    textView.setText("关注");
                    textView.setTextColor(StyleUtils.getColor(getContext(), R.color.color_1d5588, R.color.color_308ee3));
                    textView.setBackground(StyleUtils.getDrawable(getContext(), R.drawable.bg_item_forum_unfollow, R.drawable.bg_item_forum_unfollow_n));
                    Toast.makeText(getContext(), "取关成功", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Queues a follow list load with no module. When isRefresh is false, the base listener can
     * serve a cached list.
     */
    @Override
    protected void requestData(boolean isRefresh) {
        new LoadDataAsyncTaskEx(getContext(), mCfg, mListener,
                new TaskData(KEY_LOAD_FOLLOW_DATA, null, isRefresh), null).execute();
    }

    /**
     * Called from the base listener's onGetAsyncLoadData for each task type. Types other than 1, 2
     * and 3 yield null.
     */
    @Override
    protected ClientRecvObject sendRequestData(TaskData data) {
        ClientRecvObject toClientObject = null;
        if (data.getType() == KEY_LOAD_FOLLOW_DATA) {
            Log.e(TAG, "sendRequestData KEY_LOAD_FOLLOW_DATA");
            toClientObject = MarkConnector.getFollows(getContext(), mUser);
        } else if (data.getType() == KEY_LOAD_FOLLOW_ITEM) {
            ForumModule object = (ForumModule) data.getObjectData();
            // A null module falls back to the id "lookout".
            String id = object == null ? "lookout" : object.getId();
            // A MicrobbsBo is joined; any other module is added through addMicrobbs with its id.
            if (object instanceof MicrobbsBo) {
                Log.e(TAG, "sendRequestData KEY_LOAD_FOLLOW_ITEM MicrobbsBo");
                toClientObject = MicrobbsConnector.joinMicrobbs(getContext(), id, mUser);
            } else {
                Log.e(TAG, "sendRequestData KEY_LOAD_FOLLOW_ITEM not MicrobbsBo");
                toClientObject = MicrobbsConnector.addMicrobbs(getContext(), id, mUser);
            }
        } else if (data.getType() == KEY_LOAD_NOT_FOLLOW_ITEM) {
            Log.e(TAG, "sendRequestData KEY_LOAD_NOT_FOLLOW_ITEM");
            ForumModule object = (ForumModule) data.getObjectData();
            // Unfollow reads the module's id directly, so it needs a non-null module.
            toClientObject = MicrobbsConnector.quitMicrobbs(getContext(), object.getId(), mUser);
        }
        return toClientObject;
    }

    /**
     * Only the follow list type is handled; the data is cast unchecked to a list of ForumModule.
     */
    @Override
    protected void processRequestData(int dataType, Object clientData) {
        if (dataType == KEY_LOAD_FOLLOW_DATA) {
            List<ForumModule> listClientData = (List<ForumModule>) clientData;
            // Each load replaces the whole set. An empty reply comes through requestDataComplete,
            // as the base loader does not publish it.
            mFollowList.clear();
            // For example, a reply holding modules named A and B leaves mFollowList as [A, B],
            // whatever it held before.
            for (ForumModule module : listClientData) {
                mFollowList.add(module.getName());
            }
        }
    }

}
