/*
 * Base activity that puts a centred custom title view into the action bar, recolours the view ids
 * a subclass lists in its arrays when night mode changes, and shows a coloured banner message in
 * the layout that animates out after two seconds.
 */
package cn.ralvonex.light.ui;

import android.graphics.Color;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WidgetUtils;

public class ActionBarCenterTitleActivityBase extends ActionBarActivityBase {
    /**
     * Both are found in the inflated custom layout during initActionBar and are null before it
     * runs.
     */
    protected TextView actionBarTitleTv;
    protected TextView actionBarSubTitleTv;
    /**
     * The id arrays are filled by subclasses and passed to WidgetUtils in onNightModeChanged to
     * recolour those views.
     */
    protected int[] titleColorTextViewResIds;
    protected int[] subtitleColorTextViewResIds;
    protected int[] whiteBgLayoutResIds;
    protected int[] dividerResIds;

    @Override
    protected void initActionBar() {
        super.initActionBar();
        final ActionBar actionBar = getSupportActionBar();
        // The default title is cleared so that only the custom centred view shows text.
        actionBar.setTitle("");
        actionBar.setDisplayShowCustomEnabled(true);
        View actionbarLayout = View.inflate(this, R.layout.actionbar_center_title_layout, null);
        actionBarTitleTv = (TextView) actionbarLayout.findViewById(R.id.actionbar_title_text);
        actionBarSubTitleTv = (TextView) actionbarLayout.findViewById(R.id.action_bar_subtitle);
        actionBar.setCustomView(actionbarLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT, getActionBarCustomViewGravity()));
    }

    @Override
    public void onNightModeChanged() {
        // The parent applies the action bar theme first, and then the title, background and listed
        // views are recoloured.
        super.onNightModeChanged();
        actionBarTitleTv.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_308ee3));
        WidgetUtils.setMainViewBg(this);
        WidgetUtils.setTextColorOnMode(this, subtitleColorTextViewResIds, R.color.color_aaaaaa);
        WidgetUtils.setTextColorOnMode(this, titleColorTextViewResIds, R.color.color_444444);
        WidgetUtils.setBackgroundOnMode(this, whiteBgLayoutResIds, R.color.white);
        WidgetUtils.setDividerBgOnMode(this, dividerResIds);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as back, and the item is still passed on to the parent afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void show(int backgroundColor, int fontColor, String message) {
        // Does nothing unless the current layout holds a TextView with id_message.
        View view = findViewById(R.id.id_message);
        if ((view != null) && (view instanceof TextView)) {
            final TextView toast = (TextView) view;
            toast.setVisibility(View.VISIBLE);
            ViewGroup parentView = (ViewGroup) toast.getParent();
            // The parent is brought to the front so the banner draws above its sibling views.
            if (parentView != null) {
                parentView.bringToFront();
            }
            toast.setBackgroundColor(backgroundColor);
            toast.setGravity(Gravity.CENTER);
            toast.setTextColor(fontColor);
            // An empty or null message keeps the text that was shown before.
            if (!TextUtils.isEmpty(message)) {
                toast.setText(message);
            }
            Animation in = AnimationUtils.loadAnimation(toast.getContext(), R.anim.message_in);
            toast.startAnimation(in);
            // After 2000 ms the out animation plays and the view becomes GONE when it ends; each
            // call schedules its own hide.
            toast.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation out = AnimationUtils.loadAnimation(toast.getContext(), R.anim.message_out);
                    out.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            toast.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    toast.startAnimation(out);
                }
            }, 2000);
        }
    }

    public void showErrorMessage(String message) {
        // Error banners use a fixed background colour with white text.
        show(0xcce94f40, Color.WHITE, message);
    }

    public void showErrorMessage(int id) {
        showErrorMessage(getString(id));
    }

    /**
     * Hook that lets subclasses change where the custom title sits, for example at the left
     * instead of the centre.
     */
    protected int getActionBarCustomViewGravity() {
        return Gravity.CENTER;
    }
}
