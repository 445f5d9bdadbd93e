/*
 * Lets the user pick a reward amount for the receiver carried in the launch intent, then hands the
 * choice to RewardConfirmPlusActivity. onCreate reads the entity, type and entry extras and starts
 * an asynchronous activation check. It also fills the title, the avatar and a grid of preset
 * prices taken from a string array. A grid tap parses the cell's tag into a double and launches
 * the confirm screen with request code 1011. The overridden startActivityForResult attaches the
 * entity, the activation state and, when activated, the loaded reward data to every intent this
 * screen launches for a result. When the confirm screen returns OK, its result is passed back,
 * with generated reply text for forum notes, and this screen closes.
 */
package cn.ralvonex.light.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.RewardReceiverInfo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.module.TianyabeiAndShangjinAsyncLoader;
import cn.ralvonex.light.util.CheckActivedUtils;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.widget.dialog.RewardSelfDefinePriceDialog;

@SuppressLint("ResourceAsColor")
public class RewardSettingPlusActivity extends ActionBarCenterTitleActivityBase implements AdapterView.OnItemClickListener {
    /**
     * Application configuration, read in onCreate and used here only for the activation check.
     */
    private ConfigurationEx mConfiguration;
    /**
     * Reward target taken from the constant_data extra. onCreate also treats it as a
     * RewardReceiverInfo, and onActivityResult checks whether it is a ForumNotePageList.
     */
    private Entity mRewardEntity;

    /**
     * Stays false until the activation callback reports otherwise. It is read while building each
     * launched intent, so a launch made before the callback arrives sends false.
     */
    protected boolean mIsActivied;
    /**
     * Assigned in the same callback that sets mIsActivied to true, so it is non-null whenever that
     * flag is true.
     */
    protected TianyabeiAndShangjinAsyncLoader beiAndShangjinLoader;

    /**
     * Optional extras copied from the launch intent and forwarded only when non-empty.
     */
    private String rewardType;
    private String rewardEntry;

    /**
     * Handler for the custom-amount text: it records the statistics event before opening the
     * custom price dialog.
     */
    private final View.OnClickListener onClickrewardSelfDefineText = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RewardHelper.statRewardOperationNoPostfix(RewardSettingPlusActivity.this, R.string.stat_reward_type_selfdefineprice);
            new RewardSelfDefinePriceDialog(RewardSettingPlusActivity.this).show();
        }
    };

    /**
     * 检测用户是否已激活
     */
    private void checkUserActived() {
        // The check shows no dialog and reports through the callback rather than through a return
        // value.
        CheckActivedUtils.checkUserActivedNoDialog(this, mConfiguration, new CheckActivedUtils.ActiveCallback() {
            @Override
            public void onResult(boolean isActived) {
                mIsActivied = isActived;
                if (isActived) {
                    // Reward data is loaded only for activated users, which matches the extras
                    // that startActivityForResult adds only in that case.
                    beiAndShangjinLoader = RewardHelper.loadRalvonexBeiAndShangjin(RewardSettingPlusActivity.this);
                }
            }
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {//传递打赏对象信息以及用户是否激活的状态
        // Every intent launched for a result from this activity carries the reward entity and the
        // activation flag. The type and entry are added only when non-empty.
        intent.putExtra("constant_data", mRewardEntity);
        if (!TextUtils.isEmpty(rewardType)) {
            intent.putExtra("reward_type", rewardType);
        }
        if (!TextUtils.isEmpty(rewardEntry)) {
            intent.putExtra("reward_entry", rewardEntry);
        }
        intent.putExtra("boolean_value", mIsActivied);
        // The loader's objects are read only when the flag is true, and the same callback set the
        // loader, so it is present here.
        if (mIsActivied) {
            intent.putExtra("key_tyb", beiAndShangjinLoader.getTybbo());
            intent.putExtra("key_reward", beiAndShangjinLoader.getRewardbo());
        }
        super.startActivityForResult(intent, requestCode);
    }

    private String getRelyContent(String name, String content) {
        // Fills the reward_note_reply format with the receiver's name first and the returned
        // content second.
        return getString(R.string.reward_note_reply, name, content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 1011, the code onItemClick sends, is handled. Any
        // other result leaves this screen open with no result set.
        if (resultCode == Activity.RESULT_OK && requestCode == 1011) {
            //生成打赏回复内容
            if (mRewardEntity instanceof ForumNotePageList) {
                ForumNotePageList note = (ForumNotePageList) mRewardEntity;
                // The confirm screen returns its text under constant_value. That text is turned
                // into reply content and stored under constant_data.
                String replayEntity = data.getStringExtra("constant_value");
                String daShangContent = getRelyContent(note.getAuthor(), replayEntity);

                // When the note already has reward note content, no reply is generated, so
                // constant_data is left off the returned intent.
                if (note.getDaShangNoteContent() != null) {
                    daShangContent = null;
                }
                if (!TextUtils.isEmpty(daShangContent)) {
                    data.putExtra("constant_data", daShangContent);
                }
            }

            // The confirm screen's intent, possibly extended above, becomes this screen's result
            // before it closes, passing the outcome up to the screen that opened this one.
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewardsettingplus_root);
        mConfiguration = ApplicationController.getConfiguration(this);
        // Started before the extras are read, since its callback touches only the activation
        // fields.
        checkUserActived();

        Intent intent = getIntent();
        // The extra must be an Entity that also implements RewardReceiverInfo, or the cast below
        // throws ClassCastException.
        mRewardEntity = (Entity) intent.getSerializableExtra("constant_data");
        rewardType = intent.getStringExtra("reward_type");
        rewardEntry = intent.getStringExtra("reward_entry");

        // 设置Title
        RewardReceiverInfo info = (RewardReceiverInfo) mRewardEntity;
        setTitle(info);

        // 设置头像
        setUserAvatar(info);

        // 设置打赏Options
        RewardSettingPlusPriceAdapter adapter = new RewardSettingPlusPriceAdapter(this);
        // Grid cells come from the price array adapter, and taps are routed to onItemClick.
        GridView gridView = (GridView) findViewById(R.id.reward_setting_plus_options_grid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // 自定义打赏金额
        WidgetUtils.setOnClickListener(this, R.id.text1, onClickrewardSelfDefineText);
        // Applied once here so the first layout matches the current mode.
        onNightModeChanged();

        // 统计打赏设置界面
        RewardHelper.statRewardOperationNoPostfix(this, R.string.stat_reward_event_screen_rewardsetting);
        // Statistics are recorded after the screen is fully set up.
        RewardHelper.statRewardUser(this, false);
    }

    private void setTitle(RewardReceiverInfo info) {
        // The receiver name appears both in the action bar title, through the reward_to format,
        // and in the reward_setting_plus_name view.
        actionBarTitleTv.setText(getString(R.string.reward_to, info.getRewardReceiverName()));
        WidgetUtils.setTextForTextView(this, null, R.id.reward_setting_plus_name, info.getRewardReceiverName());
    }

    /**
     * 设置头像
     *
     * @param userInfo 用户信息
     */
    private void setUserAvatar(RewardReceiverInfo userInfo) {
        // 设置头像
        ImageView imageView = (ImageView) findViewById(R.id.img);
        // The avatar is looked up by the receiver's numeric id.
        int userId = userInfo.getRewardReceiverId();
        RewardHelper.showBigAvatar(this, imageView, userId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is the raw price string set in getView. For example, "10" parses to 10.0 and is
        // sent as constant_value. A tag that is not a number throws NumberFormatException.
        final String jinE = (String) view.getTag();
        final double price = Double.parseDouble(jinE);
        final Intent intent = new Intent(this, RewardConfirmPlusActivity.class);
        intent.putExtra("constant_value", price);
        // Goes through the overridden startActivityForResult, which adds the entity and activation
        // extras. The code 1011 is the one onActivityResult waits for.
        startActivityForResult(intent, 1011);

        RewardHelper.statRewardPriceBtnClick(this, jinE);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // Shows the back control on this screen's action bar.
        displayActionBack(getSupportActionBar());
    }

    @Override
    public void applyTheme(boolean isNightMode) {
        // isNightMode is not consulted: both modes get the reward_button_color background, and the
        // action bar is refreshed only when one exists.
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            int color = getResources().getColor(R.color.reward_button_color);
            supportActionBar.setBackgroundDrawable(new ColorDrawable(color));
            refreshCompatActionBar(supportActionBar);
        }
    }

    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();

        // Each WidgetUtils call gets a pair of resources, a night one and a regular one, for the
        // background, the name text and the two dividers.
        WidgetUtils.setMainViewBg(this, R.color.application_bg_night, R.color.reward_normal_bg);

        int[] ids = new int[]{
                R.id.reward_setting_plus_name,
        };

        WidgetUtils.setTextColor(this, null, ids, R.color.white, R.color.black);

        int[] ids1 = new int[]{
                R.id.divider1, R.id.divider2
        };

        WidgetUtils.setBackgroudResources(this, null, ids1, R.color.sectionline_night_bg, R.color.color_aaaaaa);
    }

    /**
     * Feeds the grid from reward_setting_plus_price_array, with one cell per string and an item id
     * equal to its position.
     */
    class RewardSettingPlusPriceAdapter extends BaseAdapter {
        private final Activity mAct;
        private final String[] mPriceArray;

        public RewardSettingPlusPriceAdapter(Activity act) {
            mAct = act;
            mPriceArray = mAct.getResources().getStringArray(R.array.reward_setting_plus_price_array);
        }

        @Override
        public int getCount() {
            return mPriceArray.length;
        }

        @Override
        public Object getItem(int position) {
            return mPriceArray[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh TextView and gives it the height from a dimension
            // resource, so all cells match.
            TextView textView = (TextView) LayoutInflater.from(mAct).inflate(R.layout.gridview_item_reward_setting_plus_gridview, null);
            int height = mAct.getResources().getDimensionPixelSize(R.dimen.reward_setting_plus_grid_itemheight);
            textView.setHeight(height);

            String price = mPriceArray[position];
            // The raw price string is stored as the tag, and onItemClick parses it. The displayed
            // text is formatted separately.
            textView.setTag(price);

            String text = mAct.getString(R.string.reward_price_bei, price);
            // Within the reward_price_bei text, only the price substring gets the
            // reward_setting_plus_price_textsize size.
            WidgetUtils.setTextInDeffirentTextSize(
                    mAct,
                    new String[]{price},
                    text,
                    new int[]{R.dimen.reward_setting_plus_price_textsize},
                    null,
                    textView);

            return textView;
        }
    }
}
