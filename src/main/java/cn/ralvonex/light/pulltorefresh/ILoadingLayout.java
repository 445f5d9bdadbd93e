package cn.ralvonex.light.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    //设置夜间模式
    void setNightMode(boolean isNightMode);

    void setBackgroudColor(int resId);

    void setTextTypeface(Typeface tf);

    void setLoadingDrawable(Drawable imageDrawable);

    void setLastUpdatedLabel(CharSequence label);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setNightModeChanged();

}
