/*
 * Holds a name and id pair filled from JSON through ParseBase's parse hook, and shows a list of
 * such pairs as a popup grid at the top of an activity. The names feed ForumTabAdapter in list
 * order, so a grid position equals an index into the list and a tap hands back the matching object
 * through ClassifyChangedListener. The popup dims the activity window in day mode and restores it
 * on dismiss.
 */
package cn.ralvonex.light.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.ForumTabAdapter;
import cn.ralvonex.parse.ParseBase;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyUtil extends ParseBase {

    public String name;
    public String id;

    public ClassifyUtil(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public ClassifyUtil() {
    }

    /**
     * Returns null for a null or empty list, otherwise the names in list order so adapter
     * positions match list indexes.
     */
    private static ArrayList<String> convertTo(List<ClassifyUtil> list) {
        if (list != null && list.size() != 0) {
            ArrayList<String> names = new ArrayList<>();
            for (ClassifyUtil classifyBean : list) {
                names.add(classifyBean.name);
            }
            return names;
        }
        return null;
    }

    public static void showPopupWindow(@NonNull final Activity context, final String bbsName, final List<ClassifyUtil> list, int search_classify_type, final ClassifyChangedListener onClassifyChangedListener, int xoffset, int yOffset) {
        View view = LayoutInflater.from(context).inflate(R.layout.bbs_class_pop, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        ForumTabAdapter adapter = new ForumTabAdapter(context, convertTo(list));
        TextView allTypeView = (TextView) view.findViewById(R.id.all_type);
        GridView gridview = (GridView) view.findViewById(R.id.gridview);
        ImageView close = (ImageView) view.findViewById(R.id.close);

        // -1 means no preselected entry; any other value is the position to highlight.
        if (search_classify_type != -1) {
            adapter.setSelectPosition(search_classify_type);
        }
        allTypeView.setTextColor(StyleUtils.getColorOnMode(context, R.color.color_aaaaaa));
        allTypeView.setText(bbsName);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes before the listener runs, and the tapped position indexes
                // straight into list.
                popupWindow.dismiss();
                if (onClassifyChangedListener != null) {
                    onClassifyChangedListener.onClassifyChanged(view, list.get(position), position);

                }

            }
        });

        close.setOnClickListener(v -> popupWindow.dismiss());

        view.setBackground(context.getResources().getDrawable(StyleUtils.getTopDrawableOnMode(context,R.drawable.forum_tab_pop_bg)));
        // Outside touches together with the transparent background drawable let a tap elsewhere
        // close the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.pop_anim2);
        // Restores full window opacity on every dismissal, whether or not the window was dimmed.
        popupWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp = context.getWindow().getAttributes();
            lp.alpha = 1f;
            context.getWindow().setAttributes(lp);
        });

        UserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        // Dims to half opacity only in day mode with a loaded configuration; in night mode the
        // window stays unchanged.
        if (configuration != null && !configuration.isNightMode()) {
            WindowManager.LayoutParams lp = context.getWindow().getAttributes();
            lp.alpha = 0.5f;
            context.getWindow().setAttributes(lp);
        }

        // yOffset is taken in dp and converted to pixels, while xoffset is used as pixels
        // directly.
        popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.TOP, xoffset, ContextUtils.dip2px(context, yOffset));
    }


    @Override
    protected void parse(@NonNull JSONObject jsonObject) throws JSONException {
        // itemName wins over categoryName when both exist; absent keys leave the fields unchanged,
        // and id comes only from categoryId.
        if (jsonObject.has("itemName")) {
            name = jsonObject.getString("itemName");
        } else if (jsonObject.has("categoryName")) {
            name = jsonObject.getString("categoryName");
        }
        if (jsonObject.has("categoryId")) {
            id = jsonObject.getString("categoryId");
        }
    }

    /**
     * Called after the popup closes, with the tapped view, the chosen entry and its position.
     */
    public interface ClassifyChangedListener {
        void onClassifyChanged(@NonNull View child, @NonNull ClassifyUtil classifyBean, int position);
    }
}
