/*
 * Settings row showing a label and a horizontal list of option texts, with one option highlighted
 * as selected. init inflates the row layout, reads the label and a string-array id from styled
 * attributes (falling back to the flash items array), then buildItems adds one clickable TextView
 * per value. A click colors that option white, greys the others, records its index in curPosition
 * and reports it to the listener. setCurPosition selects an option in code by simulating that
 * click, so programmatic and user selection share one path.
 */
package ralvonex.shortvideo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ralvonex.shortvideojinshanimpl.R;

public class SettingItemView extends RelativeLayout {

    private Context context;
    private TextView typeText;
    private LinearLayout valuesLayout;
    private OnItemSelectedListener listener;

    private int defaultPadding=20;
    private String settingType;
    private String[] values;
    private int curPosition;
    /**
     * Used when the view's attributes give no settingValue array.
     */
    static final int defaultItemsId =R.array.shortvideo_flash_items;

    public SettingItemView(Context context) {
        super(context);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        View rootView=LayoutInflater.from(this.context).inflate(R.layout.setting_item_view,this);
        typeText = (TextView) rootView.findViewById(R.id.settype);
        valuesLayout = (LinearLayout) rootView.findViewById(R.id.setvalues);
        try {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView, 0, 0);
            settingType = ta.getString(R.styleable.SettingItemView_settingType);
            // Without the attribute, the options come from the flash items array.
            int settingValuesId= ta.getResourceId(R.styleable.SettingItemView_settingValue,defaultItemsId);
            values=getResources().getStringArray(settingValuesId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        buildItems();
    }

    private void buildItems(){
        typeText.setText(settingType);
        // Keeps the stored selection within range when the option list is shorter than the current
        // index.
        if(curPosition >= values.length){
            curPosition=0;
        }
        for (int i=0;i<values.length;i++){
            TextView tv=new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.setting_item_text_size));
            tv.setTextColor(context.getResources().getColor(R.color.color_aaaaaa));
            tv.setText(values[i]);
            tv.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tv.setLayoutParams(layoutParams);
            // Every option gets 32 px on the left, and all but the last also get 32 px on the
            // right, so the row ends flush.
            if(values.length-1 != i){
                tv.setPadding(32,0,32,0);
            }else{
                tv.setPadding(32,0,0,0);
            }
            valuesLayout.addView(tv);
            // Per-option copy captured by the click listener and passed to onItemSelected.
            final int position=i;
            OnClickListener onClickListener=new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView textView=(TextView) v;
                    textView.setTextColor(context.getResources().getColor(R.color.white));
                    ViewGroup parent=(ViewGroup)v.getParent();
                    // Treats every child of the options layout as a TextView when resetting
                    // colors; the child that was clicked becomes curPosition.
                    for (int k=0;k<parent.getChildCount();k++){
                        View child=parent.getChildAt(k);
                        if(child == v){
                            curPosition=k;
                        }else{
                            ((TextView) child).setTextColor(context.getResources().getColor(R.color.color_aaaaaa));
                        }
                    }
                    // setOnItemSelectedListener stores the listener before clicking the default
                    // option. Clicks made while no listener is set only update the colors.
                    if(listener != null){
                        listener.onItemSelected(position);
                    }
                }
            };
            tv.setOnClickListener(onClickListener);
        }
    }

    /**
     * Ignored when the listener is null or there are no options. Otherwise the default option is
     * clicked at once, so the listener gets an initial callback.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener listener,int defaultSelected){
        if(listener != null && valuesLayout.getChildCount() > 0){
            this.listener=listener;
            setCurPosition(defaultSelected);
        }
    }

    public int getCurPosition() {
        return curPosition;
    }

    public void setCurPosition(int position){
        // Indexes past the end fall back to 0; with 3 options, setCurPosition(5) selects the first
        // option.
        if(position >= valuesLayout.getChildCount()){
            this.curPosition=0;
        }else{
            this.curPosition=position;
        }
        TextView tv=(TextView) valuesLayout.getChildAt(curPosition);
        // performClick runs the option's click listener, which recolors the row, sets curPosition
        // again and notifies the listener.
        tv.performClick();
    }

    public interface OnItemSelectedListener{
        public void onItemSelected(int position);
    }
}
