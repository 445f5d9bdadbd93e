/*
 * Turns a room payload into a live-room entity, two viewer lists and a local timestamp. parse
 * reads roomInfo through the LiveRoomBo creator. It then takes the first non-empty stream URL from
 * the sibling videos object and stores it on that room entity, so the URL lives on the room rather
 * than here. The visitor and shang objects each become a list of LiveViewer entities. Attention
 * and the per-shang count are never read from JSON and change only through their setters.
 */
package cn.ralvonex.light.bo;

import android.text.TextUtils;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主播房间
 */
public class AnchorRoomBaseInfo extends Entity implements JsonParsable {

    /**
     * The constructor catches JSONException, so this creator returns an object even for a
     * malformed payload, with fields filled only up to the failing key.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject)
                throws JSONException {
            return new AnchorRoomBaseInfo(jsonObject);
        }
    };
    /**
     * Holds what the LiveRoomBo creator returns, and parse casts it back to LiveRoomBo, while the
     * setter accepts any Entity.
     */
    Entity liveRoomBo;
    private List<Entity> viewers;
    private int viewerCount;
    private boolean isAttention;
    private long liveTime;
    private List<Entity> shangViewers;
    private int mPerShangCount;

    /**
     * Returns null when videos is missing or its count is 0 or less, otherwise the first non-empty
     * videoStreamUrl in data. Example: data [{}, {"videoStreamUrl":"u"}] reads "" and then "u",
     * and stops at "u". A data entry that is not an object throws JSONException out of parse.
     */
    private String getVideoStreamUrl(JSONObject jsonObject) throws JSONException {

        String streamUrl = null;
        JSONObject videos = jsonObject.optJSONObject("videos");
        int videosSize = 0;
        if (videos != null) {
            videosSize = videos.optInt("count");
        }
        if (videosSize > 0) {
            JSONArray datas = videos.optJSONArray("data");
            for (int i = 0; datas != null && i < datas.length(); i++) {
                JSONObject video = datas.getJSONObject(i);
                String url = video.optString("videoStreamUrl");
                // keeps the last value read when no entry has a URL
                streamUrl = url;
                if (!TextUtils.isEmpty(url)) {
                    break;
                }
            }
        }
        return streamUrl;
    }

    public Entity getLiveRoomBo() {
        return liveRoomBo;
    }

    public long getLiveTime() {
        return liveTime;
    }

    public int getPerShangCount() {
        return mPerShangCount;
    }

    public List<Entity> getShangViewers() {
        return shangViewers;
    }

    public int getViewerCount() {
        return viewerCount;
    }

    public List<Entity> getViewers() {
        return viewers;
    }

    public boolean isAttention() {
        return isAttention;
    }

    @Override
    public void parse(JSONObject jsonObject) throws JSONException {
        JSONObject roomInfo = jsonObject.optJSONObject("roomInfo");
        if (roomInfo != null) {
            liveRoomBo = LiveRoomBo.ENTITY_CREATOR.createFromJSONObject(roomInfo);
            // The URL comes from the top-level object, not from roomInfo, and the cast on the next
            // line relies on the creator returning a LiveRoomBo.
            String streamUrl = getVideoStreamUrl(jsonObject);
            ((LiveRoomBo) liveRoomBo).setVideoStreamURL(streamUrl);
        }
        JSONObject lookers = jsonObject.optJSONObject("visitor");
        if (lookers != null) {
            viewerCount = lookers.optInt("count");
            JSONArray viewData = lookers.optJSONArray("data");
            if (viewData != null) {
                viewers = new ArrayList<Entity>();
                for (int index = 0; index < viewData.length(); index++) {
                    JSONObject jsonView = viewData.getJSONObject(index);
                    Entity viewer = LiveViewer.ENTITY_CREATOR.createFromJSONObject(jsonView);
                    viewers.add(viewer);
                }
            } else if (viewerCount == 0) {
                viewers = new ArrayList<Entity>();
            }
        }

        JSONObject shangs = jsonObject.optJSONObject("shang");
        if (shangs != null) {
            JSONArray shangdata = shangs.optJSONArray("data");
            // Unlike viewers, shangViewers is replaced with a list whenever shang is present, even
            // when there is no data array.
            shangViewers = new ArrayList<Entity>();
            if (shangdata != null) {
                for (int index = 0; index < shangdata.length(); index++) {
                    JSONObject jsonShang = shangdata.getJSONObject(index);
                    Entity shang = LiveViewer.ENTITY_CREATOR.createFromJSONObject(jsonShang);
                    shangViewers.add(shang);
                }
            }
        }
        // liveTime records when parsing ran, not a value from the payload, so it changes on every
        // parse call.
        liveTime = System.currentTimeMillis();
    }

    public void setAttention(boolean isAttention) {
        this.isAttention = isAttention;
    }

    public void setLiveRoomBo(Entity liveRoomBo) {
        this.liveRoomBo = liveRoomBo;
    }

    public void setLiveTime(long liveTime) {
        this.liveTime = liveTime;
    }

    public void setPerShangCount(int perShangCount) {
        mPerShangCount = perShangCount;
    }

    public void setViewerCount(int viewerCount) {
        this.viewerCount = viewerCount;
    }

    public void setViewers(List<Entity> viewers) {
        this.viewers = viewers;
    }

    /**
     * Package-private, so outside callers go through ENTITY_CREATOR or the empty constructor.
     */
    AnchorRoomBaseInfo(JSONObject jsonObject) {
        try {
            parse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public AnchorRoomBaseInfo() {
    }

    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {

    }

}
