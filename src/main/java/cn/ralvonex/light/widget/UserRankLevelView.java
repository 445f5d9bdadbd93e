/*
 * Shows a user's rank level as an icon, the level number in an asset font, and a rounded
 * background coloured from the matching UserRankLevel entry. The constructors inflate the level
 * layout into this view once. bindView then fills in the icon, number and background, and can be
 * called again to show a different level.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.UserRankLevel;

public class UserRankLevelView extends LinearLayout {
    /**
     * Corner radius, used as raw pixels for all four corners.
     */
    private int mRadius = 6;
    private View root;
    private Context mContext;

    public UserRankLevelView(Context context) {
        super(context);
        init(context);
    }

    public UserRankLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        root = LinearLayout.inflate(getContext(), R.layout.comm_user_level, this);
    }

    public void bindView(int level) {
        // The font is loaded from assets again on every call.
        Typeface newTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/TT1159M.TTF");
        UserRankLevel userRankLevel = UserRankLevel.getUserRankLevel(level);
        ImageView iconIv = (ImageView) root.findViewById(R.id.rank_level_icon);
        TextView levelTv = (TextView) root.findViewById(R.id.rank_level);
        levelTv.setTypeface(newTypeface);
        levelTv.setText(level + "");
        iconIv.setImageResource(userRankLevel.getIconResId());
        Drawable drawable;
        // An end colour of 0 means a single colour, drawn as a rounded ShapeDrawable filled with
        // the background colour; otherwise a linear gradient runs from the background colour at
        // top-left to the end colour at bottom-right.
        if (userRankLevel.getBackgroundEndResId() == 0) {
            // The eight radii are four x/y pairs, one per corner, so every corner gets the same 6
            // px rounding.
            float[] outerR = new float[]{mRadius, mRadius, mRadius, mRadius, mRadius, mRadius, mRadius, mRadius};
            RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);
            drawable = new ShapeDrawable(roundRectShape);
            ((ShapeDrawable) drawable).getPaint().setColor(getResources().getColor(userRankLevel.getBackgroundResId()));
            ((ShapeDrawable) drawable).getPaint().setAntiAlias(true);
            ((ShapeDrawable) drawable).getPaint().setStyle(Paint.Style.FILL);

        } else {
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{getResources().getColor(userRankLevel.getBackgroundResId()), getResources().getColor(userRankLevel.getBackgroundEndResId())});
            drawable = gradientDrawable;
            gradientDrawable.setCornerRadii(new float[]{mRadius, mRadius, mRadius, mRadius, mRadius, mRadius, mRadius, mRadius});
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        }
        // setBackground exists only from API 16, so older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            root.setBackgroundDrawable(drawable);
        } else {
            root.setBackground(drawable);
        }
    }
}
