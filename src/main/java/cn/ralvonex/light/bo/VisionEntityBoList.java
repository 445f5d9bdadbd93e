/*
 * Extends EntityBoList with picture URL bases and anchor room info read from the same JSON object.
 * The private JSON constructor hands the object to the superclass constructor. The overriding
 * parse calls super.parse first, then reads "smallPic", "mobilePic" and "roomBase". Room info and
 * the live notice are parsed separately and joined only when both were built.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityBoList;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class VisionEntityBoList extends EntityBoList {
	/**
	 * 序列化对象
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 创建新的实体
	 */
	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

		@Override
		public Entity createFromJSONObject(JSONObject json) throws JSONException {
			return new VisionEntityBoList(json);
		}
	};

	private AnchorRoomBaseInfoEx anchorRoomBaseInfoEx;

	public AnchorRoomBaseInfoEx getAnchorRoomBaseInfoEx() {
		return anchorRoomBaseInfoEx;
	}

	public String getMiddlePictureUrlBase() {
		return middlePictureUrlBase;
	}

	public String getSmallPictureUrlBase() {
		return smallPictureUrlBase;
	}

	public boolean isTwitterNewFeed() {
		return twitterNewFeed;
	}

	private String middlePictureUrlBase;
	private String smallPictureUrlBase;
	/**
	 * Not read by parse; only setTwitterNewFeed changes it, so it is false after parsing.
	 */
	private boolean twitterNewFeed;


	@Override
	protected void parse(JSONObject json) throws JSONException {
		// Runs first so the list fields are filled before the extra keys; a JSONException here
		// propagates and skips everything below.
		super.parse(json);

		smallPictureUrlBase = JSONUtil.getString(json, "smallPic", "");
		// The middle picture base is read from the key "mobilePic".
		middlePictureUrlBase = JSONUtil.getString(json, "mobilePic", "");

		LiveForeshowBo liveForeshowBo = null;
		if (json.has("roomBase")) {
			JSONObject roomBaseInfoJson = json.optJSONObject("roomBase");
			if (roomBaseInfoJson != null) {
				if (roomBaseInfoJson.has("roomInfo")) {
					try {
						// The creator receives the whole roomBase object, not only its "roomInfo"
						// part; a failure is printed and leaves anchorRoomBaseInfoEx unchanged.
						anchorRoomBaseInfoEx = (AnchorRoomBaseInfoEx) AnchorRoomBaseInfoEx.ENTITY_CREATOR
								.createFromJSONObject(roomBaseInfoJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (roomBaseInfoJson.has("liveNotice")) {
					JSONObject liveNotice = roomBaseInfoJson.optJSONObject("liveNotice");
					try {
						// If "liveNotice" is not an object, optJSONObject yields null and that
						// null is passed to the creator.
						liveForeshowBo = (LiveForeshowBo) LiveForeshowBo.ENTITY_CREATOR.createFromJSONObject(liveNotice);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// The notice is attached only when both were built, so a failed notice parse leaves any
		// earlier notice on the room info untouched.
		if (anchorRoomBaseInfoEx != null && liveForeshowBo != null) {
			anchorRoomBaseInfoEx.setLiveForeshowBo(liveForeshowBo);
		}
	}

	public void setAnchorRoomBaseInfoEx(AnchorRoomBaseInfoEx anchorRoomBaseInfoEx) {
		this.anchorRoomBaseInfoEx = anchorRoomBaseInfoEx;
	}

	public void setMiddlePictureUrlBase(String middlePictureUrlBase) {
		this.middlePictureUrlBase = middlePictureUrlBase;
	}

	public void setSmallPictureUrlBase(String smallPictureUrlBase) {
		this.smallPictureUrlBase = smallPictureUrlBase;
	}

	public void setTwitterNewFeed(boolean twitterNewFeed) {
		this.twitterNewFeed = twitterNewFeed;
	}

	public VisionEntityBoList() {
	}

	private VisionEntityBoList(JSONObject json) throws JSONException {
		super(json);
	}

}
