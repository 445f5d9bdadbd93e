/*
 * Parses an advertisement response into a message, a services number and a list of AdFrame
 * entries, one for each list element that carries an href. The object counts as valid only when at
 * least one frame was kept. getAd hands out frames by position, falling back to the first. Each
 * AdFrame reads its own fields from JSON, can record a local image file path through its setter,
 * and writes its fields back through toJson.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 穿阳广告内容.
 * 
 * 
 */
public final class NewChuanYangAdvertisement extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jso) throws JSONException {

            return new NewChuanYangAdvertisement(jso);
        }
    };

    private ArrayList<AdFrame> mAdFrameList = new ArrayList<AdFrame>();

    private String mMessage;
    /**
     * This default applies only to objects made with the no-argument constructor; parse overwrites
     * it with optInt, which gives 0 when services is missing.
     */
    private int mServices = 15;
    private boolean mIsValid = false;

    public NewChuanYangAdvertisement() {
    }

    /**
     * The list key is required, and getJSONArray throws without it. Entries without href are
     * skipped, so a list of three where one lacks href yields two frames.
     */
    private void parse(JSONObject jso) throws JSONException {
        mMessage = jso.optString("message");
        mServices = jso.optInt("services");
        JSONArray jsArray = jso.getJSONArray("list");
        if (jsArray.length() > 0) {
            for (int i = 0; i < jsArray.length(); ++i) {
                JSONObject subJson = jsArray.getJSONObject(i);
                if (subJson.has("href")) {
                    mAdFrameList.add(new AdFrame(subJson));
                }
            }
        }
        // Valid means at least one frame was kept; an empty or fully skipped list leaves it false.
        mIsValid = mAdFrameList.size() > 0 ? true : false;
    }

    public boolean IsValid() {
        return mIsValid;
    }

    /**
     * Returns null when there are no frames. An out-of-range position falls back to the first
     * frame, so with three frames getAd(5) and getAd(-1) both return frame 0.
     */
    public AdFrame getAd(int position) {
        if (mAdFrameList.size() > 0) {
            if (position <0 || position >= mAdFrameList.size()) {
                return mAdFrameList.get(0);
            }
            return mAdFrameList.get(position);
        } else {
            return null;
        }
    }

    public int getAdFrameCount() {
        return mAdFrameList.size();
    }

    public String getMessage() {
        return mMessage;
    }

    public int getServices() {
        return mServices;
    }

    private NewChuanYangAdvertisement(final JSONObject jso) throws JSONException {
        parse(jso);
    }

    /**
     * An inner, non-static class, so each AdFrame holds a reference to its enclosing advertisement
     * and must be created from within it, as parse does.
     */
    public class AdFrame extends Entity {

        private static final long serialVersionUID = 1L;

        private String mHref;
        private int mNewPage;
        private int mRelation;
        private String mTargetCode;
        private String mURL;
        private String mTitle;
        private String mContent;
        /**
         * 是否已下载图片和本地图片文件名
         **/
        private String mLocalImageFile;

        public AdFrame() {
        }

        /**
         * href and targetCode are required, and getString throws if either is missing; the other
         * fields default to 0 or an empty string.
         */
        private void parse(final JSONObject jso) throws JSONException {
            mHref = jso.getString("href");
            mNewPage = jso.optInt("newPage");
            mRelation = jso.optInt("relation");
            mTargetCode = jso.getString("targetCode");
            mURL = jso.optString("url");
            mTitle = jso.optString("title");
            mContent = jso.optString("content");
        }

        public String getContent() {
            return mContent;
        }

        public String getHref() {
            return mHref;
        }

        public String getLocalImageFile() {
            return mLocalImageFile;
        }

        public int getNewPage() {
            return mNewPage;
        }

        public int getRelation() {
            return mRelation;
        }

        public String getTargetCode() {
            return mTargetCode;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getURL() {
            return mURL;
        }

        public void setLocalImageFile(String localFilePath) {
            mLocalImageFile = localFilePath;
        }

        /**
         * Writes the same keys parse reads, so the output parses back into an equal frame; the
         * local image file is not written.
         */
        public void toJson(JSONObject jsoAdFrame) throws JSONException {
            jsoAdFrame.put("href", mHref);
            jsoAdFrame.put("newPage", mNewPage);
            jsoAdFrame.put("relation", mRelation);
            jsoAdFrame.put("targetCode", mTargetCode);
            jsoAdFrame.put("url", mURL);
            jsoAdFrame.put("title", mTitle);
            jsoAdFrame.put("content", mContent);
        }

        public AdFrame(final JSONObject json) throws JSONException {
            parse(json);
        }
    }
}
