/*
 * Loads the splash-screen ad in the background and keeps its image on disk across launches. For
 * entries with id 10030101 it picks one of three pictures by screen width. It reuses the local
 * file recorded under SPLASH_KEY when the cached picture URL matches and the file still exists.
 * Otherwise it downloads the picture and writes the ad under both SPLASH_KEY and SPLASH_SAVED_KEY.
 * SPLASH_SAVED_KEY is removed when the fetch returns null or an empty list. Callers get the result
 * in onProgressUpdate, where only the first entry decides which callback runs.
 */
package cn.ralvonex.light.cyadvertisement;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.light.bo.CyDspBo;
import cn.ralvonex.light.bo.ThirdAdBo;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.log.Log;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.PictureUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 闪屏的广告
 */
public class LoadSplashAdvertisementTask extends AsyncTask<Context, List<Entity>, List<Entity>> {

    /**
     * Public key under which a downloaded splash ad is stored. It is deleted when the fetch
     * returns null or nothing, while SPLASH_KEY is left in place.
     */
    public static final String SPLASH_SAVED_KEY = "splash_saved_key";
    /**
     * Private cache entry checked so an already downloaded splash image can be reused.
     */
    private static final String SPLASH_KEY = "splash_key";
    private static final String TAG = LoadSplashAdvertisementTask.class.getSimpleName();
    private final CyAdvertisementCallBack mCyAdvertisementCallBack;
    private final CyAdDspCallBack mDspCallBack;
    private final int[] mAdPosition;
    private final String mCategoryId;

    /**
     * <p/>
     *
     * @param context                  context
     * @param cyAdvertisementCallBack  闪屏页接口
     * @param cyAdDspCallBack          DSP广告回调
     * @param categoryId               广告所在列表的ID
     * @param adPosition               广告位置
     */
    public LoadSplashAdvertisementTask(Context context, CyAdvertisementCallBack cyAdvertisementCallBack, CyAdDspCallBack cyAdDspCallBack,
                                       String categoryId, int... adPosition) {
        mCyAdvertisementCallBack = cyAdvertisementCallBack;
        mDspCallBack = cyAdDspCallBack;
        mAdPosition = adPosition;
        mCategoryId = categoryId;
    }

    @Override
    protected List<Entity> doInBackground(Context... params) {

        // Only the first Context argument is used, so the task must be executed with at least one.
        Context context = params[0];

        // With no network connection the task returns before touching the cache, so saved entries
        // are kept.
        if (!ContextUtils.checkNetworkConnection(context)) {
            return null;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Width picks the picture: pic1 below 720 pixels, pic2 from 720 to 1079, and pic3 from
        // 1080 up. For example, a 1080-wide screen uses pic3.
        int width = windowManager.getDefaultDisplay().getWidth();

        List<Entity> cyAdList = CyAdvertisementManager.newRecvObject(context, mCategoryId, mAdPosition);
        Log.v(TAG, " doInBackground1: " + (cyAdList != null ? cyAdList.size() : 0));
        if (cyAdList == null) {
            CacheDataManager.deleteCache(context, SPLASH_SAVED_KEY);
            return null;
        }

        for (Entity entity : cyAdList) {
            if (entity instanceof CYAdvertisement) {
                CYAdvertisement cyAdvertisement = (CYAdvertisement) entity;
                int pos = cyAdvertisement.getId();
                String picFileName;
                if (pos == 10030101) {
                    if (width < 720) {
                        picFileName = cyAdvertisement.getPic1();
                    } else if (width < 1080) {
                        picFileName = cyAdvertisement.getPic2();
                    } else {
                        picFileName = cyAdvertisement.getPic3();
                    }
                } else {
                    picFileName = cyAdvertisement.getPic();
                }

                if (pos == 10030101) {
                    EntityCacheject entityCacheject = CacheDataManager.getDataFromCache(context, SPLASH_KEY);
                    if (entityCacheject != null && entityCacheject.getCacheData() != null) {
                        CYAdvertisement cacheyyAdvertisement = (CYAdvertisement) entityCacheject.getCacheData();
                        if (!TextUtils.isEmpty(picFileName)) {
                            String localFileName = "";
                            // Reuse requires the cached ad's picture for the same width range to
                            // equal the new URL. If the URL changed, localFileName stays empty and
                            // the image is downloaded again.
                            if (picFileName.equals((width < 720) ? cacheyyAdvertisement.getPic1() : (width < 1080) ? cacheyyAdvertisement.getPic2() : cacheyyAdvertisement.getPic3())) {
                                localFileName = cacheyyAdvertisement.getLocalPicFileName();
                            }
                            if (!TextUtils.isEmpty(localFileName)) {
                                File cacheFile = new File(localFileName);
                                // A recorded path whose file no longer exists is cleared, so the
                                // download below replaces it.
                                if (!cacheFile.exists()) {
                                    cyAdvertisement.setLocalPicFileName(null);
                                } else {
                                    cyAdvertisement.setLocalPicFileName(localFileName);
                                }
                            } else {
                                cyAdvertisement.setLocalPicFileName(null);
                            }
                        }
                    } else {
                        cyAdvertisement.setLocalPicFileName(null);
                    }
                    // Both cache keys are written only after a download succeeds; reusing an
                    // existing file does not rewrite them.
                    if (TextUtils.isEmpty(cyAdvertisement.getLocalPicFileName()) && !TextUtils.isEmpty(picFileName)) {
                        String localFileName = PictureUtils.downLoadImageSelectively(context, picFileName);
                        Log.v(TAG, " doInBackground2: " + localFileName);
                        if (!TextUtils.isEmpty(localFileName)) {
                            cyAdvertisement.setLocalPicFileName(localFileName);
                            CacheDataManager.setDataToCache(context, SPLASH_KEY, cyAdvertisement);
                            CacheDataManager.setDataToCache(context, SPLASH_SAVED_KEY, cyAdvertisement);
                        }
                    }
                }
            }
        }
        // An empty list is still passed to publishProgress, but onProgressUpdate returns early for
        // it.
        if (cyAdList.isEmpty()) {
            CacheDataManager.deleteCache(context, SPLASH_SAVED_KEY);
        }
        publishProgress(cyAdList);
        return cyAdList;
    }

    @Override
    protected void onPostExecute(List<Entity> listTuple) {
    }

    @Override
    protected void onProgressUpdate(List<Entity>... params) {
        if (params == null || params.length == 0) {
            return;
        }
        List<Entity> list = params[0];
        if (list == null || list.size() < 1) {
            return;
        }
        // Only the first entry is inspected. A CYAdvertisement there sends a one-element list to
        // onAdLoaded and ignores the rest of the list. A ThirdAdBo or CyDspBo there passes the
        // whole list to the DSP callback in the matching argument slot. Any other first entry, or
        // a missing callback, delivers nothing.
        Entity entity = list.get(0);
        if (entity instanceof CYAdvertisement && mCyAdvertisementCallBack != null) {
            List<CYAdvertisement> adList = new ArrayList<>();
            adList.add((CYAdvertisement) list.get(0));
            mCyAdvertisementCallBack.onAdLoaded(adList, mAdPosition);
        } else {
            if (mDspCallBack != null) {
                if (entity instanceof ThirdAdBo) {
                    mDspCallBack.onCyAdDspLoaded(null, list);
                } else if (entity instanceof CyDspBo) {
                    mDspCallBack.onCyAdDspLoaded(list, null);
                }
            }
        }
    }

}
