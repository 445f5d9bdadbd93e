/*
 * Runs a two-page wallet query screen: one page lists tyb recharge and consume records, the other
 * lists rewards received and given, each with a date range, a type radio group, a query button and
 * a list. A query button click, or onCreate, goes to onClick, which saves the date fields and
 * calls LoadData to start a LoadDataAsyncTaskEx. The task calls onGetAsyncLoadData, which fetches
 * from TybConnector or RewardConnector and publishes the list under a key.
 * onAsyncLoadUpdateDataProcess then routes that list into one of four record lists and its
 * adapter, and onGetAsyncLoadDataCompleted moves the page counters forward. Only the tyb list
 * pages: scrolling to its end asks for the next page, and a loading-page marker blocks repeat
 * requests. The top tab group and the view pager keep each other's selection in step.
 */
package cn.ralvonex.light.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.DaShangDetailBo;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.TybDetailBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.WalletRecordListAdapter;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.view.ForumButton;
import cn.ralvonex.light.view.ForumTabGroupView;
import cn.ralvonex.light.view.ForumViewPager;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.LightDateDialog;
import cn.ralvonex.network.RewardConnector;
import cn.ralvonex.network.TybConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 用于查询交易明细
 *
 */
public class WalletQueryActivity extends ActivityExBase implements AsyncLoadDataListenerEx, UpbarSimpleListener.OnUpbarButtonClickListener,
        ForumTabGroupView.IForumButtonSelectedListener, ForumViewPager.PagerScrollListener, View.OnClickListener {

    private UpbarView mUpbarView;
    /**
     * Holds the two query pages in QueryPagerAdapter order, tyb first. Its selection is copied to
     * mTopTabGroupView in onPageSelected, and the tabs copy theirs back in onButtonSelected.
     */
    private ForumViewPager mViewPager;
    /**
     * Both page roots are inflated from the same layout, so they share view ids, and each page's
     * widgets must be looked up through its own root.
     */
    private LinearLayout mQueryTybView; /* 天涯币查询内容 */
    private LinearLayout mQueryRewardView;
    private TextView mRewardRecordDate; /* "记录"文本区域 */
    /**
     * Looked up in initViewPager and restyled in onNightModeChanged, so it must be set before the
     * first onNightModeChanged call.
     */
    private View mDivider;

    private RadioButton mTybRechargeRB;
    private RadioButton mTybConsumeRB;
    private TextView mTybEmptyView;
    private ListView mTybListView;
    private RadioGroup mTybRadioGroup;
    private RadioButton mRewardMyReceivedRB;
    private RadioButton mRewardMyRewarededRB;
    private TextView mRewardEmptyView;
    private ListView mRewardListView;
    private RadioGroup mRewardRadioGroup;
    private Button mTybQueryButton;
    private Button mRewardQueryButton;
    private LinearLayout mTybCategoryLayout;
    private LinearLayout mRewardCategoryLayout;
    private TextView mTybRecordLeftNum;
    private TextView mRewardRecordLeftNum;
    private TextView mTybRecordMidType;
    private TextView mRewardRecordMidType;
    private TextView mTybStartDate;
    private TextView mTybEndDate;
    private TextView mTybStartDateTip;
    private TextView mTybEndDateTip;
    private TextView mRewardStartDateTip;
    private TextView mRewardEndDateTip;
    private TextView mTybRecordDate;

    private TextView mRewardStartDate;
    private TextView mRewardEndDate;
    /**
     * Set true at the end of onCreate and cleared by the first switch to the second radio button,
     * so that switch triggers exactly one automatic query.
     */
    private boolean isFisrtChangeTybRadio;
    private boolean isFirstChangeRewardRadio;
	private TextView mTybRecordTotalNum;
	private TextView mRewardRecordTotalNum;
    private ForumTabGroupView mTopTabGroupView;
    /* other */
    private View mRoot;
	private ConfigurationEx mConfiguration;
    /**
     * One date shared by all four date fields. Each dialog opens on the last date picked in any
     * field, and on the year 2014, month 1, day 1 until the first pick.
     */
    private int mSelectedYear = 2014;
    private int mSelectedMonth = 1;
    private int mSelectedDay = 1;
    /**
     * Keys published by onGetAsyncLoadData and checked again in onAsyncLoadUpdateDataProcess. A
     * key that does not match the task type is ignored.
     */
    private static final String KEY_TYBRECHARGED = "tyb_recharged";
    private static final String KEY_TYBCONSUME = "tyb_consume";
    private static final String KEY_REWARDRECEIVED = "reward_received";
    private static final String KEY_REWARDPAYED = "reward_payed";
    /**
     * The start-date fields default to this many days before today, and the end-date fields
     * default to today.
     */
    private static final int QUERYDATEGAP = 30; /* 默认的查询时间跨度 */
    /**
     * The activity owns these lists and hands them to the adapters through setEntityList. Tyb
     * lists grow page by page and are cleared only for page 1. Reward lists are replaced on every
     * response.
     */
    private final List<Entity> mTybRechargeRecordList = new ArrayList<Entity>();
    private final List<Entity> mTybConsumeRecordList = new ArrayList<Entity>();
    private final List<Entity> mRewardReceivedRecordList = new ArrayList<Entity>();
    private final List<Entity> mRewardPayedRecordList = new ArrayList<Entity>();
    /* 每页加载的条数 */
    private static int TYBPAGESIZE = 10;
    /**
     * Last tyb page that returned at least one record. The scroll listener asks for this value
     * plus one.
     */
    private int mTybRechargePageIndex = 1; /* 从初始页开始 */
    private int mTybConsumePageIndex = 1;
    /* 正在加载的下一页页码，0表示没有 */
    private int mTybRechargeLoadingPage = 0;
    private int mTybConsumeLoadingPage = 0;
    /**
     * One adapter per page serves both record types of that page. Switching radio buttons swaps
     * the backing list and type through setEntityList.
     */
    private WalletRecordListAdapter mTybRecordListAdapter;
    private WalletRecordListAdapter mRewardRecordListAdapter;
    /* 空数据值标志 */
    private boolean mTybRechargedEmptyFlg = false;
    /**
     * These flags become true only after a response leaves the matching list empty. Before any
     * response, the radio listeners hide the empty text instead of showing it.
     */
    private boolean mTybConsumedEmptyFlg = false;
    private boolean mRewardReceivedEmptyFlg = false;
    private boolean mRewardPayedEmptyFlg = false;
    /* 类型 */
    public static final int TYBRECHARGED_TYPE = 101;
    /**
     * These four values are the TaskData type and the adapter type. Every branch in the loading
     * callbacks is chosen by them.
     */
    public static final int TYBCONSUME_TYPE = 102;
    public static final int REWARDRECEIVED_TYPE = 103;
    public static final int REWARDPAYED_TYPE = 104;

    /**
     * Copied from the date fields only when a query is clicked. onGetAsyncLoadData reads them, so
     * scroll-loaded pages reuse the range of the last query, not the fields' current text.
     */
    private String tybstartdate;
    private String tybenddate;
    private String rewardstartdate;
    private String rewardenddate;


    private void initQueryPageTitle(final View walletmain) {
    }

    /**
     * 日期选择监听器
     *
     */
    public class ChooseDateOnClickedListener implements View.OnClickListener {

        /**
         * Opens a date dialog preset to the shared selection. The clicked view must be a TextView,
         * because the picked date is written back into it.
         */
        @Override
        public void onClick(final View view) {

            LightDateDialog chooseDialog = new LightDateDialog(WalletQueryActivity.this, new LightDateDialog.LightDateDialogSelected() {

                @Override
                public void doSelected(int year, int month, int day) {
                    // Stored so the next dialog, on any of the four date fields, opens on this
                    // date.
                    WalletQueryActivity.this.mSelectedYear = year;
                    WalletQueryActivity.this.mSelectedMonth = month;
                    WalletQueryActivity.this.mSelectedDay = day;
                    String yearStr = String.valueOf(mSelectedYear);
                    // Single digits get a leading zero, so month 3 and day 7 become 03 and 07. The
                    // text then matches the yyyy-MM-dd pattern that isStarDateSmallerThanEndDate
                    // parses.
                    String monthStr = mSelectedMonth >= 10 ? String.valueOf(mSelectedMonth) : "0" + String.valueOf(mSelectedMonth);
                    String dayStr = mSelectedDay >= 10 ? String.valueOf(mSelectedDay) : "0" + String.valueOf(mSelectedDay);
                    ((TextView) view).setText(yearStr + "-" + monthStr + "-" + dayStr);
                }
            }, mSelectedYear, mSelectedMonth, mSelectedDay);
            chooseDialog.setTitle(getString(R.string.walletchoosedate));
            chooseDialog.show();

        }

    }

    /**
     * 交易记录类型切换监听
     *
     */
    public class QueryTybRadioGroupOnCheckedListener implements RadioGroup.OnCheckedChangeListener {

        /**
         * Decides from the group's checked id, not the checkedid argument: query_type_1 means
         * recharge, and anything else means consume.
         */
        @Override
        public void onCheckedChanged(RadioGroup checkedgroup, int checkedid) {
            if (mTybRadioGroup.getCheckedRadioButtonId() == R.id.query_type_1) { /* 充值记录 */
                mTybRecordMidType.setText(R.string.walletrecharge);
                // The empty text shows only if a response already came back empty. An unloaded
                // list keeps it hidden.
                if (mTybRechargeRecordList.isEmpty() && mTybRechargedEmptyFlg) {
                    mTybEmptyView.setVisibility(View.VISIBLE);
                    mTybEmptyView.setText(R.string.walletquery_notybrechargeedlist);
                } else {
                    mTybEmptyView.setVisibility(View.INVISIBLE);
                }
                // Repoints the shared tyb adapter at the recharge list, so the list view redraws
                // without a new request.
                mTybRecordListAdapter.setEntityList(mTybRechargeRecordList, TYBRECHARGED_TYPE);
            } else { /* 消费记录 */
                mTybRecordMidType.setText(R.string.walletrecordpay);
                if (mTybConsumeRecordList.isEmpty() && mTybConsumedEmptyFlg) {
                    mTybEmptyView.setVisibility(View.VISIBLE);
                    mTybEmptyView.setText(R.string.walletquery_notybpayedlist);
                } else {
                    mTybEmptyView.setVisibility(View.INVISIBLE);
                }
                mTybRecordListAdapter.setEntityList(mTybConsumeRecordList, TYBCONSUME_TYPE);
                // Only the first switch to consume records runs a query, because the consume list
                // is not loaded in onCreate if recharge was checked then. Later switches show
                // whatever was already loaded.
                if (isFisrtChangeTybRadio) {
                    onClick(mTybQueryButton);
                    isFisrtChangeTybRadio = false;
                }
            }

        }

    }

    /**
     * 获取系统时间
     *
     */
    private String getCurrentDate() {
        // Today's date in the same yyyy-MM-dd form used by the date fields and the date check.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return dateformat.format(date);
    }

    /**
     * Parses both texts as yyyy-MM-dd and compares their millisecond times.
     */
    private boolean isStarDateSmallerThanEndDate(String stardate, String enddate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long startTime = 0, endTime = 0;
        try {
            startTime = dateFormat.parse(stardate).getTime();
            endTime = dateFormat.parse(enddate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Equal dates pass, so a one-day range is allowed.
        return startTime <= endTime;
    }

    /**
     * 获取N天前的日期
     *
     * @param N N天的天数
     */
    public String getDateBefore(int N) {
        Date dt = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dt);
        // Relies on Calendar's default leniency: with N = 30 on the 5th, the day field becomes
        // -25, and the calendar rolls back into the earlier month instead of failing.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - N);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(calendar.getTime());
    }

    /**
     * 打赏记录类型切换监听
     *
     */
    public class QueryRewardRadioGroupOnCheckedListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup checkedgroup, int checkedid) {
            // Mirrors the tyb listener: query_type_1 selects received rewards, and anything else
            // selects given rewards.
            if (mRewardRadioGroup.getCheckedRadioButtonId() == R.id.query_type_1) { /* 我收到的打赏 */
                mRewardRecordMidType.setText(R.string.walletrecordfrom);
                if (mRewardReceivedRecordList.isEmpty() && mRewardReceivedEmptyFlg) {
                    mRewardEmptyView.setVisibility(View.VISIBLE);
                    mRewardEmptyView.setText(R.string.walletquery_norewardreceivedlist);
                } else {
                    mRewardEmptyView.setVisibility(View.INVISIBLE);
                }
                mRewardRecordListAdapter.setEntityList(mRewardReceivedRecordList, REWARDRECEIVED_TYPE);
            } else { /* 我给出的打赏 */
                mRewardRecordMidType.setText(R.string.walletrecordtarget);
                if (mRewardPayedRecordList.isEmpty() && mRewardPayedEmptyFlg) {
                    mRewardEmptyView.setVisibility(View.VISIBLE);
                    mRewardEmptyView.setText(R.string.walletquery_norewardconsumedlist);
                } else {
                    mRewardEmptyView.setVisibility(View.INVISIBLE);
                }
                mRewardRecordListAdapter.setEntityList(mRewardPayedRecordList, REWARDPAYED_TYPE);
                // Runs the given-rewards query once on the first switch, then clears the flag so
                // later switches just show the stored list.
                if (isFirstChangeRewardRadio) {
                    onClick(mRewardQueryButton);
                    isFirstChangeRewardRadio = false;
                }
            }
        }

    }

    /**
     * 设置viewPage
     *
     */
    public class QueryPagerAdapter extends PagerAdapter {

        /**
         * List index equals page index, and the tab index that onButtonSelected passes to
         * setCurrentItem uses the same numbering.
         */
        public List<View> mListViews;

        public QueryPagerAdapter(List<View> views) {
            this.mListViews = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));

        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {

            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {

            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {

            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * 联网尝试获取数据
     *
     * @param type       需要加载的类型
     * @param pageNumber 需要加载的页码
     * @return boolean 总是返回true
     */
    private boolean LoadData(int type, int pageNumber) {

        // Builds a TaskData holding the type and page number, then starts a task that reports back
        // to this activity's AsyncLoadDataListenerEx callbacks. The return value is always true,
        // and the callers ignore it.
        LoadDataAsyncTaskEx loadDataAsyncTask = null;
        TaskData taskData = new TaskData(type);
        taskData.setPageIndex(pageNumber);
        loadDataAsyncTask = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData, null);
        loadDataAsyncTask.execute();
        return true;
    }

    @Override
    public void onButtonSelected(View lastButton, View currentButton, String error, String tag) {
        // Assumes every tab is a ForumButton and moves the pager to the tab's index.
        ForumButton b = (ForumButton) currentButton;
        int index = b.getIndex();
        mViewPager.setCurrentItem(index);
    }

    @Override
    public boolean scrollTo() {
        // Answers the pager scroll listener with whether the tab group is in the middle of
        // changing.
        return mTopTabGroupView.isChanging();
    }

    /**
     * 切换监听器
     *
     */
    public class QueryOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int page) {
            // Keeps the tab highlight in step when the user swipes pages.
            mTopTabGroupView.setSelection(page);
        }

    }

    /**
     * LoadDataAsyncTask
     *
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataTask, Object taskData) {
        // Chooses the connector by task type and publishes the fetched list under that type's key.
        // The update callback then places it.
        Object result = null;
        TaskData request = (TaskData) taskData;
        int type = request.getType();
        ClientRecvObject clientRecvObject = null;
        // Read on every task, and used both as the request user and, for rewards, for its login
        // id.
        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        if (type == TYBRECHARGED_TYPE) { /* 充值记录 */
            // The two tyb branches differ only in the numeric argument (1 here, 2 below) and in
            // the published key. Both send the page index and TYBPAGESIZE.
            clientRecvObject = TybConnector.getTybTradeDetail(WalletQueryActivity.this, null, tybstartdate, tybenddate, 1, request.getPageIndex(), TYBPAGESIZE, loginUser);
            if (null != clientRecvObject && clientRecvObject.isSuccess()) {
                loadDataTask.publishProcessData(KEY_TYBRECHARGED, (List) clientRecvObject.getClientData());
            }
        } else if (type == TYBCONSUME_TYPE) { /* 消费记录 */
            clientRecvObject = TybConnector.getTybTradeDetail(WalletQueryActivity.this, null, tybstartdate, tybenddate, 2, request.getPageIndex(), TYBPAGESIZE, loginUser);
            if (null != clientRecvObject && clientRecvObject.isSuccess()) {
                loadDataTask.publishProcessData(KEY_TYBCONSUME, (List) clientRecvObject.getClientData());
            }
        } else if (type == REWARDRECEIVED_TYPE) { /* 我收到的打赏 */
            // The two reward branches differ only in the boolean argument and the published key.
            // They send no page values, so reward results come back as one list.
            clientRecvObject = RewardConnector.getDaShangDetail(WalletQueryActivity.this, loginUser.getLoginId(), rewardstartdate, rewardenddate, true, null, null, loginUser);
            if (null != clientRecvObject && clientRecvObject.isSuccess()) {
                loadDataTask.publishProcessData(KEY_REWARDRECEIVED, (List) clientRecvObject.getClientData());
            }
        } else if (type == REWARDPAYED_TYPE) { /* 我给出的打赏 */
            clientRecvObject = RewardConnector.getDaShangDetail(WalletQueryActivity.this, loginUser.getLoginId(), rewardstartdate, rewardenddate, false, null, null, loginUser);
            if (null != clientRecvObject && clientRecvObject.isSuccess()) {
                loadDataTask.publishProcessData(KEY_REWARDPAYED, (List) clientRecvObject.getClientData());
            }
        }
        // Returns the raw response, or null for an unknown type. onGetAsyncLoadDataCompleted reads
        // it to move the page counters.
        result = clientRecvObject;
        return result;
    }

    /**
     * 给每条记录设置是否是新时间线
     *
     * @param entityList
     */
    private void setNewIimeLine(List<Entity> entityList) {
        // Marks a record when its year is earlier than the current year and earlier than every
        // year seen so far in this list. Flags are set only, never cleared.
        Calendar cal = Calendar.getInstance();
        int oldYear = cal.get(Calendar.YEAR);
        // With the current year Y and records in years Y, Y, Y-1, Y-1, Y-2, the third and fifth
        // records are marked. On a newest-first list, that marks the first record of each earlier
        // year. The comparison restarts from the current year on every call, which means on every
        // loaded page.
        for (Entity entity : entityList) {
            if (entity instanceof TybDetailBo) {
                TybDetailBo tybDetailBo = (TybDetailBo) entity;
                cal.setTimeInMillis(tybDetailBo.getDeal_time());
                int year = cal.get(Calendar.YEAR);
                if (year < oldYear) {
                    oldYear = year;
                    tybDetailBo.setIsNewTimeLine(true);
                }
            } else if (entity instanceof DaShangDetailBo) {
                DaShangDetailBo daShangDetailBo = (DaShangDetailBo) entity;
                cal.setTimeInMillis(daShangDetailBo.getCreateTime());
                int year = cal.get(Calendar.YEAR);
                if (year < oldYear) {
                    oldYear = year;
                    daShangDetailBo.setIsNewTimeLine(true);
                }
            }
        }
    }

    /**
     * 列表保存加载到的数据
     *
     * @param dataBo
     */
    private void updateTybRechargedList(List<Entity> dataBo) {
        // Appends a page to the recharge list. For page 1, the caller has already cleared the
        // list, so this acts as a replacement there.
        setNewIimeLine(dataBo);
        mTybRechargeRecordList.addAll(dataBo);
        // Tests the combined list, so an empty later page does not show the empty text when
        // earlier pages returned records.
        if (mTybRechargeRecordList.isEmpty()) {
            mTybRechargedEmptyFlg = true;
            mTybEmptyView.setVisibility(View.VISIBLE);
            mTybEmptyView.setText(R.string.walletquery_notybrechargeedlist);
        } else {
            mTybRechargedEmptyFlg = false;
            mTybEmptyView.setVisibility(View.INVISIBLE);
        }
        // Repoints the shared tyb adapter at recharge records even if the consume button is now
        // checked.
        mTybRecordListAdapter.setEntityList(mTybRechargeRecordList, TYBRECHARGED_TYPE);
    }

    /**
     * 列表保存加载到的数据
     *
     * @param dataBo
     */
    private void updateTybConsumeList(List<Entity> dataBo) {
        setNewIimeLine(dataBo);
        mTybConsumeRecordList.addAll(dataBo);
        if (mTybConsumeRecordList.isEmpty()) {
            mTybConsumedEmptyFlg = true;
            mTybEmptyView.setVisibility(View.VISIBLE);
            mTybEmptyView.setText(R.string.walletquery_notybpayedlist);
        } else {
            mTybConsumedEmptyFlg = false;
            mTybEmptyView.setVisibility(View.INVISIBLE);
        }
        mTybRecordListAdapter.setEntityList(mTybConsumeRecordList, TYBCONSUME_TYPE);
    }

    /**
     * 列表保存加载到的数据
     *
     * @param dataBo
     */
    private void updateRewardReceivedList(List<Entity> dataBo) {
        setNewIimeLine(dataBo);
        // The reward lists have no paging, so each response replaces the previous one.
        mRewardReceivedRecordList.clear();
        mRewardReceivedRecordList.addAll(dataBo);
        if (mRewardReceivedRecordList.isEmpty()) {
            mRewardReceivedEmptyFlg = true;
            mRewardEmptyView.setVisibility(View.VISIBLE);
            mRewardEmptyView.setText(R.string.walletquery_norewardreceivedlist);
        } else {
            mRewardReceivedEmptyFlg = false;
            mRewardEmptyView.setVisibility(View.INVISIBLE);
        }
        mRewardRecordListAdapter.setEntityList(mRewardReceivedRecordList, REWARDRECEIVED_TYPE);
    }

    /**
     * 列表保存加载到的数据
     *
     * @param dataBo
     */
    private void updateRewardPayedList(List<Entity> dataBo) {
        setNewIimeLine(dataBo);
        mRewardPayedRecordList.clear();
        mRewardPayedRecordList.addAll(dataBo);
        if (mRewardPayedRecordList.isEmpty()) {
            mRewardPayedEmptyFlg = true;
            mRewardEmptyView.setVisibility(View.VISIBLE);
            mRewardEmptyView.setText(R.string.walletquery_norewardconsumedlist);
        } else {
            mRewardPayedEmptyFlg = false;
            mRewardEmptyView.setVisibility(View.INVISIBLE);
        }
        mRewardRecordListAdapter.setEntityList(mRewardPayedRecordList, REWARDPAYED_TYPE);
    }

    /**
     * 处理UI
     */
    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskData, Object[] values) {
        // Expects values[0] to be the key and values[1] the list, the same pair that
        // onGetAsyncLoadData publishes.
        TaskData data = (TaskData) taskData;
        Object key = values[0];
        int type = data.getType();
        if (type == TYBRECHARGED_TYPE) { /* 充值记录 */
            if (KEY_TYBRECHARGED.equals(key)) {
                List<Entity> bo = (List<Entity>) values[1];
                // A page-1 response starts a new query result, so the old records are dropped
                // before the append. Later pages are added to what is already there.
                if (data.getPageIndex() == 1) mTybRechargeRecordList.clear();
                updateTybRechargedList(bo);
            }
        } else if (type == TYBCONSUME_TYPE) { /* 消费记录 */
            if (KEY_TYBCONSUME.equals(key)) {
                List<Entity> bo = (List<Entity>) values[1];
                if (data.getPageIndex() == 1) mTybConsumeRecordList.clear();
                updateTybConsumeList(bo);
            }
        } else if (type == REWARDRECEIVED_TYPE) { /* 我收到的打赏 */
            if (KEY_REWARDRECEIVED.equals(key)) {
                List<Entity> bo = (List<Entity>) values[1];
                updateRewardReceivedList(bo);
            }
        } else if (type == REWARDPAYED_TYPE) { /* 我给出的打赏 */
            if (KEY_REWARDPAYED.equals(key)) {
                List<Entity> bo = (List<Entity>) values[1];
                updateRewardPayedList(bo);
            }
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object taskData) {
        // Clears the loading marker only if the cancelled task is the page being waited for, so a
        // cancelled page-1 query leaves a pending scroll page marked.
        TaskData data = (TaskData) taskData;
        if (data.getType() == TYBRECHARGED_TYPE && data.getPageIndex() == mTybRechargeLoadingPage) {
            mTybRechargeLoadingPage = 0;
        } else if (data.getType() == TYBCONSUME_TYPE && data.getPageIndex() == mTybConsumeLoadingPage) {
            mTybConsumeLoadingPage = 0;
        }
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskData, Object result) {
        TaskData data = (TaskData) taskData;
        int type = data.getType();
        ClientRecvObject clientRecvObject = (ClientRecvObject) result;
        if (type == TYBRECHARGED_TYPE) { /* 充值记录 */
            // Frees the marker so the same page can be requested again, even when the request
            // failed.
            if (data.getPageIndex() == mTybRechargeLoadingPage) mTybRechargeLoadingPage = 0;
            if (null != clientRecvObject && clientRecvObject.isSuccess()) {
                int pageIndex = data.getPageIndex();
                List<?> bo = (List<?>) clientRecvObject.getClientData();
                // Moves forward only on a non-empty page. For example, if page 3 returns nothing,
                // the index stays at 2, so the next scroll to the end asks for page 3 again.
                if (null != bo && bo.size() > 0) {
                    mTybRechargePageIndex = pageIndex;
                }
            }
        } else if (type == TYBCONSUME_TYPE) { /* 消费记录 */
            if (data.getPageIndex() == mTybConsumeLoadingPage) mTybConsumeLoadingPage = 0;
            if (null != clientRecvObject && clientRecvObject.isSuccess()) {
                int pageIndex = data.getPageIndex();
                List<?> bo = (List<?>) clientRecvObject.getClientData();
                if (null != bo && bo.size() > 0) {
                    mTybConsumePageIndex = pageIndex;
                }
            }
        } else if (type == REWARDRECEIVED_TYPE) { /* 我收到的打赏 */
            if (null != clientRecvObject) {
                clientRecvObject.isSuccess();
            }
        }
    }

    /**
     * 初始化天涯币查询输入的UI
     */
    private void initTybView() {
        // Wires the tyb page: radio listener, day or night icons, default dates, date pickers,
        // list and query button.
        mQueryTybView = (LinearLayout) View.inflate(WalletQueryActivity.this, R.layout.walletquerycontent, null);
        mTybRadioGroup = (RadioGroup) mQueryTybView.findViewById(R.id.query_type);
        mTybRadioGroup.setOnCheckedChangeListener(new QueryTybRadioGroupOnCheckedListener());
        mTybRecordTotalNum = (TextView) mQueryTybView.findViewById(R.id.record_num);
        mTybCategoryLayout = (LinearLayout) mQueryTybView.findViewById(R.id.ll_category);
        mTybRecordDate = (TextView) mQueryTybView.findViewById(R.id.tv_recorddate);

        mTybRecordMidType = (TextView) mQueryTybView.findViewById(R.id.tv_recordmidtype);
        mTybRecordLeftNum = (TextView) mQueryTybView.findViewById(R.id.tv_recordleftnum);
        mTybRechargeRB = (RadioButton) mQueryTybView.findViewById(R.id.query_type_1);
        // getColorOrDrawable picks between the night and day drawable ids given here.
        mTybRechargeRB.setButtonDrawable(StyleUtils.getColorOrDrawable(WalletQueryActivity.this, R.drawable.recharge_selector_night, R.drawable.recharge_selector));
        mTybConsumeRB = (RadioButton) mQueryTybView.findViewById(R.id.query_type_2);
        mTybConsumeRB.setButtonDrawable(StyleUtils.getColorOrDrawable(WalletQueryActivity.this, R.drawable.spend_selector_night, R.drawable.spend_selector));

        mTybStartDateTip = (TextView) mQueryTybView.findViewById(R.id.tv_startdate);
        mTybEndDateTip = (TextView) mQueryTybView.findViewById(R.id.tv_enddate);
        mTybStartDate = (TextView) mQueryTybView.findViewById(R.id.choose_startdate);
        // Defaults the range to the last QUERYDATEGAP days up to today, which the first automatic
        // query in onCreate uses.
        mTybStartDate.setText(getDateBefore(QUERYDATEGAP));
        mTybEndDate = (TextView) mQueryTybView.findViewById(R.id.choose_enddate);
        mTybEndDate.setText(getCurrentDate());

        mTybStartDate.setOnClickListener(new ChooseDateOnClickedListener());
        mTybEndDate.setOnClickListener(new ChooseDateOnClickedListener());
        mTybEmptyView = (TextView) mQueryTybView.findViewById(R.id.tv_empty);
        mTybListView = (ListView) mQueryTybView.findViewById(R.id.record_list);
        // Only the tyb list gets the scroll listener, so only tyb records load more pages.
        mTybListView.setOnScrollListener(new onScrollListenerImple());
        // mTybRecordListAdapter must already exist, which is why onCreate creates the adapters
        // before calling this.
        mTybListView.setAdapter(mTybRecordListAdapter);

        mTybQueryButton = (Button) mQueryTybView.findViewById(R.id.btn_query);
        mTybQueryButton.setOnClickListener(this);
    }

    /**
     * 初始化打赏信息查询的UI
     */
    private void initRewardView() {
        // Uses the same layout as the tyb page and differs only in listeners, labels and icons.
        mQueryRewardView = (LinearLayout) View.inflate(WalletQueryActivity.this, R.layout.walletquerycontent, null);
        mRewardRadioGroup = (RadioGroup) mQueryRewardView.findViewById(R.id.query_type);
        mRewardRadioGroup.setOnCheckedChangeListener(new QueryRewardRadioGroupOnCheckedListener());
        mRewardRecordTotalNum = (TextView) mQueryRewardView.findViewById(R.id.record_num);
        mRewardCategoryLayout = (LinearLayout) mQueryRewardView.findViewById(R.id.ll_category);
        mRewardRecordDate = (TextView) mQueryRewardView.findViewById(R.id.tv_recorddate);
        mRewardRecordMidType = (TextView) mQueryRewardView.findViewById(R.id.tv_recordmidtype);
        // The reward page sets its column labels here. The tyb page's left label keeps the
        // layout's text, and its middle label is set by the tyb radio listener.
        mRewardRecordMidType.setText(R.string.walletrecordfrom);
        mRewardRecordLeftNum = (TextView) mQueryRewardView.findViewById(R.id.tv_recordleftnum);
        mRewardRecordLeftNum.setText(R.string.walletrecordleftreward);
        mRewardMyReceivedRB = (RadioButton) mQueryRewardView.findViewById(R.id.query_type_1);
        mRewardMyReceivedRB.setButtonDrawable(StyleUtils.getColorOrDrawable(WalletQueryActivity.this, R.drawable.receive_selector_night, R.drawable.receive_selector));
        mRewardMyRewarededRB = (RadioButton) mQueryRewardView.findViewById(R.id.query_type_2);
        mRewardMyRewarededRB.setButtonDrawable(StyleUtils.getColorOrDrawable(WalletQueryActivity.this, R.drawable.reward_selector_night, R.drawable.reward_selector));
        mRewardStartDateTip = (TextView) mQueryRewardView.findViewById(R.id.tv_startdate);
        mRewardEndDateTip = (TextView) mQueryRewardView.findViewById(R.id.tv_enddate);
        mRewardStartDate = (TextView) mQueryRewardView.findViewById(R.id.choose_startdate);
        mRewardStartDate.setText(getDateBefore(QUERYDATEGAP));
        mRewardEndDate = (TextView) mQueryRewardView.findViewById(R.id.choose_enddate);
        mRewardEndDate.setText(getCurrentDate());

        mRewardStartDate.setOnClickListener(new ChooseDateOnClickedListener());
        mRewardEndDate.setOnClickListener(new ChooseDateOnClickedListener());
        mRewardEmptyView = (TextView) mQueryRewardView.findViewById(R.id.tv_empty);
        mRewardListView = (ListView) mQueryRewardView.findViewById(R.id.record_list);
        // No scroll listener here, because reward results arrive as one list.
        mRewardListView.setAdapter(mRewardRecordListAdapter);
        mRewardQueryButton = (Button) mQueryRewardView.findViewById(R.id.btn_query);
        mRewardQueryButton.setOnClickListener(this);

    }

    /**
     * 初始化UI内容
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call order matters. Adapters come before the page setup that attaches them, and the
        // pager setup comes before onNightModeChanged, which uses mTopTabGroupView and mDivider.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletquery);
		mConfiguration = ApplicationController.getConfiguration(this);
        mUpbarView = (UpbarView) this.findViewById(R.id.toptitle);
        /* 设置监听 */
        mUpbarView.setUpbarCallbackListener(this);
        mRoot = findViewById(R.id.main_content);
        // Both adapters start on the first type's list: recharge for tyb, received for reward.
        mTybRecordListAdapter = new WalletRecordListAdapter(WalletQueryActivity.this, mTybRechargeRecordList, TYBRECHARGED_TYPE);
        mRewardRecordListAdapter = new WalletRecordListAdapter(WalletQueryActivity.this, mRewardReceivedRecordList, REWARDRECEIVED_TYPE);

        /* 初始化天涯币内容 */
        initTybView();
        /* 初始化打赏详情 */
        initRewardView();
        /* 初始化转换页 */
        initViewPager(mRoot);
        onNightModeChanged();
        // Loads page 1 of each page's checked type using the default 30-day range.
        onClick(mTybQueryButton);
        onClick(mRewardQueryButton);
        // Set after the initial queries, so the first switch to the other radio button fetches
        // that type once.
        isFisrtChangeTybRadio = true;
        isFirstChangeRewardRadio = true;
    }

    @Override
    public void onNightModeChanged() {
        // Reapplies every theme-dependent color and drawable. It runs once from onCreate and again
        // on each mode change.
        mUpbarView.onNightModeChanged();
        mTopTabGroupView.setOnNightModeChanged();
        mDivider.setBackgroundResource(StyleUtils.getListDivRes(this));

        mQueryTybView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        mTybRechargeRB.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        mTybConsumeRB.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));

        mTybListView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        mTybListView.setDivider(getResources().getDrawable(StyleUtils.getListDivRes(this)));
        // Set after setDivider, because ListView's setDivider resets the height to the drawable's
        // own height.
        mTybListView.setDividerHeight(1);
        // Lets the adapters rebuild rows with the new theme colors.
        mTybRecordListAdapter.notifyDataSetChanged();

        mQueryRewardView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        mRewardMyReceivedRB.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        mRewardMyRewarededRB.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));

        mRewardListView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        mRewardListView.setDivider(getResources().getDrawable(StyleUtils.getListDivRes(this)));
        mRewardListView.setDividerHeight(1);
        mRewardRecordListAdapter.notifyDataSetChanged();

        // Both pages inflate the same layout, so the same query_layout id is styled in each.
        WidgetUtils.setBackgroudResources(mQueryTybView, new int[]{R.id.query_layout}, StyleUtils.getColorOrDrawable(this, R.drawable.bg_wallet_check_text_night, R.drawable.bg_wallet_check_text));
        WidgetUtils.setBackgroudResources(mQueryRewardView, new int[]{R.id.query_layout}, StyleUtils.getColorOrDrawable(this, R.drawable.bg_wallet_check_text_night, R.drawable.bg_wallet_check_text));
        WidgetUtils.setBackgroudResources(new View[]{mTybStartDate, mTybEndDate, mRewardStartDate, mRewardEndDate}, StyleUtils.getColorOrDrawable(this, R.drawable.bg_walletchoosedate_night, R.drawable.walletchoosedate_background));
        WidgetUtils.setBackgroudResources(new View[]{mTybCategoryLayout, mRewardCategoryLayout}, StyleUtils.getColorOrDrawable(this, R.drawable.bg_walletchoosedate_night, R.drawable.bg_wallet_check_bar));
    }

    @Override
    public void onUpbarButtonClick(View v, int index, String tag) {
        // Upbar button index 0 closes the screen. Other indexes do nothing.
        switch (index) {
            case 0: /* 返回 */
                WalletQueryActivity.this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * 加载viewPager
     *
     * @param mMainRoot
     */
    private void initViewPager(View mMainRoot) {
        // Builds the pager from the two page roots. Those must already be inflated by initTybView
        // and initRewardView.
        mViewPager = (ForumViewPager) mMainRoot.findViewById(R.id.walletquery_content);
        List<View> views = new ArrayList<View>();
        views.add(mQueryTybView);
        views.add(mQueryRewardView);
        mTopTabGroupView = (ForumTabGroupView) mMainRoot.findViewById(R.id.top_group);
        mTopTabGroupView.setForumButtonSelectedListener(this);
        // Starts both the tabs and the pager on the tyb page.
        mTopTabGroupView.setSelection(0);
        mDivider = mMainRoot.findViewById(R.id.divider);
        mViewPager.setAdapter(new QueryPagerAdapter(views));
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new QueryOnPageChangeListener());
        // Paired with the unregister call in onDestroy.
        mViewPager.registerPagerScrollListener(this);
        initQueryPageTitle(mMainRoot);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the activity from the pager's scroll listeners, matching the registration in
        // initViewPager.
        mViewPager.unregisterPagerScrollListener(this);
    }

    /**
     * 响应按钮的点击
     */
    @Override
    public void onClick(View v) {

        // Saves the date range used by every page of this query, then loads page 1 of the checked
        // type. A start date after the end date only shows a toast.
        if (v == mTybQueryButton) {
            tybstartdate = mTybStartDate.getText().toString();
            tybenddate = mTybEndDate.getText().toString();
            if (isStarDateSmallerThanEndDate(tybstartdate, tybenddate)) { /* 起始早于结束 */
                if (mTybRadioGroup.getCheckedRadioButtonId() == R.id.query_type_1) { /* 充值记录 */
                    LoadData(TYBRECHARGED_TYPE, 1);
                } else { /* 支付记录 */
                    LoadData(TYBCONSUME_TYPE, 1);
                }
            } else {
                ContextUtils.showToast(WalletQueryActivity.this, R.string.reward_query_starttime_warning);
            }

        } else { /* 打赏记录查询 */
            rewardstartdate = mRewardStartDate.getText().toString();
            rewardenddate = mRewardEndDate.getText().toString();
            if (isStarDateSmallerThanEndDate(rewardstartdate, rewardenddate)) { /* 起始早于结束 */
                if (mRewardRadioGroup.getCheckedRadioButtonId() == R.id.query_type_1) { /* 我收到的记录 */
                    LoadData(REWARDRECEIVED_TYPE, 1);
                } else { /* 我给出的记录 */
                    LoadData(REWARDPAYED_TYPE, 1);
                }
            } else {
                ContextUtils.showToast(WalletQueryActivity.this, R.string.reward_query_starttime_warning);
            }
        }
    }

    private class onScrollListenerImple implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        /* 上拉加载更多 */
        @Override
        public void onScrollStateChanged(AbsListView listView, int scrollState) {
            // Fires once scrolling stops with the last row visible. For example, with 10 rows
            // loaded, that is when the last visible position is 9, which equals the count minus
            // one.
            if ((scrollState == SCROLL_STATE_IDLE) && (listView.getLastVisiblePosition() == listView.getCount() - 1)) { /* 滚动停止，且视图到达最后一列 */
                if (mTybRadioGroup.getCheckedRadioButtonId() == R.id.query_type_1) { /* 充值记录列表 */
                    int nextpageIndex = mTybRechargePageIndex + 1;
                    // With page 1 loaded, the first stop at the end asks for page 2 and marks it
                    // loading. A second stop before the response finds 2 already marked and sends
                    // nothing.
                    if (nextpageIndex != mTybRechargeLoadingPage) {
                        mTybRechargeLoadingPage = nextpageIndex;
                        LoadData(TYBRECHARGED_TYPE, nextpageIndex);
                    }
                } else { /* 消费记录列表 */
                    int nextpageIndex = mTybConsumePageIndex + 1;
                    if (nextpageIndex != mTybConsumeLoadingPage) {
                        mTybConsumeLoadingPage = nextpageIndex;
                        LoadData(TYBCONSUME_TYPE, nextpageIndex);
                    }
                }
            }
        }

    }

}
