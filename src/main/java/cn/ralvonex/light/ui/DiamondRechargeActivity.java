/*
 * Lets the user choose a diamond amount, either by tapping a preset in a grid or by typing a
 * number, shows the cost as unit price times amount, and opens a payment screen with that amount.
 * onCreate builds the views first and then starts two asynchronous loads: the user's diamond count
 * and balance, and the unit price. Every selection path ends in setCostTv, which records the
 * amount and recomputes the total. The grid and the text field exclude each other: tapping a
 * preset clears the text, typing a valid number clears the grid highlight, and emptying the text
 * selects the first preset again.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.Diamond;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.DiamondConnector;
import cn.ralvonex.light.util.DiamondUtil;
import cn.ralvonex.light.util.RxUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.util.ContextUtils;

public class DiamondRechargeActivity extends ActionBarCenterTitleActivityBase {
    private int diamondNum;// 选择的钻石数
    private double diamondPrice;// 钻石单价
    /**
     * Total cost; it changes only while diamondPrice is non-zero, so it stays 0.0 until the price
     * has loaded.
     */
    private double value;// 钻石价值
    private TextView diamondNumTv;
    private TextView costTv;
    /**
     * Nine digits keep any typed amount within int range, since 999999999 is below 2147483647.
     */
    private static final int LIMITED = 9;// 最大输入数限制
    private static final int REQUEST_CODE_PAYMENT = 2017;
    private GridViewAdapter gridViewAdapter;
    /**
     * Stays null until the diamond info arrives, because onNext creates it lazily.
     */
    private TybAccountInfoBo mTybbo;

    /**
     * Fetches the logged-in user's diamond data, stores its bei value as the balance string passed
     * on to payment, and shows the diamond count in the header.
     */
    private void getDiamondNumByUser() {
        User loginUser = WidgetUtils.getLoginUser(this);
        mDisposables.add(DiamondUtil.getDiamondNumByUser(this, loginUser, new RxUtils.OnFinishListener<Diamond>() {
            @Override
            public boolean onError(Throwable e) {
                return false;
            }

            @Override
            public void onNext(Diamond diamond) {
                if (null == mTybbo) {
                    mTybbo = new TybAccountInfoBo();
                }
                mTybbo.setTybBalance(String.valueOf(diamond.getBei()));

                diamondNumTv.setText(getString(R.string.diamond_setting_diamond_num, diamond.getNum()));
            }
        }, true));
    }

    /**
     * The price can arrive after the user has already chosen an amount, so onNext recomputes the
     * cost for that amount.
     */
    private void getDiamondPrice() {
        mDisposables.add(RxUtils.rxLoad(this, new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return DiamondConnector.getDiamondPrice(DiamondRechargeActivity.this);
            }
        }, new RxUtils.OnFinishListener<Diamond>() {
            @Override
            public boolean onError(Throwable e) {
                return false;
            }

            @Override
            public void onNext(Diamond diamond) {
                diamondPrice = diamond.getPrice();
                // setCostTv draws nothing while the price is 0, so this call fills in the cost
                // text once the price is known. For example, a preset of 100 at price 0.1 now
                // shows a cost built from 10.0.
                if (diamondNum != 0) {
                    setCostTv(diamondNum);
                }
            }
        }, true, null, RxUtils.CodeType.NEW));
    }

    private void init() {
        EditText editText = (EditText) findViewById(R.id.price_et);
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 选择了不同的数额，edittext数据志空，
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    // Clearing the text fires afterTextChanged with empty input, which selects
                    // preset 0. The two lines below then replace that with the tapped position, so
                    // their order matters.
                    editText.setText("");
                    // 迫使EditText失去焦点
                    gridView.requestFocus();
                }
                gridViewAdapter.setSelectedIndex(position);
                setCostTv(gridViewAdapter.getSelectedValue());
            }
        });
        gridViewAdapter = new GridViewAdapter();
        // Starts with the first preset highlighted.
        gridViewAdapter.setSelectedIndex(0);
        gridView.setAdapter(gridViewAdapter);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int cout, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int cout) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This local shadows the value field and holds only the typed text.
                String value = s.toString();
                if (!TextUtils.isEmpty(value)) {
                    // For example, "1234567890" becomes "123456789". The setText call re-enters
                    // this method with the shortened text, and this call also goes on with it, so
                    // the cost is set twice with the same number.
                    if (value.length() > LIMITED) {
                        value = value.substring(0, LIMITED);
                        editText.setText(value);
                        editText.setSelection(LIMITED);
                    }
                    int num = WidgetUtils.parseInt(value);
                    // A zero result shows an error toast and leaves the previous amount and cost
                    // as they were.
                    if (num == 0) {
                        ContextUtils.showToast(DiamondRechargeActivity.this, R.string.diamond_recharge_input_error);
                    } else {
                        setCostTv(num);
                        // Clears the highlight only when a preset is selected, which avoids a
                        // needless redraw.
                        if (gridViewAdapter.getSelectedValue() > 0) {
                            gridViewAdapter.setSelectedIndex(-1);
                        }
                    }
                } else {
                    // Empty input falls back to the first preset so that an amount is always
                    // chosen.
                    gridViewAdapter.setSelectedIndex(0);
                    setCostTv(gridViewAdapter.getSelectedValue());
                }
            }
        });
        costTv = (TextView) findViewById(R.id.cost_tv);
        // The price has not loaded yet, so this only records the first preset as diamondNum.
        setCostTv(gridViewAdapter.getSelectedValue());
        Button submitBtn = (Button) findViewById(R.id.submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onSubmit();

            }
        });
        WidgetUtils.setOnClickListener(this, R.id.protocol_tv, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ActivityBuilder.showWebActivity(DiamondRechargeActivity.this, "http://portal.example/pay/diamond2/index.shtml", WebViewActivity.WebViewEnum.WEB);

            }
        });
        // These ids must be set before onCreate calls onNightModeChanged.
        titleColorTextViewResIds = new int[] { R.id.title_tv, R.id.diamond_num_tv, R.id.cost_tv, R.id.price_et };
        whiteBgLayoutResIds = new int[] { R.id.main_view };
        // Assigned here because the diamond-count callback started after init writes to this view.
        diamondNumTv = (TextView) findViewById(R.id.diamond_num_tv);
    }

    /**
     * Sends the total cost, the amount and the balance object to the payment screen. The cost is
     * 0.0 if the price had not loaded yet.
     */
    private void onSubmit() {
        Intent intent = new Intent();
        intent.putExtra("constant_data", value);
        intent.putExtra("draft_data", diamondNum);
        intent.putExtra("key_tyb", mTybbo);
        ActivityBuilder.startActivityForResult(this, intent, DiamondPaymentActivity.class, REQUEST_CODE_PAYMENT);
    }

    private void setCostTv(int diamondNum) {
        this.diamondNum = diamondNum;
        if (diamondPrice != 0) {
            // For example, price 0.5 and 20 diamonds give 10.0.
            value = diamondPrice * diamondNum;

            String price = WidgetUtils.getAfterDotDigit(String.valueOf(diamondPrice), 1);
            String pStr = WidgetUtils.getAfterDotDigit(String.valueOf(value), 1);
            String content1 = getString(R.string.diamond_recharge_cost_note, price, pStr);
            // lastIndexOf marks the cost's last occurrence in the text, so the right copy is
            // coloured even when price and cost print the same, as with an amount of 1.
            WidgetUtils.setTextInDeffirentColors(this, new String[] { pStr }, content1, new int[] { R.color.color_ff9343 }, new int[] { content1.lastIndexOf(pStr) }, costTv);

        }

    }

    @Override
    protected void initActionBar() {
        super.initActionBar();

        final ActionBar actionBar = getSupportActionBar();
        actionBarTitleTv.setText(R.string.diamond_recharge_title);
        actionBarTitleTv.setTextColor(getResources().getColor(R.color.black));
        displayActionBack(actionBar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked; any successful return closes this screen.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diamond_recharge);
        // init runs before the two loads because their callbacks write to views it sets up.
        init();
        onNightModeChanged();
        getDiamondNumByUser();// 充值界面头部，钻石
        getDiamondPrice();// 钻石单价
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_diamond_recharge_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.question) {
            DiamondUtil.toProtocolNoteContent(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A selectedIndex of -1 means no preset is highlighted. The preset amounts are read from
     * resources when the adapter is built.
     */
    class GridViewAdapter extends BaseAdapter {
        private int selectedIndex;
        int[] array = DiamondRechargeActivity.this.getResources().getIntArray(R.array.diamond_recharge_options_array);

        @Override
        public int getCount() {
            return array.length;
        }

        @Override
        public Object getItem(int position) {
            return array[position];
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        /**
         * Returns 0 when nothing is selected. Callers treat 0 as "no preset".
         */
        public int getSelectedValue() {
            if (selectedIndex >= 0) {
                return array[selectedIndex];
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(DiamondRechargeActivity.this, R.layout.gridview_item_diamond_recharge, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.text1);
            textView.setText(array[position] + "钻");
            // Both branches set the background and the text colour, because a recycled view keeps
            // the look of its last position.
            if (position == selectedIndex) {
                convertView.setBackgroundResource(R.drawable.bg_wallet_tyb_selected);
                textView.setTextColor(DiamondRechargeActivity.this.getResources().getColor(R.color.white));
            } else {
                convertView.setBackgroundResource(R.drawable.bg_wallet_tyb);
                textView.setTextColor(DiamondRechargeActivity.this.getResources().getColor(StyleUtils.getTybMoneyTextColorRes(DiamondRechargeActivity.this)));
            }
            return convertView;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
            // Redraws the grid so that the highlight follows the new index.
            notifyDataSetChanged();
        }
    }
}
