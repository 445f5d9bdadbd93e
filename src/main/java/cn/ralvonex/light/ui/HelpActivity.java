/*
 * Builds the help screen at runtime: onCreate inflates the layout, loadData appends a title
 * TextView and a body TextView for each entry of the helptitle and helpcontent arrays, and
 * updateUIAccordingToNightMode then sets the backgrounds and every child's text color from
 * StyleUtils. The recolor step has to run after loadData, because it only touches children that
 * already exist.
 */
package cn.ralvonex.light.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarView;

public class HelpActivity extends ActivityBase {
    private View mainTopView;
    private LinearLayout linearLayoutMain;
    private ConfigurationEx configuration;
    private UpbarView upbarView;

    /**
     * 加载数据
     */
    private void loadData() {
        // One LayoutParams instance is shared by every added view, so all titles and bodies get
        // the same margins (10 left, 10 top, 5 right, in pixels), and editing it changes them all.
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = 10;
        params.topMargin = 10;
        params.rightMargin = 5;
        String[] textTitles = getResources().getStringArray(R.array.helptitle);
        String[] textContents = getResources().getStringArray(R.array.helpcontent);
        // Index i reads both arrays, so helpcontent needs at least as many entries as helptitle;
        // any extra content entries are never shown.
        for (int i = 0; i < textTitles.length; i++) {
            TextView textViewTop = new TextView(this);
            textViewTop.setText(textTitles[i]);
            // This black does not last: updateUIAccordingToNightMode later gives every TextView
            // child, titles included, the main color.
            textViewTop.setTextColor(Color.BLACK);
            textViewTop.setTypeface(null, Typeface.BOLD);
            textViewTop.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textViewTop.setLineSpacing(1f, 1.125f);
            linearLayoutMain.addView(textViewTop, params);

            TextView textViewBottom = new TextView(this);
            textViewBottom.setText(textContents[i]);
            textViewBottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textViewBottom.setLineSpacing(1f, 1.125f);
            textViewBottom.setTextColor(this.getResources().getColor(StyleUtils.getMainColorRes(this)));
            linearLayoutMain.addView(textViewBottom, params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_main);
        mainTopView = findViewById(R.id.main);
        linearLayoutMain = (LinearLayout) findViewById(R.id.linearLayoutConent);
        configuration = ApplicationController.getConfiguration(this);
        upbarView = (UpbarView) findViewById(R.id.top);
        loadData();
        // Called after loadData so that its loop finds the TextViews just added; calling it first
        // would leave them with their loadData colors.
        updateUIAccordingToNightMode();
    }

    private void updateUIAccordingToNightMode() {
        mainTopView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        linearLayoutMain.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        View childView = null;
        TextView textView = null;
        for (int i = 0; i < linearLayoutMain.getChildCount(); i++) {
            childView = linearLayoutMain.getChildAt(i);
            // Only TextView children are recolored; any other child keeps its color, and only the
            // backgrounds of the two containers change.
            if (childView != null && childView instanceof TextView) {
                textView = (TextView) childView;
                textView.setTextColor(this.getResources().getColor(StyleUtils.getMainColorRes(this)));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
