/*
 * Fetches DSP ads for a board in the background and hands them back as CYAdvertisement entities.
 * The constructor configures a RalvonexAdApi request once, setting user agent, ad type, size and
 * referer. doInBackground then registers every DSP entry, posts the request, parses the reply as a
 * JSON array or a single object, and converts each ad. The resulting list is published through
 * onProgressUpdate, which calls the DspAdCallBack on the UI thread, and is also returned as the
 * task result.
 */
package cn.ralvonex.light.cyadvertisement.dsp;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.advertisement.bo.AdRalvoNexBo;
import cn.ralvonex.light.advertisement.bo.AdRalvoNexItemBo;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.light.bo.CyDspBo;
import cn.ralvonex.light.forum.detail.ArticleDetailActivity;
import cn.ralvonex.network.HttpsClientUtils;
import cn.ralvonex.util.PictureUtils;

import com.google.zxing.t.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadDspAdTask extends AsyncTask<Void, Object, List<Entity>> {

    private final String categoryId;
    private final DspAdCallBack dspAdCallBack;
    private final Context mContext;
    /**
     * Expected to hold CyDspBo items: entries are cast without checks, and the first entry decides
     * the ad type.
     */
    private final List<Entity> cyDspBoList;
    private static final String TAG = ArticleDetailActivity.TAG;
    /**
     * Configured in the constructor; doInBackground adds the DSP ids to it before the request body
     * is built.
     */
    private RalvonexAdApi api;


    public LoadDspAdTask(final Context context, String boardId, final List<Entity> dspList, final DspAdCallBack callBack) {
        this.mContext = context;
        this.categoryId = boardId;
        this.cyDspBoList = dspList;
        this.dspAdCallBack = callBack;
        initAdApi();
    }

    /**
     * Wraps a parsed ad in a CYAdvertisement, or returns null when the ad or its item list is
     * null. When there is at least one item, the id is parsed from the slot id string and the
     * picture comes from the first item only. The image is downloaded here on the background
     * thread, and the local file name is set only when the download yields one. An empty list
     * yields an advertisement that carries just the entity.
     */
    private CYAdvertisement convertoCyAdvertisement(final AdRalvoNexBo adRalvoNexBo) {
        if (adRalvoNexBo != null && adRalvoNexBo.getAdList() != null) {
            List<AdRalvoNexItemBo> adItems = adRalvoNexBo.getAdList();
            CYAdvertisement cyAdvertisement = new CYAdvertisement();
            cyAdvertisement.setEntity(adRalvoNexBo);
            if (adItems.size() > 0) {
                cyAdvertisement.setId(Integer.parseInt(adRalvoNexBo.getSlotId()));
                String pic = adItems.get(0).getImgUrl();
                if (!TextUtils.isEmpty(pic)) {
                    cyAdvertisement.setPic(pic);
                    String img = PictureUtils.downLoadAdImageSelectively(mContext, pic);
                    if (!TextUtils.isEmpty(img)) {
                        cyAdvertisement.setLocalPicFileName(img);
                    }
                }
            }
            return cyAdvertisement;
        }
        return null;
    }

    /**
     * Runs during construction, on whichever thread creates the task. The ad type follows the
     * first DSP entry's id (see getAdType) and defaults to 5 for an empty or null list. The
     * requested size is the full screen size in pixels.
     */
    private void initAdApi() {
        api = new RalvonexAdApi(mContext, null);
        // A throwaway WebView supplies the device's default browser user agent.
        WebView webView = new WebView(mContext);
        api.setUa(webView.getSettings().getUserAgentString());

        if (cyDspBoList != null && cyDspBoList.size() > 0) {
            CyDspBo cyDspBo = (CyDspBo) cyDspBoList.get(0);
            api.setAdType(getAdType(cyDspBo.getId()));
        } else {
            api.setAdType(5);
        }
        api.setAdPosition(3);
        api.setAdSrcType(5);
        api.setReferer(categoryId);

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();

        api.setAdHeight(screenHeight);
        api.setAdWidth(screenWidth);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // values[0] is the list passed to publishProgress in doInBackground; delivering it here
        // puts the callback on the UI thread.
        List<Entity> dspEntityList = (List<Entity>) values[0];
        if (dspAdCallBack != null) {
            dspAdCallBack.onDspAdLoaded(dspEntityList);
        }
    }

    @Override
    protected List<Entity> doInBackground(Void... voids) {
        // With no context, nothing is requested or published, and the callback is never called.
        if (mContext == null) {
            return null;
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Connection", "close");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("User-Agent", api.getManagerUserAgent());
        // Every DSP entry is registered on the api before the request body is built, so the single
        // request covers all of them.
        for (int i = 0; i < cyDspBoList.size(); i++) {
            CyDspBo cyDspBo = (CyDspBo) cyDspBoList.get(i);
            api.addAdIdAndDsp(cyDspBo.getId(), cyDspBo.getDspConfig());
        }
        String entity = api.getManangerAdsRequest();
        String result = HttpsClientUtils.post(mContext, api.getAdUrl(), headers, entity);
        //  检查是否拿到广告信息
        a.a(TAG, "doInBackground@LoadDspAdTask Request: " + entity + "result： " + result);
        List<Entity> dspEntityList = new ArrayList<Entity>();
        // The reply may be an array of ads or a single ad object. A null or empty reply leaves the
        // list empty, but the empty list is still published.
        if (result != null && result.length() > 0) {
            if (result.startsWith("[")) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    // A JSON error part way through stops parsing but keeps the ads already added.
                    // An entry can be null when convertoCyAdvertisement rejects an ad.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject adsJson = jsonArray.getJSONObject(i);
                        AdRalvoNexBo adRalvoNexBo = (AdRalvoNexBo) AdRalvoNexBo.ENTITY_CREATOR.createFromJSONObject(adsJson);
                        CYAdvertisement cyAdvertisement = convertoCyAdvertisement(adRalvoNexBo);
                        dspEntityList.add(cyAdvertisement);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // 返回单个对象
                try {
                    JSONObject adJson = new JSONObject(result);
                    AdRalvoNexBo adRalvoNexBo = (AdRalvoNexBo) AdRalvoNexBo.ENTITY_CREATOR.createFromJSONObject(adJson);
                    CYAdvertisement cyAdvertisement = convertoCyAdvertisement(adRalvoNexBo);
                    dspEntityList.add(cyAdvertisement);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        publishProgress(dspEntityList);
        return dspEntityList;
    }


    /**
     * Returns ad type 1 for places 10030103 and 10030102 and 5 for every other id; for example,
     * 10030121 gives 5.
     */
    private int getAdType(final int adId) {
        if (adId == 10030103 || adId == 10030102) {
            return 1;
        }
        return 5;
    }
}
