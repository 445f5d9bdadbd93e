package cn.ralvonex.light.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.MessageCountBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.user.LoginUserManager;

import java.util.ArrayList;

/**
 * Hub screen with four message categories, with unread badges taken from the MessageCountBo passed
 * in. Opening and leaving the screen both clear the logged-in user's system message count.
 */
public class MessageSystemActivity extends ActivityExBase implements UpbarSimpleListener.OnUpbarButtonClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = MessageSystemActivity.class.getSimpleName();
    private UpbarView upbarView;
    private MessageCountBo mMessageCountBo; // 计数bo
    private ConfigurationEx configuration; // 配置
   
    private LinearLayout mMainView;
    private View mDivider;
    private PullToRefreshListView mListView;
    ArrayList<ListItem> mListItem = new ArrayList<MessageSystemActivity.ListItem>();
    private ListItemAdapter mListItemAdapter;
    
    /**
     * Takes the system messages out of the total and sets the system count to zero. For example,
     * total 7 with 3 system becomes total 4, system 0, and a total below the system count clamps
     * to 0. A second call subtracts 0, so the later call on exit changes nothing unless the counts
     * moved in between. Does nothing when no user is logged in.
     */
    private void clearMessageCount() {
        if (LoginUserManager.isLogined(configuration)) {
            int systemMessage = LoginUserManager.getLoginUser(configuration).getSystemMessageCount();
            int totalMessage = LoginUserManager.getLoginUser(configuration).getTotleMessageCount() - systemMessage;
            int message = totalMessage <0 ? 0:totalMessage;
            LoginUserManager.getLoginUser(configuration).setSystemMessageCount(0);
            LoginUserManager.getLoginUser(configuration).setTotleMessageCount(message);
            // Listeners are notified even when both counts were already zero.
            EventHandlerManager.getInstance().notifyMessageCountChanged(null);
        }
    }

    private void initialView() {
        mMainView = (LinearLayout) findViewById(R.id.mainview);
        mDivider = findViewById(R.id.divider);
        upbarView = (UpbarView) findViewById(R.id.message_system_upbar);
        upbarView.setUpbarCallbackListener(this);
        mListView = (PullToRefreshListView)findViewById(R.id.message_system_list);
        boolean isMsg = false, isRequest = false, isWeilunShow = false;
        String msgcount = "", requestcount = "", weilunCount = "";
        // The extra may be absent; every row then shows no badge and an empty notify text.
        if(mMessageCountBo != null) {
            if(mMessageCountBo.getRequestCount() > 0) {
                isRequest = true;
                requestcount = getString(R.string.hasmessagetoread, mMessageCountBo.getRequestCount());
            }
            if(mMessageCountBo.getWeilunCount() > 0) {
                isWeilunShow = true;
                weilunCount = getString(R.string.hasmessagetoread, mMessageCountBo.getWeilunCount());
            }
            if(mMessageCountBo.getSysCount() > 0) {
                isMsg = true;
                msgcount = getString(R.string.hasmessagetoread, mMessageCountBo.getSysCount());
            }
        }
        // onItemClick relies on this row order: position 1 is this row at index 0, through
        // position 4 for system messages.
        mListItem.add(new ListItem(getString(R.string.message_friend_apply), requestcount,isRequest));
        mListItem.add(new ListItem(getString(R.string.message_microbbs_apply), weilunCount,isWeilunShow));
        // The praise row never shows a badge.
        mListItem.add(new ListItem(getString(R.string.praiselist), "",false));
        mListItem.add(new ListItem(getString(R.string.message_system_msg), msgcount,isMsg));
        mListItemAdapter = new ListItemAdapter(mListItem);
        mListView.setAdapter(mListItemAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onBackPressed() {
        clearMessageCount();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_system);
        mMessageCountBo = (MessageCountBo) getIntent().getSerializableExtra("constant_data");
        // clearMessageCount reads configuration, so this has to be assigned before it runs.
        configuration = ApplicationController.getConfiguration(this);
        initialView();
        clearMessageCount();
        // Uses the views and the adapter built in initialView, so it must come after it.
        onNightModeChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The view can be null. The badge is hidden on the tapped row before navigating.
        if(view != null) {
            view.findViewById(R.id.notify).setVisibility(View.GONE);
            view.findViewById(R.id.notify_text).setVisibility(View.GONE);
        }
        // Positions are one above the mListItem indices, so reordering the rows in initialView
        // means changing these branches too.
        if (position == 1) {
            if (mMessageCountBo != null) {
                mMessageCountBo.setRequestCount(0);
            }
            UserEventStatistics.stateBaiduEvent(this, getString(R.string.stat_mytianya_system_msg)
                    + "-" + getString(R.string.stat_push_friend_request));
            Intent intent = new Intent(this, FriendRequestListActivity.class);
            startActivity(intent);
        }else if (position == 2) {
            if (mMessageCountBo != null) {
                mMessageCountBo.setWeilunCount(0);
            }
            UserEventStatistics.stateBaiduEvent(this, getString(R.string.stat_mytianya_system_msg)
                    + "-" + getString(R.string.stat_push_microbbs_msg));
            Intent intent = new Intent(this, MicrobbsRequestActivity.class);
            startActivity(intent);
        }else if (position == 3) {
            UserEventStatistics.stateBaiduEvent(this, getString(R.string.stat_mytianya_system_msg)
                    + "-" + getString(R.string.stat_push_praise));
            Intent intent = new Intent(this, PraiseActivity.class);
            startActivity(intent);
        }else if (position == 4) {
            UserEventStatistics.stateBaiduEvent(this, getString(R.string.stat_mytianya_system_msg)
                    + "-" + getString(R.string.stat_push_system_message));
            Intent intent = new Intent(this, SystemMsgActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Runs from onCreate and on theme switches. notifyDataSetChanged makes getView apply the row
     * colors again.
     */
    @Override
    public void onNightModeChanged() {
        mMainView.setBackgroundColor(getResources().getColor(StyleUtils.getGapViewBgRes(this)));
        mDivider.setBackgroundResource(StyleUtils.getListDivRes(this));
        upbarView.onNightModeChanged();
        EntityListView.initList(mListView.getRefreshableView());
        mListView.setNightModeChanged();
        mListItemAdapter.notifyDataSetChanged();
    }

    /** 点击返回按钮 */
    @Override
    public void onUpbarButtonClick(View v, int itemId, String title) {
        // itemId 0 is the back button, which clears counts the same way as the hardware back key.
        if (itemId == 0) {// 返回键
            clearMessageCount();
            finish();
        }
    }
    /**
     * Keeps the list it is given rather than a copy, so changes to mListItem show after
     * notifyDataSetChanged.
     */
    class ListItemAdapter extends BaseAdapter{

        ArrayList<ListItem> mListItems;
        ListItemAdapter(ArrayList<ListItem> list) {
            mListItems = list;
        }
        @Override
        public int getCount() {
            return mListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = View.inflate(MessageSystemActivity.this, R.layout.received_praise, null);
            }
            TextView text = (TextView)convertView.findViewById(R.id.text);
            TextView notifyText = (TextView)convertView.findViewById(R.id.notify_text);
            ImageView  imgview = (ImageView)convertView.findViewById(R.id.notify);
            ListItem item = mListItems.get(position);
            text.setText(item.text);
            notifyText.setText(item.notifyText);
            // Both branches set visibility because a recycled convertView keeps the previous row's
            // state. INVISIBLE keeps the icon's layout space.
            if(item.isShowNotify) {
                imgview.setVisibility(View.VISIBLE);
            }else {
                imgview.setVisibility(View.INVISIBLE);
            }
            // Styles are applied on every bind so a night mode switch reaches all rows.
            convertView.setBackgroundResource(StyleUtils.getListItemBgRes(MessageSystemActivity.this));
            text.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(MessageSystemActivity.this)));
            notifyText.setTextColor(getResources().getColor(StyleUtils.getSecondaryColorRes(MessageSystemActivity.this)));
            return convertView;
        }
        
    }
    
    /**
     * One row: the title, the badge text (empty when there is none), and whether the notify icon
     * shows.
     */
    class ListItem {
        String text;
        String notifyText;
        boolean isShowNotify;
        ListItem (String text, String notifyText, boolean isShowNotify) {
            this.text = text;
            this.notifyText = notifyText;
            this.isShowNotify = isShowNotify;
        }
    }
}
