/*
 * Loads the ads for one page type on a background thread, downloads their images, and hands the
 * results to a callback on the UI thread through publishProgress and onProgressUpdate. Each
 * constructor sets only one of the two callbacks, so data of the other kind is dropped in
 * onProgressUpdate. For an AdvertisementList, the list is published together with a second list of
 * only the ads whose image was downloaded. For a NewChuanYangAdvertisement, each frame gets its
 * local image file where the download succeeded, and the object is always published.
 */
package cn.ralvonex.light.advertisement;

import android.content.Context;
import android.os.AsyncTask;

import cn.ralvonex.bo.Advertisement;
import cn.ralvonex.bo.AdvertisementList;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.NewChuanYangAdvertisement;
import cn.ralvonex.util.PictureUtils;
import cn.ralvonex.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 采用异步的机制来获取后台数据<br>
 * <p/>
 */
public class LoadAdvertisementTask extends AsyncTask<Void, Object, ClientRecvObject> {

    private final Context context;

    private AdvertisementCallBack mAdvertisementCallBack;

    private ChuanYangAdvertisementCallBack mChuanYangAdvertisementCallBack;

    /**
     * Passed unchanged to AdvertisementManager.newRecvObject to choose which ads are requested.
     */
    private final int pageType;

    /**
     * 构造方法
     *
     * @param context 上下文对象
     */
    public LoadAdvertisementTask(final Context context,
                                 AdvertisementCallBack advertisementCallBack,
                                 int pageType) {
        this.context = context;
        this.mAdvertisementCallBack = advertisementCallBack;
        this.pageType = pageType;
    }

    public LoadAdvertisementTask(final Context context,
                                 ChuanYangAdvertisementCallBack chuanYangMobAdvertisementCallBack, int
                                         pageType) {
        this.context = context;
        this.mChuanYangAdvertisementCallBack = chuanYangMobAdvertisementCallBack;
        this.pageType = pageType;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // values[0] decides the branch. values[1] is present only when at least one image was
        // downloaded, otherwise the callback gets null as its second argument.
        if (values[0] instanceof AdvertisementList && mAdvertisementCallBack != null) {
            AdvertisementList advertisementList = (AdvertisementList) values[0];
            List<Entity> advertisementTmpList = null;
            if (values.length > 1) {
                // Unchecked cast: the published list holds Advertisement objects, which are Entity
                // instances.
                advertisementTmpList = (List<Entity>) values[1];
            }
            mAdvertisementCallBack.doWithAdData(advertisementList, advertisementTmpList);
        } else if (values[0] instanceof NewChuanYangAdvertisement && mChuanYangAdvertisementCallBack != null) {
            NewChuanYangAdvertisement chuanYangAdvertisement = (NewChuanYangAdvertisement) values[0];
            // onAdLoaded runs only for a valid ad, but onAdLoadedOver always runs, so the caller
            // is told loading has ended even when there is nothing to show.
            if (chuanYangAdvertisement.IsValid()) {
                mChuanYangAdvertisementCallBack.onAdLoaded(chuanYangAdvertisement);
            }
            mChuanYangAdvertisementCallBack.onAdLoadedOver();
        }
    }

    @Override
    protected ClientRecvObject doInBackground(Void... params) {
        // A null or unsuccessful result publishes nothing, so neither callback is called.
        ClientRecvObject recvObject = AdvertisementManager.newRecvObject(context, pageType);
        if (recvObject != null && recvObject.isSuccess()) {
            Object clientData = recvObject.getClientData();
            if (clientData instanceof AdvertisementList) {
                AdvertisementList advertisementList = (AdvertisementList) clientData;
                List<Entity> list = advertisementList.getAdList();
                boolean hasAdvertisementListId = false;
                if (list != null && list.size() > 0) {
                    // The filtered list keeps the server order and holds only ads whose image now
                    // exists locally.
                    List<Advertisement> advertisementTmpList = new ArrayList<Advertisement>(list.size());
                    for (Entity entity : list) {
                        // Every entry is cast to Advertisement; an entity of another type throws
                        // ClassCastException on this background thread.
                        Advertisement advertisement = (Advertisement) entity;
                        String fileName = PictureUtils.downLoadImageSelectively(context, advertisement.getUrl());
                        if (!StringUtils.isEmpty(fileName)) {
                            advertisement.setLocalFileName(fileName);
                            advertisementTmpList.add(advertisement);
                            hasAdvertisementListId = true;
                        }
                    }
                    // Example: 3 ads with 2 successful downloads publish the full list plus a
                    // 2-entry list. With 0 successful downloads, execution falls through and only
                    // the full list is published.
                    if (hasAdvertisementListId) {
                        publishProgress(advertisementList, advertisementTmpList);
                        return recvObject;
                    }
                }
                // Also reached for a null or empty ad list, so the callback still receives the
                // list object.
                publishProgress(advertisementList);
            } else if (clientData instanceof NewChuanYangAdvertisement) {
                NewChuanYangAdvertisement chuanYangMobAdvertisement = (NewChuanYangAdvertisement) clientData;
                if (chuanYangMobAdvertisement.IsValid()) {
                    // A frame whose download fails keeps no local file but stays in the published
                    // object.
                    for (int i = 0; i < chuanYangMobAdvertisement.getAdFrameCount(); i++) {
                        NewChuanYangAdvertisement.AdFrame adFrame = chuanYangMobAdvertisement.getAd(i);
                        String fileName = PictureUtils.downLoadImageSelectively(context, adFrame.getURL());
                        if (!StringUtils.isEmpty(fileName)) {
                            adFrame.setLocalImageFile(fileName);
                        }
                    }
                }
                // Published even when invalid, so that onProgressUpdate can still call
                // onAdLoadedOver.
                publishProgress(chuanYangMobAdvertisement);
            }
        }
        return recvObject;
    }

    @Override
    protected void onPostExecute(ClientRecvObject recvObject) {
        if (recvObject != null && recvObject.isSuccess()) {
            Object clientData = recvObject.getClientData();
            if (clientData instanceof AdvertisementList) {
                AdvertisementList advertisementList = (AdvertisementList) clientData;
            }
        }
    }
}
