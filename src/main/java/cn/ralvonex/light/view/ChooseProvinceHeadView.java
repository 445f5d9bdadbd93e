/*
 * Shows a header for picking a province, with three states that the host switches between. The
 * first is locating, which shows the progress layout and is the starting state. The second is a
 * location error with a tappable retry link, and the third shows the found province as clickable
 * text. Colors are chosen once in the constructor from the night-mode flag. Taps on the province
 * text and on the retry link are passed to a HeadViewClickListener, if one is set.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;

/**
 * 填写省份时候头布局
 * 
 */
public class ChooseProvinceHeadView extends LinearLayout implements View.OnClickListener {
    private TextView locationTv;
    private LinearLayout locationLayout;
    private TextView bottomTv;
    private TextView topTv;
    private TextView errorTv;
    private HeadViewClickListener listener;
    private LinearLayout infoLayout;
    private boolean isNightMode;

    public ChooseProvinceHeadView(Context context, boolean isNightMode) {
        super(context);
        this.isNightMode = isNightMode;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.choose_province_headview_layout, this);
        infoLayout = (LinearLayout) findViewById(R.id.location_province_info);
        locationTv = (TextView) findViewById(R.id.location_province_tv);
        locationTv.setOnClickListener(this);

        locationLayout = (LinearLayout) findViewById(R.id.location_province_layout);
        errorTv = (TextView) findViewById(R.id.location_province_error_tv);
        topTv = (TextView) findViewById(R.id.location_province_top_tv);
        bottomTv = (TextView) findViewById(R.id.location_province_bottom_tv);
        SpannableString span = new SpannableString("未能获取到您的位置，请手动选择或点击重试");
        TextClick textClick = new TextClick();
        // Offsets 18 to 20 cover the last two characters of the 20-character message, the retry
        // words; changing the text means changing these offsets.
        span.setSpan(textClick, 18, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        errorTv.setText(span);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        errorTv.setMovementMethod(LinkMovementMethod.getInstance());
        if (isNightMode) {
            infoLayout.setBackgroundColor(context.getResources().getColor(R.color.application_bg_night));
            locationTv.setTextColor(context.getResources().getColor(R.color.noteitem_content_text_night));
            topTv.setBackgroundColor(context.getResources().getColor(R.color.upbarview_night_bg));
            bottomTv.setBackgroundColor(context.getResources().getColor(R.color.upbarview_night_bg));
        } else {
            infoLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            locationTv.setTextColor(context.getResources().getColor(R.color.noteitem_content_text));
            topTv.setBackgroundColor(context.getResources().getColor(R.color.common_light_gray));
            bottomTv.setBackgroundColor(context.getResources().getColor(R.color.common_light_gray));
        }
        // The whole view is registered as well, but onClick only acts when the source is
        // locationTv, so taps elsewhere on the header have no effect.
        setOnClickListener(this);
        setLocationing();

    }

    /**
     * 重新定位使用
     */
    private class TextClick extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onReLocationProvince();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the retry words in a fixed color without an underline, replacing the default
            // link style.
            ds.setColor(getResources().getColor(R.color.color_5177e5));
            ds.setUnderlineText(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the province text reports onHeadViewClick; listener stays null until setListener is
        // called.
        if (v == locationTv) {
            if (listener != null) {
                listener.onHeadViewClick();
            }
        }
    }

    /**
     * Each of the three state methods sets the visibility of all three views, so they can be
     * called in any order.
     */
    public void setProvince(String province) {
        locationLayout.setVisibility(GONE);
        errorTv.setVisibility(GONE);
        locationTv.setVisibility(VISIBLE);
        locationTv.setText(province);
    }

    public void setListener(HeadViewClickListener listener) {
        this.listener = listener;
    }

    public interface HeadViewClickListener {

        void onHeadViewClick();

        void onReLocationProvince();
    }

    public void setLocationError() {
        locationTv.setVisibility(GONE);
        locationLayout.setVisibility(GONE);
        errorTv.setVisibility(VISIBLE);
    }

    public void setLocationing() {
        errorTv.setVisibility(GONE);
        locationTv.setVisibility(GONE);
        locationLayout.setVisibility(VISIBLE);
    }
}
