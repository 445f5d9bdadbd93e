/*
 * Acts as the listener for a LoadDataAsyncTask that loads two pieces of account data for the
 * logged-in user. The load step requests one object from TybConnector and one from RewardConnector
 * in turn, and each successful result is published under its own key. The progress callback stores
 * each result in a field by key. The completion callback then passes both fields to the optional
 * OnLoadFinished listener, with null for any request that did not succeed.
 */
package cn.ralvonex.light.module;

import android.app.Activity;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ShangJinAccountInfoBo;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.network.RewardConnector;
import cn.ralvonex.network.TybConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;

public class TianyabeiAndShangjinAsyncLoader implements AsyncLoadDataListenerEx {

    /**
     * Each key tags which object the published payload holds, so the progress callback can route
     * it to the right field.
     */
    public static final String KEY_TYB = "key_tyb";
    public static final String KEY_REWAED = "key_reward";

    private final Activity mAct;
    private final ConfigurationEx mConfiguration;
    /**
     * Both fields stay null until a successful result is published for them.
     */
    private TybAccountInfoBo mTybbo;
    private ShangJinAccountInfoBo mRewardbo;

    public TianyabeiAndShangjinAsyncLoader(Activity act) {
        mAct = act;
        mConfiguration = ApplicationController.getConfiguration(act);
    }

    public ConfigurationEx getConfiguration() {
        return mConfiguration;
    }

    public ShangJinAccountInfoBo getRewardbo() {
        return mRewardbo;
    }

    public TybAccountInfoBo getTybbo() {
        return mTybbo;
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object caller, Object... dataList) {
        // Payloads arrive as key then value, matching the order of the arguments given to
        // publishProcessData below.
        Object key = dataList[0];
        if (KEY_TYB.equals(key)) {
            mTybbo = (TybAccountInfoBo) dataList[1];
        }
        if (KEY_REWAED.equals(key)) {
            mRewardbo = (ShangJinAccountInfoBo) dataList[1];
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, Object data) {
        User user = LoginUserManager.getLoginUser(mConfiguration);

        // A result is published only when the response is non-null and successful; on failure the
        // field keeps its previous value.
        ClientRecvObject clientRecvObject = TybConnector.getTybAccountInfo(mAct, user);
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            TybAccountInfoBo tyb = (TybAccountInfoBo) clientRecvObject.getClientData();
            asyncTask.publishProcessData(KEY_TYB, tyb);
        }

        // This request runs after the first one whatever that one's outcome, so one account can
        // load while the other fails.
        ClientRecvObject clientRecvObject2 = RewardConnector.getAccountInfoByUserId(mAct, user.getLoginId(), user);
        if (clientRecvObject2 != null && clientRecvObject2.isSuccess()) {
            ShangJinAccountInfoBo rewardRalvonexInfoBo = (ShangJinAccountInfoBo) clientRecvObject2.getClientData();
            asyncTask.publishProcessData(KEY_REWAED, rewardRalvonexInfoBo);
        }

        // Nothing is returned, because the results travel through the published progress data
        // instead.
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object caller, Object result) {
        // Nothing is reported unless a listener was set with setmOnLoadFinishedListener.
        if (mOnLoadFinishedListener != null) mOnLoadFinishedListener.onLoadFinished(mTybbo, mRewardbo);
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object caller) {
    }

    //多个异步加载完成后的回调
    public interface OnLoadFinished {
        void onLoadFinished(TybAccountInfoBo mTybbo, ShangJinAccountInfoBo mRewardbo);
    }

    private OnLoadFinished mOnLoadFinishedListener;

    /**
     * Returns this so the setter can be chained right after the constructor.
     */
    public TianyabeiAndShangjinAsyncLoader setmOnLoadFinishedListener(OnLoadFinished mOnLoadFinishedListener) {
        this.mOnLoadFinishedListener = mOnLoadFinishedListener;
        return this;
    }
}
