/*
 * Builds a vertical, card-like group of ForumItemView rows, one per Option, separated by thin
 * divider rows. The constructor stores the context, options and listener, then sets the group's
 * own margins, orientation and background, and then adds the rows, giving the listener to each
 * ForumItemView. onNightModeChanged restyles the group background, each row and each divider for
 * the current style.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralvonex.light.R;
import cn.ralvonex.light.module.OnOptionChangedListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.option.Option;

import java.util.List;

public class ForumGroupView extends LinearLayout {

    private Context context;
    private List<Option> options;
    private OnOptionChangedListener listener;

    public ForumGroupView(Context context, List<Option> options,
                          OnOptionChangedListener listener) {
        super(context);
        this.context = context;
        this.options = options;
        this.listener = listener;
        // initParams reads the context field for the background, so the fields must be assigned
        // before this call.
        initParams();
        initViews(options);
    }

    private void initParams() {
        int marginTop = getResources().getDimensionPixelSize(R.dimen.profile_group_margintop);
        int marginBottom = getResources().getDimensionPixelSize(R.dimen.forum_group_marginbottom);
        int marginLeft = getResources().getDimensionPixelSize(R.dimen.profile_group_marginleft);
        int marginRight = getResources().getDimensionPixelSize(R.dimen.profile_group_marginright);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(params);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(StyleUtils.getSettingsGroupBgRes(context));
    }

    private void initViews(List<Option> options) {
        // Counts rows as they are added; the pre-increment gives each ForumItemView a 1-based
        // position.
        int items = 0;

        int dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.px_one);

        int drawableId = StyleUtils.getMyTabListDivRes(context);

        // A single params object is shared by every divider: one px_one dimension tall, full
        // width, and indented by forum_sel_category_left.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
        params.leftMargin = context.getResources().getDimensionPixelSize(
                R.dimen.forum_sel_category_left);

        for (Option option : options) {
            ForumItemView view = new ForumItemView(context, option, listener, ++items);
            addView(view);
            // No divider follows the last row. With three options the children are row, divider,
            // row, divider, row, five in all. An empty list adds no children.
            if (items != options.size()) {
                LinearLayout divider = new LinearLayout(context);
                divider.setBackgroundResource(drawableId);
                addView(divider, params);
            }
        }
    }

    public void onNightModeChanged() {
        setBackgroundResource(StyleUtils.getSettingsGroupBgRes(context));
        int itemCount = getChildCount();
        for (int i = 0; i < itemCount; ++i) {
            View child = getChildAt(i);
            // Any child that is not a ForumItemView is treated as a divider.
            if (child instanceof ForumItemView)  ((ForumItemView) child).onNightModeChanged();
            else {
                // Dividers are restyled with the list divider resource from StyleUtils, which is
                // not the getMyTabListDivRes drawable initViews gave them.
                int popup_left_div_res = StyleUtils.getListDivRes(context);
                child.setBackgroundResource(popup_left_div_res);
            }
        }
    }
}
