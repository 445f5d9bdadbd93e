package cn.ralvonex.facade;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.SplashPlan;
import cn.ralvonex.network.SplashPlanConnector;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.util.ContextUtils;

/**
 * The version check (the "check for updates" item of the about screen): asks the server for the
 * plan (mobileFestival/festivalStand, which carries updateSoft and the newest version) in a
 * LoadDataAsyncTask and gives it to the listener, or null when the request failed.
 */
public class AutoUpdateDataHelper implements AsyncLoadDataListener {

    public interface OnAutoUpdateReceivedListener {
        void onAutoUpdateReceived(SplashPlan plan);
    }

    private final Context mContext;

    private final OnAutoUpdateReceivedListener mListener;

    public AutoUpdateDataHelper(Context context, OnAutoUpdateReceivedListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
        ClientRecvObject result = SplashPlanConnector.getPlan(mContext, ContextUtils.getScreenWidth(mContext),
                ContextUtils.getScreenHeight(mContext));
        if (result == null || !result.isSuccess()) {
            return null;
        }
        return result.getClientData();
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object data, Object result) {
        if (mListener != null) {
            mListener.onAutoUpdateReceived(result instanceof SplashPlan ? (SplashPlan) result : null);
        }
    }
}
