/*
 * Fetches ads for a list category and a set of ad positions on a background thread and downloads
 * each CYAdvertisement picture to a local file. doInBackground publishes the list through
 * publishProgress and also returns it. Delivery therefore happens in onProgressUpdate, which sorts
 * the entries into CYAdvertisement, ThirdAdBo and other entities for the two callbacks.
 * onPostExecute does nothing.
 */
package cn.ralvonex.light.cyadvertisement;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.light.bo.ThirdAdBo;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.forum.detail.ArticleDetailActivity;
import cn.ralvonex.log.Log;
import cn.ralvonex.util.PictureUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新广告
 */
public class LoadCyAdvertisementTask extends AsyncTask<Context, Object, List<Entity>> {

    private final static String TAG = ArticleDetailActivity.TAG;
    private final Context mContext;
    private final CyAdvertisementCallBack mCyAdvertisementCallBack;
    private final int[] mAdPos;
    private final String mCategoryId;
    /**
     * Stays null when the four-argument constructor is used; third-party and other entries then
     * reach no callback.
     */
    private CyAdDspCallBack mCyAdDspCallBack;

    /**
     * <p/>
     *
     * @param context                  context
     * @param cyAdvertisementCallBack  帖子列表接口
     * @param categoryId               该广告所在的列表的id
     * @param adPosition               广告位置
     */
    public LoadCyAdvertisementTask(Context context, CyAdvertisementCallBack cyAdvertisementCallBack, String categoryId, int... adPosition) {
        mContext = context;
        mCyAdvertisementCallBack = cyAdvertisementCallBack;
        mAdPos = adPosition;
        mCategoryId = categoryId;
    }

    public LoadCyAdvertisementTask(Context context, CyAdvertisementCallBack cyAdvertisementCallBack, String categoryId, CyAdDspCallBack cyAdDspCallBack, int... adPosition) {
        this(context, cyAdvertisementCallBack, categoryId, adPosition);
        mCyAdDspCallBack = cyAdDspCallBack;
    }


    @Override
    protected void onProgressUpdate(Object... params) {
        // Each entity lands in exactly one list. CYAdvertisement items go to onAdLoaded, ThirdAdBo
        // items go to the second argument of onCyAdDspLoaded, and anything else goes to the first.
        // Example: [CYAdvertisement, ThirdAdBo, other] gives one entry in each list.
        List<Entity> list = (List<Entity>) params[0];
        List<CYAdvertisement> adList = new ArrayList<CYAdvertisement>();
        List<Entity> mCyAdDspList = new ArrayList<>();
        List<Entity> mThirdAdList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Entity entity = list.get(i);
            if (entity instanceof CYAdvertisement) {
                adList.add((CYAdvertisement) entity);
            } else if (entity instanceof ThirdAdBo) {
                mThirdAdList.add(entity);
            } else {
                mCyAdDspList.add(entity);
            }
        }
        if (mCyAdvertisementCallBack != null)
            mCyAdvertisementCallBack.onAdLoaded(adList, mAdPos);
        if (mCyAdDspCallBack != null)
            mCyAdDspCallBack.onCyAdDspLoaded(mCyAdDspList, mThirdAdList);
    }

    @Override
    protected List<Entity> doInBackground(Context... params) {
        // The Context varargs are ignored; the context given to the constructor is used.
        if (null == mContext) {
            return null;
        }

        List<Entity> cyAdList = CyAdvertisementManager.newRecvObject(mContext, mCategoryId, mAdPos);
        Log.d(TAG, "doInBackground@LoadCyAdvertisementTask: " + (cyAdList == null ? 0 : cyAdList.size()) + "/" + cyAdList);
        if (null != cyAdList && 0 != cyAdList.size()) {
            for (Entity entity : cyAdList) {
                if (entity instanceof CYAdvertisement) {
                    CYAdvertisement cyAdvertisement = (CYAdvertisement) entity;
                    String picfilename = cyAdvertisement.getPic();
                    // 闪屏广告的图片不在这里下载
                    if (cyAdvertisement.getId() != 10030101 && !TextUtils.isEmpty(picfilename)) {
                            String localFilename = PictureUtils.downLoadAdImageSelectively(mContext, picfilename);
                            Log.d(TAG, "picture: " + localFilename);
                            if (!TextUtils.isEmpty(localFilename)) {
                                cyAdvertisement.setLocalPicFileName(localFilename);
                            }
                    }
                }
            }
            // Results go out through publishProgress, not onPostExecute. A null or empty result
            // publishes nothing, so no callback fires at all.
            publishProgress(cyAdList);
            return cyAdList;
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Entity> listTuple) {
    }

}
