package cn.ralvonex.light.ui;

import cn.ralvonex.light.R;

/**
 * 答主页: the respondent types as tabs, each with its list of respondents. The tab screen is
 * SimpleRespondentActivity's; subclasses (ResponderListActivity) change the fragment per type, the
 * type list and the title, and may show carousel figures above the tabs.
 */
public class RespondentActivity extends SimpleRespondentActivity {

    /**
     * Layout of the screen; the tab screen's layout.
     */
    protected int getLayoutId() {
        return R.layout.activity_simple_respondent;
    }

    /**
     * Loads the carousel figures shown above the tabs. This screen has none.
     */
    protected void getCarouselFigures(String updateTime) {
    }

    /**
     * Sets up the carousel view. This screen has none.
     */
    protected void initAutoScrollView() {
    }
}
