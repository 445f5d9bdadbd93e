/*
 * Parses a live-data block into a list of content items plus live-room and live-notice objects.
 * parse builds each list element with RalvonexAccountListInfoBo.ENTITY_CREATOR, then reads
 * roomBase, then hands the notice to the room object once both exist. A missing key, or one of the
 * wrong JSON type, leaves the matching field null.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//直播数据模块
public class RalvonexAccountListNewInfoBo extends Entity {
	/**
	 * Null unless the JSON has a list array; its elements are RalvonexAccountListInfoBo instances.
	 */
	private List<Entity> list;
	private AnchorRoomBaseInfoEx anchorRoomBaseInfoEx;
	private LiveForeshowBo liveForeshowBo;

	public RalvonexAccountListNewInfoBo(JSONObject json) throws JSONException {
		parse(json);
	}

	public AnchorRoomBaseInfoEx getAnchorRoomBaseInfoEx() {
		return anchorRoomBaseInfoEx;
	}

	public List<Entity> getList() {
		return list;
	}

	public LiveForeshowBo getLiveForeshowBo() {
		return liveForeshowBo;
	}

	/**
	 * Public, so it can re-run on an existing instance; fields whose keys are absent keep their
	 * earlier values.
	 */
	public void parse(JSONObject json) throws JSONException {
		if (json.has("list")) {
			JSONArray jsonArray = json.optJSONArray("list");
			if (jsonArray != null) {
				list = new ArrayList<>(jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					RalvonexAccountListInfoBo bo = (RalvonexAccountListInfoBo) RalvonexAccountListInfoBo.ENTITY_CREATOR.createFromJSONObject(jsonObject);
					list.add(bo);
				}
			}

		}
		if (json.has("roomBase")) {
			JSONObject jsonObject = json.optJSONObject("roomBase");
			if (jsonObject != null) {
				if (jsonObject.has("roomInfo")) {
					// Built from the whole roomBase object; roomInfo only gates the call.
					anchorRoomBaseInfoEx = (AnchorRoomBaseInfoEx) AnchorRoomBaseInfoEx.ENTITY_CREATOR.createFromJSONObject(jsonObject);
				}

				if (jsonObject.has("liveNotice")) {
					JSONObject jsonObjectLiveForeshow = jsonObject.optJSONObject("liveNotice");
					liveForeshowBo = (LiveForeshowBo) LiveForeshowBo.ENTITY_CREATOR.createFromJSONObject(jsonObjectLiveForeshow);
				}
			}
		}
		//将预告 数据字段 放置到 roomInfo model 中
		if (anchorRoomBaseInfoEx != null && liveForeshowBo != null) {
			// Skipped unless both were parsed, so a notice without roomInfo stays only in
			// liveForeshowBo.
			anchorRoomBaseInfoEx.setLiveForeshowBo(liveForeshowBo);
		}

	}

	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		@Override
		public Entity createFromJSONObject(JSONObject json) throws JSONException {
			return new RalvonexAccountListNewInfoBo(json);
		}
	};

	public void setAnchorRoomBaseInfoEx(AnchorRoomBaseInfoEx anchorRoomBaseInfoEx) {
		this.anchorRoomBaseInfoEx = anchorRoomBaseInfoEx;
	}

	public void setList(List<Entity> list) {
		this.list = list;
	}

	public void setLiveForeshowBo(LiveForeshowBo liveForeshowBo) {
		this.liveForeshowBo = liveForeshowBo;
	}
}
