/*
 * Builds a list row with one padded, vertically centered text view of at most three lines, filled
 * with an AnswerInfoBo's content on bind. Colours come from onNightModeChanged, which runs once in
 * the constructor and again on every bind, so a reused row always follows the current style.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.ralvonex.bo.AnswerInfoBo;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;

/**
 * Row of the Q&A tab that shows a selected answer (its text); its owner handles the click.
 */
public class QASelectView extends BaseConverView {

    private TextView mContentView;
    private Context context;
    private ConfigurationEx configuration;

    public QASelectView(Context context, ConfigurationEx configuration) {
        super(context);
        this.context = context;
        this.configuration = configuration;
        onNightModeChanged();
    }

    @Override
    protected void initView(Context paramContext) {
        mContentView = new TextView(paramContext);
        mContentView.setGravity(Gravity.CENTER_VERTICAL);
        mContentView.setMaxLines(3);
        // 12 dp in pixels, for example 36 px at density 3.0, applied to all four sides.
        int pad = (int) (12 * paramContext.getResources().getDisplayMetrics().density);
        mContentView.setPadding(pad, pad, pad, pad);
        addView(mContentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void bindView(Entity entity, int position) {
        // Other entity types leave the text untouched, so the row keeps whatever content it showed
        // before.
        if (entity instanceof AnswerInfoBo) {
            mContentView.setText(((AnswerInfoBo) entity).getContent());
        }
        onNightModeChanged();
    }

    public void onNightModeChanged() {
        // Does nothing while context is null; the constructor calls this only after storing the
        // context.
        if (context == null) {
            return;
        }
        setBackgroundResource(StyleUtils.getListItemBgRes(context));
        mContentView.setTextColor(StyleUtils.getColor(context, R.color.color_aaaaaa, R.color.color_333333));
    }
}
