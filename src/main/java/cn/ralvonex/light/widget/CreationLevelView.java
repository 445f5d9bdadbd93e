/*
 * A badge that maps a numeric creation level to one of three icons plus a number within that tier.
 * The badge layout is inflated into this FrameLayout on construction. bindView chooses the tier
 * and the shown number, or hides the badge entirely for level 0.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.light.R;

/**
 * 创作等级
 */
public class CreationLevelView extends FrameLayout {

    private Context context;
    private View root;

    private ImageView iconIv;
    private TextView levelTv;

    public CreationLevelView(Context context) {
        super(context);
        init(context);
    }

    public CreationLevelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CreationLevelView(Context context, @Nullable AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context contxt) {
        this.context = contxt;
        // Attaches the inflated layout to this view, so root is this FrameLayout and the child
        // lookups search its new children.
        root = inflate(getContext(), R.layout.comm_creation_level, this);
        iconIv = (ImageView) root.findViewById(R.id.level_iv);
        levelTv = (TextView) root.findViewById(R.id.level_tv);
    }

    public void bindView(int level) {
        if (level == 0) {
            // 不显示
            setVisibility(View.GONE);
        } else {
            // 一共三个等级
            if (level <= 9) {
                // Tier 1 covers levels 1 to 9 and shows the level unchanged.
                levelTv.setText(String.valueOf(level));
                iconIv.setImageResource(R.drawable.creation1);
            } else if (level <= 18) {
                // Tier 2 covers levels 10 to 18 and shows the offset within the tier, so level 12
                // shows "3" with the second icon.
                levelTv.setText(String.valueOf(level - 9));
                iconIv.setImageResource(R.drawable.creation2);

            } else {
                // Levels 19 and up show level minus 18, so level 25 shows "7" with the third icon.
                levelTv.setText(String.valueOf(level - 18));
                iconIv.setImageResource(R.drawable.creation3);
            }
            // Must be reset explicitly, because an earlier bind with level 0 may have left the
            // view GONE.
            setVisibility(View.VISIBLE);
        }
    }

}
