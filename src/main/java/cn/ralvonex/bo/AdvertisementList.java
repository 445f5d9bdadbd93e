/*
 * Collects Advertisement records from one section of a JSON object, chosen by key. The key
 * "all_inside_ad" merges the "all_new_index" and "all_quit" sections into one list and tags each
 * ad as NEWER or QUIT. Any other key reads that section alone and leaves the types at DEFAULT.
 * AdvertisementListCreator carries the key, so loaders can build lists for different sections.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdvertisementList extends Entity {

    private static final long serialVersionUID = 1L;

    private int show;

    private int sdk;

    /** 是否为新人-退出广告一起显示 */
    private boolean newerAndQuit;

    /** 广告列表 */
    private List<Entity> adList = new ArrayList<Entity>();

    private void parse(JSONObject json) throws JSONException {
        // The one-argument form reads the "faxian_list_banner" section.
        parse(json, "faxian_list_banner");
    }

    public List<Entity> getAdList() {
        return adList;
    }

    public int getSdk() {
        return sdk;
    }

    public int getShow() {
        return show;
    }

    public void setAdList(List<Entity> adList) {
        this.adList = adList;
    }

    public void setSdk(int sdk) {
        this.sdk = sdk;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public AdvertisementList() {

    }

    private void parse(JSONObject json, String key) throws JSONException {
        // Cleared first, so a repeated parse does not append to older ads.
        adList.clear();

        if ("all_inside_ad".equals(key)) {
            // Set before the section parses, which read it to decide whether to tag types.
            newerAndQuit = true;
            parse(json, "all_new_index", false);
            parse(json, "all_quit", true);
        } else {
            newerAndQuit = false;
            parse(json, key, false);
        }
    }

    private AdvertisementList(JSONObject json) throws JSONException {
        parse(json);
    }

    private AdvertisementList(JSONObject json, String key) throws JSONException {
        parse(json, key);
    }

    private void parse(JSONObject json, String key, boolean isQuit) throws JSONException {
        if (json.has(key)) {
            JSONObject adListJson = json.getJSONObject(key);

            // A present section must contain show and sdk, or getInt throws. Each parsed section
            // overwrites both values, so with all_inside_ad the all_quit values win whenever that
            // section exists.
            setShow(adListJson.getInt("show"));
            setSdk(adListJson.getInt("sdk"));

            // An absent or null list leaves that section with no ads.
            if (adListJson.has("list") && !adListJson.isNull("list")) {
                JSONArray list = adListJson.getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject advertisementJson = list.getJSONObject(i);
                    Advertisement advertisement = (Advertisement) Advertisement.ENTITY_CREATOR
                            .createFromJSONObject(advertisementJson);
                    if (newerAndQuit) {
                        if (isQuit) {
                            advertisement.setType(Advertisement.Advertisement_TYPE_QUIT);
                        } else {
                            advertisement.setType(Advertisement.Advertisement_TYPE_NEWER);
                        }

                    }
                    adList.add(advertisement);
                }
            }
        }
    }

    public static class AdvertisementListCreator implements JsonCreator.EntityJsonCreator {

        /**
         * The section key passed to every list this creator builds.
         */
        private final String key;

        public AdvertisementListCreator(String key) {
            super();
            this.key = key;
        }

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new AdvertisementList(json, key);
        }
    }
}
