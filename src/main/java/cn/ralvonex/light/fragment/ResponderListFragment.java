/*
 * Shows the responders for one QuestionType, loading them through QuestionUtils.loadResponderList
 * into the inherited mList and drawing each row with an invite button whose state comes from the
 * responder's flag. A type id of 0 turns pull-to-refresh off, requests page 0 and replaces the
 * list. Any other id pages forward on pull-up and appends each page. In that paged mode, an error
 * while rows are shown adds a footer. loadManual and the refresh listener share isNoMore and that
 * footer view, so the footer is attached at most once and is detached before each new request.
 */
package cn.ralvonex.light.fragment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.QuestionType;
import cn.ralvonex.light.bo.Responder;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.util.QuestionUtils;
import cn.ralvonex.light.util.RxUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.light.widget.InviteButton;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;

import java.util.ArrayList;

/**
 * 问答模块回答者列表
 */
public class ResponderListFragment extends LiveBaseListFragment {

    /**
     * Page sent with each request: it starts at 1, initListView sets it to 0 for type id 0, and
     * each pull-up adds one unless the footer is showing.
     */
    private int pageNo = 1;
    private OnInviteBtnClickListener inviteBtnClickListener;
    private ResponderListAdapter mAdapter;
    private QuestionType responderType;
    private View noMoreinfoView;
    /**
     * True exactly while noMoreinfoView is attached as a list footer. loadManual clears it at the
     * start of each load, and onError sets it again.
     */
    private boolean isNoMore = false;

    /**
     * Both setters return this, so the factory can chain them on a new fragment.
     */
    public static ResponderListFragment getInstance(QuestionType responderType, OnInviteBtnClickListener inviteBtnClickListener) {
        return new ResponderListFragment().setInviteBtnClickListener(inviteBtnClickListener)
                .setResponderType(responderType);
    }

    /**
     * Issues one request for the current pageNo and keeps its disposable in mDisposables. Results
     * arrive in onNext, failures in onError.
     */
    private void loadManual() {
        // 如果是手动加载，网络不可用不再显示网络异常界面
        mEmptyViewHelper.setNoNetworkEmptyView(false);
        if (this.isNoMore) {
            // Detaches the footer before requesting, so a retry does not show the footer during
            // the load.
            mListView.getRefreshableView().removeFooterView(this.noMoreinfoView);
            this.isNoMore = false;
        }
        mDisposables.add(QuestionUtils.loadResponderList(mAct, this.responderType, new RxUtils.OnFinishListener<ArrayList<Entity>>() {
            @Override
            public boolean onError(Throwable throwable) {
                mListView.onRefreshComplete();
                // With no rows, any failure shows the error empty view. Only error code -317 first
                // swaps the tip text for the server's message.
                if (mList.size() == 0) {
                    if (throwable instanceof RxUtils.ClientRecvErrorException) {
                        final ClientRecvObject clientRecvObject = ((RxUtils.ClientRecvErrorException) throwable)
                                .getClientRecvObject();
                        if (clientRecvObject.getErrorCode() == -317) {
                            mEmptyViewHelper.setTipText(clientRecvObject.getMessage());
                        }
                    }
                    mEmptyViewHelper.setErrorEmptyView();
                } else if ((WidgetUtils.parseInt(ResponderListFragment.this.responderType.getId()) != 0)
                        && !ResponderListFragment.this.isNoMore) {
                    // With rows already shown in paged mode, a failure is shown as the end-of-list
                    // footer. The isNoMore guard keeps it from being added twice.
                    mListView.getRefreshableView().addFooterView(noMoreinfoView);
                    isNoMore = true;
                }
                return false;
            }

            @Override
            public void onNext(ArrayList<Entity> entityList) {
                mListView.OnRefreshSuccess();
                // An empty page while rows exist changes nothing. An empty first load falls back
                // to the error empty view.
                if (entityList.size() > 0) {
                    if (WidgetUtils.parseInt(ResponderListFragment.this.responderType.getId()) == 0) {
                        // Type id 0 is a single unpaged load, so new results replace the old rows
                        // instead of appending.
                        mList.clear();
                    } else {
                        isNoMore = false;
                    }
                    mList.addAll(entityList);
                    mAdapter.notifyDataSetChanged();
                } else if (mList.size() == 0) {
                    mEmptyViewHelper.setErrorEmptyView();
                }
            }
        }, pageNo));
    }

    @Override
    protected BaseAdapter initAdapter() {
        mAdapter = new ResponderListAdapter();
        return mAdapter;
    }

    @Override
    protected void initListView() {
        // 分类 id 为 0 时，屏蔽刷新功能
        if ((this.responderType != null) && (WidgetUtils.parseInt(this.responderType.getId()) == 0)) {
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
            // The unpaged list requests page 0 instead of the default 1.
            this.pageNo = 0;
        } else {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // After a failure the page number is kept, so the next pull retries the same
                    // page. For example, if page 3 fails, the footer appears; the next pull-up
                    // leaves pageNo at 3, and loadManual removes the footer and requests page 3
                    // again.
                    if (!ResponderListFragment.this.isNoMore) {
                        pageNo++;
                    }
                    loadManual();
                }
            });
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one higher than mList indexes. The check ignores clicks past
                // the data, such as on the footer.
                if (position - 1 >= mList.size()) {
                    return;
                }
                Responder responder = (Responder) (mList.get(position - 1));
                // The profile screen takes a User, so one is built from the responder's id as
                // login id and from its name.
                User user = new User();
                user.setLoginId(responder.getId());
                user.setUserName(responder.getName());
                ActivityBuilder.showProfileActivity(mAct, user);
            }
        });

        // Inflated once here, then attached and detached by loadManual and its error handler.
        this.noMoreinfoView = View.inflate(mAct, R.layout.respender_footer_info, null);
        WidgetUtils.setTextForTextView(mAct, this.noMoreinfoView, R.id.textViewInfo,
                R.string.note_footer_no_more_data);
    }

    @Override
    protected void loadData() {
        // Only an empty list triggers a load, so rows already loaded are not fetched again.
        if (mList.size() == 0) {
            loadManual();
        }
    }

    /**
     * Public so the invite listener, which receives this fragment, can redraw the rows after
     * acting on a responder.
     */
    public void notifyDataSetChanged() {
        this.mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();

        // Rows read their colours while being bound, so redrawing the adapter applies the new mode
        // to visible rows.
        mListView.setNightModeChanged();
        mAdapter.notifyDataSetChanged();
        mEmptyViewHelper.onNightModeChanged();
    }

    public ResponderListFragment setInviteBtnClickListener(OnInviteBtnClickListener inviteBtnClickListener) {
        this.inviteBtnClickListener = inviteBtnClickListener;
        return this;
    }

    public ResponderListFragment setResponderType(QuestionType responderType) {
        this.responderType = responderType;
        return this;
    }

    public interface OnInviteBtnClickListener {
        void onClick(Responder responder, ResponderListFragment responderListFragment);
    }

    class ResponderListAdapter extends LiveBaseListAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Builds a holder only for a new row view. Recycled views reuse the holder stored in
            // their tag.
            if (convertView == null) {
                convertView = View.inflate(mAct, R.layout.listview_item_responder_list, null);
                holder = new ViewHolder();
                holder.avatarIv = (CircleImageView) convertView.findViewById(R.id.img);
                holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                holder.descTv = (TextView) convertView.findViewById(R.id.desc_tv);
                holder.inviteBtn = (InviteButton) convertView.findViewById(R.id.invite_btn);
                holder.divider = convertView.findViewById(R.id.divider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Responder responder = (Responder) mList.get(position);
            AvatarImageUtils.showAvatar(mAct, holder.avatarIv, responder.getId());
            holder.nameTv.setText(responder.getName());
            String desc = responder.getDesc();
            // A null or empty description hides the line instead of leaving a blank gap.
            if (TextUtils.isEmpty(desc)) {
                holder.descTv.setVisibility(View.GONE);
            } else {
                holder.descTv.setVisibility(View.VISIBLE);
                holder.descTv.setText(desc);
            }
            // 邀请按钮
            int inviteBtnNote = R.string.question_invite_no_invited;
            // These defaults give the not-invited look. Flag 0 keeps them, flags 1 and 2 swap them
            // for grey, and any other flag keeps them without changing the click state left from a
            // recycled row.
            int inviteBtnNoteTvTextColor = R.color.color_308ee3;
            int inviteBtnBackground = R.drawable.bg_common_light_blue_stroke_corners;
            switch (responder.getFlag()) {
                case 0:
                    // Only flag 0 wires the click, handing this row's responder and the fragment
                    // to the listener.
                    holder.inviteBtn.setClickable(true);
                    holder.inviteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inviteBtnClickListener.onClick(responder, ResponderListFragment.this);
                        }
                    });
                    int inviteFee = responder.getInviteFee();
                    // A positive fee, for example 5, is formatted into question_invite_fee_in_btn.
                    // Zero or a negative fee hides the fee text.
                    if (inviteFee > 0) {
                        String inviteFeeText = mAct.getString(R.string.question_invite_fee_in_btn, inviteFee);
                        holder.inviteBtn.setFee(inviteFeeText);
                        holder.inviteBtn.setFeeTvTextColor(StyleUtils.getColor(mAct, R.color.color_555555, R.color.color_aaaaaa));
                    } else {
                        holder.inviteBtn.setFeeGone();
                    }
                    break;
                case 1:
                    holder.inviteBtn.setClickable(false);
                    inviteBtnNote = R.string.question_invite_invited;
                    holder.inviteBtn.setFeeGone();
                    inviteBtnNoteTvTextColor = R.color.color_aaaaaa;
                    inviteBtnBackground = R.drawable.bg_aaaaaa_stroke_coners;
                    break;
                case 2:
                    holder.inviteBtn.setClickable(false);
                    inviteBtnNote = R.string.question_invite_responded;
                    holder.inviteBtn.setFeeGone();
                    inviteBtnNoteTvTextColor = R.color.color_aaaaaa;
                    inviteBtnBackground = R.drawable.bg_aaaaaa_stroke_coners;
                    break;
                default:
                    break;
            }
            // Text, colour and background are applied after the switch so each case only needs to
            // pick values.
            holder.inviteBtn.setNote(inviteBtnNote);
            holder.inviteBtn.setNoteTvTextColor(mAct.getResources().getColor(inviteBtnNoteTvTextColor));
            holder.inviteBtn.setBackgroundResource(inviteBtnBackground);
            // divider
            holder.divider.setBackgroundResource(StyleUtils.getSectionLine(mAct));
            // bg
            convertView.setBackgroundResource(StyleUtils.getListItemBgRes(mAct));
            // Colours are set on every bind so recycled rows pick up the current night-mode
            // setting.
            holder.nameTv.setTextColor(StyleUtils.getColorOnMode(mAct, R.color.color_000000));
            holder.descTv.setTextColor(StyleUtils.getColorOnMode(mAct, R.color.color_aaaaaa));
            return convertView;
        }

        class ViewHolder {
            CircleImageView avatarIv;
            TextView nameTv;
            TextView descTv;
            InviteButton inviteBtn;
            View divider;
        }
    }
}
