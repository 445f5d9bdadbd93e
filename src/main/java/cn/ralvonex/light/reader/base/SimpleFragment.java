/*
 * Base fragment that keeps its context, host activity and inflated root view, then runs two
 * subclass hooks once the view exists. onAttach stores the context, onCreateView inflates
 * getLayoutId(), and onViewCreated calls initView and then initEventAndData.
 */
package cn.ralvonex.light.reader.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the reader's fragments without a presenter. Inflates getLayoutId(), then lets the
 * subclass bind its views in initView and start its work in initEventAndData.
 */
public abstract class SimpleFragment extends Fragment {

    protected View mView;
    protected Activity mActivity;
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // mActivity stays null when the fragment is attached to a context that is not an Activity.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(getLayoutId(), container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before events and data start, so initEventAndData can use what initView
        // found.
        initView(view);
        initEventAndData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected abstract void initEventAndData();
}
