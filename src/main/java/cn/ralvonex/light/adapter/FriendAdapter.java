/*
 * Builds friend-list rows from a mixed entity list, choosing each row's content by runtime type,
 * and turns button taps into friend-request calls. getView resets the shared widgets, fills name,
 * user id and info from the matching entity branch, then loads the avatar and applies theme
 * colours. Accept and ignore buttons carry their FriendRequestBo as a view tag; onClick reads it
 * back and hands it to FriendRequestUtils with an action string and the listener given at
 * construction. Selection state comes only from the userIds map passed to the seven-argument
 * constructor.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.PeopleBo;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserLocationBo;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.bo.FriendRequestBo;
import cn.ralvonex.twitter.relation.AsyncTaskDealtListener;
import cn.ralvonex.twitter.relation.FriendRequestUtils;
import cn.ralvonex.util.BitmapUtils;

import java.util.List;

/**
 * One row layout serves four entity types: UserLocationBo, RalvonexUserBo, FriendRequestBo and
 * PeopleBo. Clicks on row buttons come back through this adapter and are routed by view id and
 * tag.
 */
public class FriendAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = FriendAdapter.class.getSimpleName();
    public static String REQUEST_TYPE_ACCEPT = "accept";
    public static String REQUEST_TYPE_IGNORE = "ignore";
    private final Activity mActivity;
    private List<Entity> entities;
    /**
     * Controls whether the selection icon is visible at all; only the seven-argument constructor
     * can set it true.
     */
    private final boolean isInvite;
    /**
     * Keys are user ids. A non-null value marks that user as selected; this drives the selection
     * icon for RalvonexUserBo and PeopleBo rows.
     */
    private final SparseArray<String> userIds;
    private final User loginedUser;
    private final AvatarAdapterHelper avatarAdapterHelper;
    /**
     * Receives the result of accept and ignore requests; when null, those buttons do nothing.
     */
    private final AsyncTaskDealtListener asyncTaskDealtListener;

    public FriendAdapter(Activity mActivity, User loginedUser, List<Entity> entities,
                         AvatarAdapterHelper avatarAdapterHelper) {
        // Delegates with a null listener, so accept and ignore taps on rows built by this adapter
        // are dropped.
        this(mActivity, loginedUser, entities, avatarAdapterHelper, null);
    }

    /**
     * Non-invite mode: the selection icon is hidden and no user counts as selected.
     */
    public FriendAdapter(Activity mActivity, User loginedUser, List<Entity> entities,
                         AvatarAdapterHelper avatarAdapterHelper, AsyncTaskDealtListener asyncTaskDealtListener) {
        this.mActivity = mActivity;
        this.entities = entities;
        // Without an id map, every RalvonexUserBo and PeopleBo row shows the unselected icon.
        this.isInvite = false;
        this.userIds = null;
        this.loginedUser = loginedUser;
        this.avatarAdapterHelper = avatarAdapterHelper;
        this.asyncTaskDealtListener = asyncTaskDealtListener;
    }

    public FriendAdapter(Activity mActivity, User loginedUser, List<Entity> entities,
                         AvatarAdapterHelper avatarAdapterHelper, AsyncTaskDealtListener asyncTaskDealtListener,
                         SparseArray<String> userIds, boolean isInvite) {
        // The adapter only reads userIds and never changes it, so the caller must update the map
        // and refresh the list to change selection icons.
        this.isInvite = isInvite;
        this.mActivity = mActivity;
        this.userIds = userIds;
        this.entities = entities;
        this.loginedUser = loginedUser;
        this.avatarAdapterHelper = avatarAdapterHelper;
        this.asyncTaskDealtListener = asyncTaskDealtListener;
    }

    /**
     * Values below 1000 keep their number with the nearby_mi unit string; from 1000 up, the number
     * is divided by 1000 and rounded up, with the nearby_gongli unit string. Example: 1500 gives 1
     * with remainder 500, so 2; 2000 gives exactly 2; 999 stays 999.
     */
    public String distanceChange(int distance) {
        String distanceStr;
        String distanceUnit = mActivity.getString(R.string.nearby_mi);
        distanceStr = String.valueOf(distance);
        if (distance >= 1000) {
            distanceUnit = mActivity.getString(R.string.nearby_gongli);
            int kilometres = distance / 1000;
            if (distance % 1000 > 0) {
                kilometres += 1;
            }
            distanceStr = String.valueOf(kilometres);
        }
        return distanceStr + distanceUnit;
    }

    @Override
    public int getCount() {
        // Unlike the other adapters, there is no null guard here, so entities must never be null.
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object object = getItem(position);
        // Rows use no holder, so each recycled view is searched again by id and every field is
        // reset below.
        View view = convertView;
        if (convertView == null) {
            view = View.inflate(mActivity, R.layout.friend_item, null);
        }
        ImageView avatarImageView = (ImageView) view.findViewById(R.id.avatar);
        TextView nameTextView = (TextView) view.findViewById(R.id.name);
        TextView infoTextView = (TextView) view.findViewById(R.id.info);
        ImageView multiMode = (ImageView) view.findViewById(R.id.ivselect);
        LinearLayout llActionlayout = (LinearLayout) view.findViewById(R.id.ll_request);
        TextView tvSayHi = (TextView) view.findViewById(R.id.tv_say_hi);
        TextView tvAccept = (TextView) view.findViewById(R.id.tv_accept_request);
        TextView tvIgnore = (TextView) view.findViewById(R.id.tv_ignore_request);

        TextView tvDistanceView = (TextView) view.findViewById(R.id.distance);

        // These defaults are kept if the entity matches none of the four types: empty name and
        // info, and user id 0.
        String name = "";
        int userId = 0;
        String info = "";
        if (isInvite) {
            multiMode.setVisibility(View.VISIBLE);
        } else {
            multiMode.setVisibility(View.GONE);
        }
        tvSayHi.setOnClickListener(this);
        tvSayHi.setVisibility(View.GONE);

        // Accept and ignore start hidden so that a recycled request row does not carry its buttons
        // into other rows.
        tvAccept.setVisibility(View.GONE);
        tvIgnore.setVisibility(View.GONE);

        // The placeholder stays when avatars are disabled or no helper was supplied; otherwise it
        // shows until the helper loads the real image.
        avatarImageView.setImageResource(R.drawable.useravatar);
        BitmapUtils.setRoundedCornerBitmap(avatarImageView, 8f);
        // A fresh User holding the row's id and name becomes the say-hi tag that onClick reads
        // back.
        User user = new User();
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils
                .getConfig(mActivity);
        if (object instanceof UserLocationBo) {
            UserLocationBo userLocationBo = (UserLocationBo) object;
            name = userLocationBo.getUserName();
            userId = userLocationBo.getUserId();
            info = userLocationBo.getIntr();
            user.setLoginId(userId);
            user.setUserName(name);
            tvSayHi.setTag(user);
            tvSayHi.setVisibility(View.VISIBLE);
            infoTextView.setVisibility(View.GONE);
            // 距离
            int distance = userLocationBo.getDistance();
            // A zero or negative distance hides the label instead of showing "0".
            if (distance > 0) {
                tvDistanceView.setText(distanceChange(distance));
                tvDistanceView.setVisibility(View.VISIBLE);
            } else {
                tvDistanceView.setVisibility(View.GONE);
            }
        } else if (object instanceof RalvonexUserBo) {
            infoTextView.setVisibility(View.GONE);
            RalvonexUserBo ralvonexUserBo = (RalvonexUserBo) object;
            name = ralvonexUserBo.getName();
            userId = ralvonexUserBo.getId();
            info = ralvonexUserBo.getAboutMe();
            user.setLoginId(userId);
            user.setUserName(name);
            tvSayHi.setTag(user);
            // A user counts as selected when the map holds a non-null value for that id.
            if (userIds != null && userIds.get(userId) != null) {
                multiMode.setImageResource(R.drawable.ic_selected);
            } else {
                multiMode.setImageResource(R.drawable.ic_unselect);
            }
        } else if (object instanceof FriendRequestBo) {
            multiMode.setVisibility(View.GONE);
            FriendRequestBo requestBo = (FriendRequestBo) object;
            name = requestBo.getUserName();
            userId = requestBo.getUserId();
            info = requestBo.getContent();
            // Status 0 shows the accept and ignore buttons and tags both with the request;
            // statuses 1 and 2 hide the action layout and replace the info text with a fixed
            // string.
            if (requestBo.getStatus() == 0) {
                llActionlayout.setVisibility(View.VISIBLE);
                tvAccept.setVisibility(View.VISIBLE);
                tvIgnore.setVisibility(View.VISIBLE);
                tvAccept.setOnClickListener(this);
                tvIgnore.setOnClickListener(this);
                tvAccept.setTag(object);
                tvIgnore.setTag(object);
            } else if (requestBo.getStatus() == 1) {
                llActionlayout.setVisibility(View.GONE);
                info = mActivity.getString(R.string.already_accept);
            } else if (requestBo.getStatus() == 2) {
                llActionlayout.setVisibility(View.GONE);
                info = mActivity.getString(R.string.already_ignore);
            }
        } else if (object instanceof PeopleBo) {
            infoTextView.setVisibility(View.GONE);
            PeopleBo peopleBo = (PeopleBo) object;
            name = peopleBo.getUserName();
            userId = peopleBo.getUserId();
            info = peopleBo.getIntro();
            user.setLoginId(userId);
            user.setUserName(name);
            tvSayHi.setTag(user);
            if (userIds != null && userIds.get(userId) != null) {
                multiMode.setImageResource(R.drawable.ic_selected);
            } else {
                multiMode.setImageResource(R.drawable.ic_unselect);
            }
        }

        // Avatar loading needs both the configuration flag and a helper; rows of no known type ask
        // for user id 0.
        if (configuration.isDisplayAvatar() && avatarAdapterHelper != null) {
            avatarAdapterHelper.showAvatar(avatarImageView, userId);
        }
        tvSayHi.setVisibility(View.GONE);

        nameTextView.setText(name);
        infoTextView.setText(info);
        // Colours and background come from StyleUtils on every bind, so recycled rows follow the
        // current theme.
        nameTextView.setTextColor(mActivity.getResources().getColor(StyleUtils.getMainColorRes(mActivity)));
        infoTextView.setTextColor(mActivity.getResources().getColor(StyleUtils.getSecondaryColorRes(mActivity)));
        view.setBackgroundResource(StyleUtils.getListItemBgRes(mActivity));
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_say_hi) {
            Object object = v.getTag();
            if (object instanceof User) {
                User user = (User) object;
                new FriendRequestUtils(mActivity, loginedUser).onSayHi(user);
            }
        } else if (v.getId() == R.id.tv_accept_request || v.getId() == R.id.tv_ignore_request) {
            Object object = v.getTag();
            // Without a listener, accept and ignore taps are dropped before the tag is even read.
            if (asyncTaskDealtListener == null) {
                return;
            }
            if (object instanceof FriendRequestBo) {
                FriendRequestBo requestBo = (FriendRequestBo) object;
                if (v.getId() == R.id.tv_accept_request) {
                    // Both actions go through requestAccept and differ only in the action string
                    // passed.
                    new FriendRequestUtils(mActivity, loginedUser).requestAccept(requestBo, REQUEST_TYPE_ACCEPT, asyncTaskDealtListener);
                } else if (v.getId() == R.id.tv_ignore_request) {
                    new FriendRequestUtils(mActivity, loginedUser).requestAccept(requestBo, REQUEST_TYPE_IGNORE, asyncTaskDealtListener);
                }
            }
        }
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up at the next
     * redraw.
     */
    public void setDataAndNotifyChanged(List<Entity> data) {
        this.entities = data;
        notifyDataSetChanged();
    }

    /**
     * Rounds the avatar corners once the real image has loaded, with the same 8f radius used for
     * the placeholder.
     */
    public static class FriendAvatarAdapterHelper extends AvatarAdapterHelper {

        public FriendAvatarAdapterHelper(Context context) {
            super(context);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ImageView imageView = (ImageView) view;
            BitmapUtils.setRoundedCornerBitmap(imageView, 8f);
        }
    }
}
