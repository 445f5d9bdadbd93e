/*
 * Clears locally stored message data on the IntentService worker thread. Each handled intent runs
 * three deletions in a fixed order through NewMicobbsDBDataManager: first a fixed set of ids, then
 * every stored NewMicrobbsBo of the emcee type, then every one of type 4. Each step's boolean
 * result is discarded, so a failed deletion does not stop the next one.
 */
package cn.ralvonex.light;

import android.app.IntentService;
import android.content.Intent;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.bo.NewMicrobbsBo;
import cn.ralvonex.light.data.NewMicobbsDBDataManager;
import cn.ralvonex.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用于清除本地过期数据的启动服务。
 *
 */

public class ArrangeDataService extends IntentService {
    private static final String TAG = ArrangeDataService.class.getSimpleName();

    public ArrangeDataService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "onHandleIntent");
        // The two later steps each query all stored entries again, so they see what is left after
        // the fixed-id deletion.
        clearMircoBBSLocalData();
        clearIMECeeLocalData();
        clearLocalSubscribeData();
    }

    /**
     * 清除本地消息数据
     */
    private boolean clearMircoBBSLocalData() {
        Log.v(TAG, "clearMircoBBSLocalData");
        // These ids are passed on every run, regardless of what is stored.
        String[] uids = {"systemmsg", "zhanduan",
                String.valueOf(7), "yashu", "forum_remind"};
        return NewMicobbsDBDataManager.deleteMulti(getApplicationContext(), uids);
    }

    /**
     * 清除本地颜圈数据
     */
    private boolean clearIMECeeLocalData() {

        List<String> uids = new ArrayList<String>();
        boolean result = false;
        final List<Entity> allList = NewMicobbsDBDataManager.queryAll(getApplicationContext(), null);
        NewMicrobbsBo bo = null;
        if (allList != null && allList.size() > 0) {
            for (final Entity entity : allList) {
                // Every queried entity is cast to NewMicrobbsBo, so any other Entity type would
                // throw ClassCastException and end this pass.
                bo = (NewMicrobbsBo) entity;
                if (bo.getType() == NewMicrobbsBo.TYPE_EMCEE) {
                    uids.add(bo.getId());
                }
            }
        }
        if (uids.size() > 0) {
            // Arrays.copyOf with String[].class turns the Object[] from toArray into the String[]
            // that deleteMulti takes; with no matches, deletion is skipped and true is returned.
            result = NewMicobbsDBDataManager.deleteMulti(getApplicationContext(), Arrays.copyOf(uids.toArray(), uids.size(), String[].class));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 清除本地订阅数据
     */
    private boolean clearLocalSubscribeData() {

        List<String> uids = new ArrayList<String>();
        boolean result = false;
        final List<Entity> allList = NewMicobbsDBDataManager.queryAll(getApplicationContext(), null);
        NewMicrobbsBo bo = null;
        if (allList != null && allList.size() > 0) {
            for (final Entity entity : allList) {
                bo = (NewMicrobbsBo) entity;
                if (bo.getType() == 4) {
                    uids.add(bo.getId());
                }
            }
        }
        if (uids.size() > 0) {
            result = NewMicobbsDBDataManager.deleteMulti(getApplicationContext(), Arrays.copyOf(uids.toArray(), uids.size(), String[].class));
        } else {
            result = true;
        }
        return result;
    }
}
