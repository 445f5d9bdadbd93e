/*
 * Shows a popup list of the moods in UserMoodHelper.moodMap, each with its icon, and highlights
 * the current mood. A picked mood and its icon go to a listener before the popup closes. The host
 * window is dimmed to 0.4 alpha when shown as a drop-down and restored to full alpha on dismiss,
 * so the context passed in must be an Activity. The popup's background follows the saved
 * night-mode setting, and its width is set from the measured width of the list.
 */
package cn.ralvonex.light.profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseMoodPopupWindow extends PopupWindow {

    Context context;
    View rootView;
    ListView lvMood;
    /**
     * Mood keys and their icon ids are filled in parallel, so the same index refers to the same
     * mood in both lists.
     */
    List<String> datas = new ArrayList<>();
    List<Integer> moodIcon = new ArrayList<>();

    public ChooseMoodPopupWindow(final Context context, final OnChooseMoodListener onChooseMoodListener, final String curMood) {
        super(context);

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rootView = inflater.inflate(R.layout.layout_choose_mood_popupwindow, null);
        UserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.loadUserConfig(context,
                RalvonexUserConfigurationImpl.class);
        // A missing configuration counts as day mode.
        final boolean isNightMode = null != configuration && configuration.isNightMode();
        rootView.setBackgroundResource(isNightMode ? R.drawable.bg_corners_night_dialog_pw_edit : R.drawable.bg_corners);
        // Rows follow the key order of moodMap.
        for (String key : UserMoodHelper.moodMap.keySet()) {
            datas.add(key);
            moodIcon.add(UserMoodHelper.moodMap.get(key));
        }
        setContentView(rootView);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Being focusable and outside-touchable, with a transparent background, lets a tap outside
        // the popup dismiss it.
        setFocusable(true);

        setOutsideTouchable(true);

        setTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));

        lvMood = (ListView) rootView.findViewById(R.id.lv_mood);
        // A transparent selector keeps the system press highlight off the rows.
        lvMood.setSelector(context.getResources().getDrawable(R.color.transparent));

        lvMood.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return datas.size();
            }

            @Override
            public Object getItem(int position) {
                return datas.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View reuseView, ViewGroup parent) {
                ViewHolder viewHolder;
                // Rows are recycled: a new row looks up its views once and stores them as a tag,
                // and a reused row gets them back from that tag.
                if (reuseView == null) {
                    viewHolder = new ViewHolder();
                    reuseView = LayoutInflater.from(context).inflate(R.layout.listview_item_choose_mood, parent, false);
                    viewHolder.ivMood = (ImageView) reuseView.findViewById(R.id.iv_mood);
                    viewHolder.tvMood = (TextView) reuseView.findViewById(R.id.tv_mood);
                    viewHolder.vLine = reuseView.findViewById(R.id.v_line);
                    viewHolder.layoutItem = (LinearLayout) reuseView.findViewById(R.id.layout_item);
                    reuseView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) reuseView.getTag();
                }

                final String mood = datas.get(position);
                final Integer iconId = moodIcon.get(position);

                // curMood must be non-null. The matching row gets a tinted background and every
                // other row is reset to transparent, because a recycled row may still carry an old
                // highlight.
                if (curMood.equals(mood)) {
                    viewHolder.layoutItem.setBackgroundColor(context.getResources().getColor(R.color.color_1a308ee8));

                } else {
                    viewHolder.layoutItem.setBackgroundColor(Color.TRANSPARENT);
                }

                viewHolder.ivMood.setImageResource(iconId);
                // Every '#' is removed for display only; the stored key keeps it and is what the
                // listener receives.
                viewHolder.tvMood.setText(mood.replaceAll("#", ""));

                // Hides the divider on the last row only: with 5 moods, position 4 is at least 5 −
                // 1.
                viewHolder.vLine.setVisibility(position >= getCount() - 1 ? View.GONE : View.VISIBLE);
                viewHolder.vLine.setBackgroundColor(StyleUtils.getColorOnMode(context, R.color.color_e0e0e0));
                return reuseView;
            }

            class ViewHolder {
                LinearLayout layoutItem;
                ImageView ivMood;
                TextView tvMood;
                View vLine;
            }
        });

        lvMood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != onChooseMoodListener) {
                    String mood = (String) parent.getAdapter().getItem(position);
                    // The icon is taken from moodIcon at the same position as the clicked key.
                    onChooseMoodListener.onChoose(mood, moodIcon.get(position));
                }
                dismiss();
            }
        });
    }

    /**
     * Changes the alpha of the whole host window, which dims what lies behind the popup.
     */
    public void backgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void dismiss() {
        // Restoring alpha here covers both a picked mood and an outside tap, since both end in
        // dismiss.
        backgroundAlpha((Activity) context, 1f);
        super.dismiss();
    }

    @Override
    public int getWidth() {
        // measure(0, 0) passes an unspecified spec, so the list reports its content width; that
        // width is also stored as the popup width.
        lvMood.measure(0, 0);
        setWidth(lvMood.getMeasuredWidth());
        return lvMood.getMeasuredWidth();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // Dims the host window to 0.4 and sizes the popup to the list's content width before
        // showing it.
        backgroundAlpha((Activity) context, 0.4f);
        lvMood.measure(0, 0);
        setWidth(lvMood.getMeasuredWidth());
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    public interface OnChooseMoodListener {
        void onChoose(String mood, int resId);
    }
}
