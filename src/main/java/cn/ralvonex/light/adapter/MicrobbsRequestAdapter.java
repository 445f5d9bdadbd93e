/*
 * Lists circle invites and join applications, lets the user accept a pending one from its row, and
 * tracks a multi-row selection. Tapping a row's result icon wraps the invite in a TaskData and
 * starts a LoadDataAsyncTaskEx with asyncLoader. That loader sends the invite or apply request
 * through MicrobbsConnector and, on success, marks the invite accepted or rejected and redraws.
 * The selection lives in mSelectedArray, keyed by list position, and changes row backgrounds only
 * while selection mode is on. Each row's child views are cached in a ViewHolder stored as the
 * row's tag.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MicrobbsInvite;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import java.util.List;

/**
 * 圈聊请加入或别人邀请加入的消息提示列表<br>
 * 提供数据，已经消息选择控制，选择操作的控制。<br>
 */
public class MicrobbsRequestAdapter extends BaseAdapter implements View.OnClickListener {
    public static String REQUEST_TYPE_IGNORE = "ignore";
    public static String REQUEST_TYPE_ACCEPT = "accept";

    /**
     * Task types stored in TaskData. The same number is forwarded to MicrobbsConnector and, after
     * success, decides whether the invite's state becomes 1 or 2.
     */
    private static final int ACCEPT_TYPE = 1;
    private static final int IGNORE_TYPE = 2;
    private final Activity mActivity;
    private boolean mIsSelecteStatus = false;
    private final List<Entity> mEntitys;
    private final Configuration mConfiguration;
    private final AvatarAdapterHelper mAvatarAdapterHelper;
    /**
     * Selected invites keyed by list position; the keys stay valid only while the list keeps its
     * order and length.
     */
    private final SparseArray<MicrobbsInvite> mSelectedArray = new SparseArray<MicrobbsInvite>();

    /**
     * Shared by every task this adapter starts. The param and taskArgs it receives must be the
     * TaskData built in onClick, which holds the task type and the invite.
     */
    private final AsyncLoadDataListener asyncLoader = new AsyncLoadDataListener() {
        @Override
        public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object param) {
            TaskData taskArgs = (TaskData)param;
            MicrobbsInvite invite = (MicrobbsInvite)taskArgs.getObjectData();
            // Type 0 goes through handleMicrobbsInvite and any other type through
            // handleMicrobbsApply. The two calls take the task type and the other user's id in
            // opposite order.
            if (invite.getType() == 0) {
                return MicrobbsConnector.handleMicrobbsInvite(mActivity, invite.getId(), invite.getCategoryId(), taskArgs.getType(),
                    invite.getOtherUserId(), LoginUserManager.getLoginUser(mConfiguration));
            } else {
                return MicrobbsConnector.handleMicrobbsApply(mActivity, invite.getId(), invite.getCategoryId(), invite.getOtherUserId(), taskArgs.getType(),
                    LoginUserManager.getLoginUser(mConfiguration));
            }
        }

        @Override
        public void onGetAsyncLoadDataCompleted(Object taskArgs, Object result) {
            ClientRecvObject clientRecvObject = (ClientRecvObject)result;
            TaskData taskData = (TaskData)taskArgs;
            MicrobbsInvite invite = (MicrobbsInvite)taskData.getObjectData();
            // Only a non-null, successful result changes state. notifyDataSetChanged then rebinds
            // the row, so bindHolder swaps the icon and drops its click listener.
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                if (taskData.getType() == ACCEPT_TYPE) {
                    invite.setState(1);
                    ContextUtils.showToast(mActivity, mActivity.getString(R.string.microbbs_accept));

                } else {
                    invite.setState(2);
                    ContextUtils.showToast(mActivity, mActivity.getString(R.string.microbbs_reject));
                }
                notifyDataSetChanged();
            } else {
                // Any other outcome, including a null result, is passed to
                // ClientMessageUtils.showErrorMessage and leaves the invite pending.
                ClientMessageUtils.showErrorMessage(mActivity, clientRecvObject);
            }
        }

        @Override
        public void onGetAsyncLoadDataCanceled(Object param) {
        }
    };

    /**
     * Caches a row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    static class ViewHolder {
        ImageView avatar;

        TextView name;

        TextView notify;

        ImageView resultIcon;

        TextView content;

        LinearLayout contentLinearLayout;

        TextView start;

        TextView end;
    }

    /**
     * The entity list is held by reference and may be null; getCount and getItem treat a null list
     * as empty.
     */
    public MicrobbsRequestAdapter(final Activity activity, final Configuration configuration,
                                  final AvatarAdapterHelper helper, final List<Entity> entitys) {
        mActivity = activity;
        mConfiguration = configuration;
        mEntitys = entitys;
        mAvatarAdapterHelper = helper;
    }

    /**
     * 绑定列表
     *
     * @param invite
     * @param holder
     */
    private void bindHolder(final MicrobbsInvite invite, final ViewHolder holder) {
        // The placeholder and rounding are set before the helper shows the real avatar, so a
        // reused row does not keep the previous user's picture.
        holder.avatar.setImageResource(R.drawable.useravatar);
        BitmapUtils.setRoundedCornerBitmap(holder.avatar, 8.0f);
        mAvatarAdapterHelper.showAvatar(holder.avatar, invite.getOtherUserId());
        holder.name.setText(invite.getOtherUserName());
        int resource = 0;
        // Only a pending invite (state 0) keeps the result icon clickable. Handled ones get a null
        // listener, so a reused row cannot submit the same invite again.
        if (invite.getState() == 0) {
            holder.resultIcon.setOnClickListener(this);
        } else {
            holder.resultIcon.setOnClickListener(null);
        }
        // Type 0 is worded as an invite and any other type as an application, each formatted with
        // the circle's name.
        if (invite.getType() == 0) {
            resource = R.string.microbbs_invite_notify;
        } else {
            resource = R.string.microbbs_apply_notify;
        }
        final String notifyText = mActivity.getString(resource, invite.getCategoryName());
        holder.notify.setText(notifyText);

        String content = invite.getContent();

        // Invites never show the message block. Applications show it only when the content is
        // non-empty and not the literal "无", and the hidden branches also clear the text.
        if (invite.getType() == 0) {
            holder.contentLinearLayout.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(content)) {
            holder.contentLinearLayout.setVisibility(View.GONE);
            holder.content.setText("");
        } else if (content.equals("无")) {
            holder.contentLinearLayout.setVisibility(View.GONE);
            holder.content.setText("");
        } else {
            holder.content.setVisibility(View.VISIBLE);
            holder.contentLinearLayout.setVisibility(View.VISIBLE);
            holder.content.setText(content);
        }

        // State 0 shows the accept button, 1 the accepted mark and 2 the refused mark, matching
        // the states set in onGetAsyncLoadDataCompleted.
        if (invite.getState() == 0) {
            holder.resultIcon.setImageResource(R.drawable.accept);
        } else if (invite.getState() == 1) {
            holder.resultIcon.setImageResource(R.drawable.already_accept);
        } else if (invite.getState() == 2) {
            holder.resultIcon.setImageResource(R.drawable.refuse);
        }
        // Both clickable views carry the invite, so onClick can act on it without a position
        // lookup.
        holder.avatar.setTag(invite);
        holder.resultIcon.setTag(invite);
        holder.avatar.setOnClickListener(this);
        holder.name.setTextColor(mActivity.getResources().getColor(StyleUtils.getMainColorRes(mActivity)));
        holder.notify.setTextColor(mActivity.getResources().getColor(StyleUtils.getSecondaryColorRes(mActivity)));
        holder.content.setTextColor(mActivity.getResources().getColor(StyleUtils.getSecondaryColorRes(mActivity)));
        holder.start.setTextColor(mActivity.getResources().getColor(StyleUtils.getSecondaryColorRes(mActivity)));
        holder.end.setTextColor(mActivity.getResources().getColor(StyleUtils.getSecondaryColorRes(mActivity)));
    }

    @Override
    public int getCount() {
        return mEntitys == null ? 0 : mEntitys.size();
    }

    @Override
    public Object getItem(int position) {
        return mEntitys == null ? null : mEntitys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public SparseArray<MicrobbsInvite> getSelectedList() {
        return mSelectedArray;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final MicrobbsInvite info = (MicrobbsInvite)getItem(position);
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(mActivity, R.layout.microbbs_invited_list, null);
            holder.avatar = (ImageView)view.findViewById(R.id.avatar);
            holder.name = (TextView)view.findViewById(R.id.name);
            holder.notify = (TextView)view.findViewById(R.id.notify);
            holder.resultIcon = (ImageView)view.findViewById(R.id.result_icon);
            holder.content = (TextView)view.findViewById(R.id.content);
            holder.contentLinearLayout = (LinearLayout)view.findViewById(R.id.fragment_layout);
            holder.start = (TextView)view.findViewById(R.id.start);
            holder.end = (TextView)view.findViewById(R.id.end);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        bindHolder(info, holder);
        // The normal background is set on every bind and then replaced only for a selected row in
        // selection mode, so a reused row never keeps the selected look.
        view.setBackgroundResource(StyleUtils.getListItemBgRes(mActivity));
        if (mIsSelecteStatus && mSelectedArray.get(position) != null) {
            view.setBackgroundResource(StyleUtils.getListItemSelectedBg(mActivity));
        }
        return view;
    }

    /**
     * Compares counts only: the result is true once the selection holds as many entries as the
     * list, as after setSelectedAll(true).
     */
    public boolean isCheckedAll() {
        return mSelectedArray.size() == mEntitys.size();
    }

    @Override
    public void onClick(View view) {
        // This adapter is the click listener for the result icon and avatar views it binds; the
        // view id chooses the action and the tag carries the invite.
        final int id = view.getId();
        final MicrobbsInvite invite = (MicrobbsInvite)view.getTag();
        if (id == R.id.result_icon) {
            final TaskData taskData = new TaskData(ACCEPT_TYPE, invite);
            new LoadDataAsyncTaskEx(mActivity, asyncLoader, taskData, mActivity.getString(R.string.submiting)).execute();
        } else if (id == R.id.tv_ignore_request) {
            final TaskData taskData = new TaskData(IGNORE_TYPE, invite);
            new LoadDataAsyncTaskEx(mActivity, asyncLoader, taskData, mActivity.getString(R.string.submiting)).execute();
        } else if (id == R.id.avatar) {
            User user = new User();
            Entity object = (Entity) view.getTag();
            if (object instanceof MicrobbsInvite) {
                user.setLoginId(((MicrobbsInvite)object).getOtherUserId());
            }
            // A login id that stays 0 or below opens no profile.
            if (user.getLoginId() > 0) {
                ActivityBuilder.showMyProfileActivity(mActivity, user);
            }
        }
    }

    /**
     * Leaving selection mode clears the selection and redraws; entering it changes nothing visible
     * until the next redraw.
     */
    public void setIsSelecteStatus(final boolean isSelecteStatus) {
        mIsSelecteStatus = isSelecteStatus;
        if (!isSelecteStatus) {
            mSelectedArray.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Toggles the row at the given position in or out of the selection, only while selection mode
     * is on; for example, clicking position 2 twice adds it and then removes it.
     */
    public void setItemClicked(final int position) {
        if (mIsSelecteStatus) {
            if (mSelectedArray.get(position) != null) {
                mSelectedArray.remove(position);
            } else {
                mSelectedArray.put(position, (MicrobbsInvite)mEntitys.get(position));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Works whether or not selection mode is on, though selected backgrounds show only in that
     * mode. Selecting all puts in every position from 0 to size minus 1.
     */
    public void setSelectedAll(final boolean isSelectedAll) {
        if (isSelectedAll) {
            for (int i = 0; i < mEntitys.size(); i++) {
                mSelectedArray.put(i, (MicrobbsInvite)mEntitys.get(i));
            }
        } else {
            mSelectedArray.clear();
        }
        notifyDataSetChanged();
    }
}
