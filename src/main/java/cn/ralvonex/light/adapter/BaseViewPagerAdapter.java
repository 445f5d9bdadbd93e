/*
 * Base pager adapter that builds one ViewPagerContainer per resource, lets it load that resource,
 * and tracks which page the pager shows. When the primary page changes, it resets the zoom of the
 * previous image, notifies an optional listener, and records the new page's image view on the
 * pager.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvonex.light.view.TouchImageView;
import cn.ralvonex.light.view.ViewPagerContainer;
import cn.ralvonex.light.widget.ImageNodeViewPager;

import java.util.List;

/**
 * Viewpage基类支持
 */
public abstract class BaseViewPagerAdapter<T extends ViewPagerContainer, K> extends PagerAdapter {

    protected final List<K> mResources;

    protected final Context mContext;

    /**
     * Starts at -1, so the first setPrimaryItem call is never mistaken for the current page.
     */
    protected int mCurrentPosition = -1;

    protected OnItemChangeListener mOnItemChangeListener;

    public BaseViewPagerAdapter(Context context, List<K> resList) {
        this.mResources = resList;
        this.mContext = context;
    }

    protected abstract T createTouchImageView(Context context);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mResources.size();
    }

    public int getCurrentPosition(){
        return mCurrentPosition;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final T container1 = createTouchImageView(mContext);

        container1.executeLoading(mResources.get(position));

        container1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The page itself is returned as the key object, which is why isViewFromObject compares it
        // with the view.
        container.addView(container1, 0);

        return container1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view.equals(object);
    }

    public void setOnItemChangeListener(OnItemChangeListener l){

        mOnItemChangeListener = l;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager calls setPrimaryItem repeatedly during layout and scrolling. Returning when
        // the position is unchanged keeps the listener to one call per page change.
        if (mCurrentPosition == position)
            return;

        // The container is cast to ImageNodeViewPager, so this adapter works only with that pager.
        ImageNodeViewPager pager = (ImageNodeViewPager) container;

        TouchImageView oldView = pager.mCurrentView;
        if (oldView != null) {
            oldView.resetScale();
        }
        mCurrentPosition = position;
        if (mOnItemChangeListener != null) {
            mOnItemChangeListener.onItemChange(mCurrentPosition);
        }

        pager.mCurrentView = ((ViewPagerContainer) object).getImageView();
    }


    public interface OnItemChangeListener {

        void onItemChange(int currentPosition);
    }

}
