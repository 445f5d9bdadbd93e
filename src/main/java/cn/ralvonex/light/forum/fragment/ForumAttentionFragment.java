/*
 * Shows the forums the user follows as a list whose last row is a footer, marked by a null entry,
 * that offers login or post creation. refresh first reuses the cached list, then falls back to
 * loadFollow; resetData installs a new list and appends the null footer sentinel. initContentView
 * must run before rows are drawn, because it builds the adapter, image loader and display options
 * that getListItemView uses, and it registers with the event bus, which onDestroy undoes.
 */
package cn.ralvonex.light.forum.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ModuleTypeEnum;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.forum.ForumBaseFragment;
import cn.ralvonex.light.listener.LoadDataListener;
import cn.ralvonex.light.microbbs.MicroBBSCreateActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.StateListDrawableHelper;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.log.Log;
import cn.ralvonex.user.LoginUserManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;
import de.tavendo.autobahn.a;

import java.util.List;

public class ForumAttentionFragment extends ForumBaseFragment {

    private static final String TAG = ForumAttentionFragment.class.getSimpleName();

    /**
     * Both are built in initContentView and stay null until then.
     */
    protected DisplayImageOptions mOptions;
    protected ImageLoader mImageLoader = null;


    /**
     * A user who is not logged in is sent to login for a result; a logged-in user gets the
     * post-creation screen.
     */
    private void createPost(Activity activity, View view) {
        if (!LoginUserManager.isLogined(mConfiguration)) {
            ActivityBuilder.showLoginActivityForResult((Activity) getContext(), 2, 109);
        } else {
            activity.startActivity(new Intent(getContext(), MicroBBSCreateActivity.class));
        }
    }

    private void showLoginPrompt(View view) {
        ActivityBuilder.showLoginActivityForResult((Activity) getContext(), 2, 109);
    }

    @Override
    protected View getListItemView(int position, View view, ViewGroup viewGroup, Object object) {
        Activity activity = getActivity();
        // A detached fragment has no activity, so no row is built.
        if (activity == null) return null;
        // A null item is the footer sentinel that resetData appends after the real entries.
        if (object == null) {
            View.OnClickListener onClickListener = clicked -> createPost(activity, clicked);
            View footerView = LayoutInflater.from(getContext()).inflate(R.layout.item_markview_list_footer, viewGroup, false);
            View layout_create_post = footerView.findViewById(R.id.btn_build);
            layout_create_post.setOnClickListener(onClickListener);

            TextView txt_login_p1 = (TextView) footerView.findViewById(R.id.txt_login_p1);
            txt_login_p1.setTextColor(StyleUtils.getColor(getContext(), R.color.color_e3e3e3, R.color.color_000000));

            TextView create_group = (TextView) footerView.findViewById(R.id.create_group);
            if (create_group != null) {
                create_group.setTextColor(StyleUtils.getColor(getContext(), R.color.color_e3e3e3, R.color.color_000000));
                create_group.setOnClickListener(onClickListener);
            }
            // Logged-out users see the login prompt; logged-in users see the empty-data hint only
            // when the adapter holds a single row, the footer itself, e.g. a list of [null] gives
            // count 1.
            if (!LoginUserManager.isLogined(mConfiguration)) {
                footerView.findViewById(R.id.layout_login).setVisibility(View.VISIBLE);

            } else {
                footerView.findViewById(R.id.layout_login).setVisibility(View.GONE);
                if (mAdapter.getCount() == 1){
                    footerView.findViewById(R.id.layout_empty_data).setVisibility(View.VISIBLE);
                }else {
                    footerView.findViewById(R.id.layout_empty_data).setVisibility(View.GONE);
                }
            }

            footerView.findViewById(R.id.layout_login).setOnClickListener(clicked -> showLoginPrompt(clicked));

            // A null tag marks this view as the footer, so it is never recycled as an ordinary row
            // below.
            footerView.setTag(null);
            return footerView;
        }
        View view_layout = view;
        // A missing view or a recycled footer (null tag) means a fresh row layout is inflated.
        if (view_layout == null || view_layout.getTag() == null) {
            view_layout = View.inflate(getContext(), R.layout.item_markview_follow, null);
        }
        ForumModule markViewItem = (ForumModule) object;
        // Tagging with the module marks this view as a reusable row.
        view_layout.setTag(markViewItem);

        TextView title = (TextView) view_layout.findViewById(R.id.item_title);
        ImageView icon = (ImageView) view_layout.findViewById(R.id.item_icon);
        TextView txt_tag = (TextView) view_layout.findViewById(R.id.item_tag);
        View divider = view_layout.findViewById(R.id.divider);

        if (!TextUtils.isEmpty(markViewItem.getIconImageUrl())) {
            mImageLoader.displayImage(markViewItem.getIconImageUrl(), icon, mOptions, null);

        }
        divider.setBackgroundColor(StyleUtils.getColor(getContext(), R.color.color_2b2b2b, R.color.color_e0e0e0));
        title.setTextColor(StyleUtils.getColor(getContext(), R.color.color_e3e3e3, R.color.color_000000));
        txt_tag.setTextColor(StyleUtils.getColor(getContext(), R.color.color_222222, R.color.white));
        // The tag label appears only for LAIBA modules: permission 3 picks the private label, any
        // other value the plain one.
        if (markViewItem.getType() == ModuleTypeEnum.LAIBA) {
            txt_tag.setVisibility(View.VISIBLE);
            if (markViewItem.getPermission() == 3) {
                txt_tag.setText("私密部落");
            } else {
                txt_tag.setText("部落");
            }
        } else {
            txt_tag.setVisibility(View.GONE);
        }
        StateListDrawableHelper.setStateListDrawableToImageView(getContext(), markViewItem.getId(), icon, position);
        title.setText((markViewItem.getName()));
        return view_layout;
    }

    @Override
    protected void initContentView(View root) {
        mAdapter = new ListAdapter();

        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageForEmptyUri(R.drawable.image_default_loading);
        optionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
        optionsBuilder.showImageOnFail(R.drawable.image_default_loading);
        // Icons get rounded corners of radius 10, RGB_565 decoding, and the default loading image
        // for empty or failed URLs.
        optionsBuilder.displayer(new RoundedBitmapDisplayer(10));
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        mOptions = optionsBuilder.build();
        mImageLoader = ImageLoaderUtils.createImageLoader(getContext());

        setAdapter(mAdapter);
        setNeedHeaderView(false);
        setNeedLogin(true);
        setNeedNetwork(true);
        // This registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadData() {
        refresh(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The event bus delivers this event on the main thread; it is only logged.
     */
    public void onEventMainThread(a event) {
        Log.d(TAG, "onEventMainThread:" + event);
    }

    @Override
    protected void refresh(boolean fromMenu) {
        Log.d(TAG, "refresh@" + TAG + ": " + fromMenu);
        // Outside a menu refresh, any non-null cached list, even an empty one, is shown and the
        // network load is skipped.
        if (!fromMenu) {
            mDataList = (List<Entity>) getDataFromCache("forum_attention_cache_key");
            Log.d(TAG,"refresh@" + TAG + ": " + (mDataList != null?mDataList.size():null));

            if (mDataList != null) {
                refreshListView();
                return;
            }
        }

        // The spinner appears only when nothing is on screen yet, so a refresh over existing rows
        // stays quiet.
        if (mDataList == null || mDataList.size() == 0) {
            showProgressView();
        }

        loadFollow(new LoadDataListener() {
            @Override
            public void onFailed() {
                Log.d(TAG, "loadFollow@" + TAG + ": false");
                if (mDataList == null || mDataList.size() == 0) {
                    showNoDataView("您还没有关注过任何内容哦！");
                }
                resetListViewState();
            }

            @Override
            public void onSuccess(List<?> list) {
                // Success clears the empty view and logs the size; this callback does not assign
                // the list itself.
                removeEmptyView();

                Log.d(TAG, "loadFollow@" + TAG + ": " + list.size());

            }
        });
    }

    /**
     * The caller's list is kept and mutated, so it must be non-null and modifiable, since add
     * throws on an unmodifiable list. Three modules become four rows, the last being the footer.
     */
    public void resetData(List<?> list) {
        Log.d(TAG, "resetData@" + TAG + ": ");
        this.mDataList = (List<Entity>) list;
        this.mDataList.add(null);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_markview_root;
    }
}
