/*
 * Holds a set of optional Date values, one per JSON key, and converts them to and from a
 * JSONObject of epoch-millisecond longs. parse overwrites every field from an object and sets a
 * field to null when its key is absent. toJson writes each non-null field back as a long and
 * removes the key of each null field. Because both methods use the same literal keys and unit,
 * parsing a toJson result gives the same millisecond values again. The getters and setters read
 * and replace the fields directly, with null meaning not set.
 */
package cn.ralvonex.ad.common;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {

	/**
	 * All fields start null because no constructor sets them; a null field means its key was
	 * missing in the last parse or was cleared through a setter, and toJson then deletes that key.
	 */
	private Date newDeviceBeginTime;

	private Date forumBannerCloseTime;

	private Date noteContentBannerCloseTime;

	private Date hotListOneCloseTime;

	private Date hotListTwoCloseTime;

	private Date hotListThreeCloseTime;

	private Date hotListFourCloseTime;

	private Date hotListFiveCloseTime;

	private Date noteContentFeedCloseTime;

	private Date noteContentFeedTwoCloseTime;

	private Date noteContentFeedThreeCloseTime;

	private Date likeCloseTime;

	private Date forumModuleFeedCloseTime;

	private Date firstFollowFeedCloseTime;

	/**
	 * The _12, _20 and _30 suffixes, and _11, _21 and _26 below, are spelled the same way in the
	 * JSON keys used by parse and toJson. Those keys are separate string literals, so renaming a
	 * field does not rename its key, and both methods must be changed together.
	 */
	private Date forumModuleFeedCloseTime_12;

	private Date noteContentFeedTwentyCloseTime;

	private Date forumModuleFeedCloseTime_20;

	private Date noteContentFeedThirtyCloseTime;

	private Date forumModuleFeedCloseTime_30;

	private Date recommendCloseTime_11;

	private Date recommendCloseTime_21;

	private Date recommendCloseTime_26;

	/**
	 * Getters return the stored Date itself, not a copy, so calling setTime on it changes this
	 * config and what toJson writes next.
	 */
	public Date getFirstFollowFeedCloseTime() {
		return firstFollowFeedCloseTime;
	}

	public Date getForumBannerCloseTime() {
		return forumBannerCloseTime;
	}

	public Date getForumModuleFeedCloseTime() {
		return forumModuleFeedCloseTime;
	}

	public Date getForumModuleFeedCloseTime_12() {
		return forumModuleFeedCloseTime_12;
	}

	public Date getForumModuleFeedCloseTime_20() {
		return forumModuleFeedCloseTime_20;
	}

	public Date getForumModuleFeedCloseTime_30() {
		return forumModuleFeedCloseTime_30;
	}

	public Date getHotListFiveCloseTime() {
		return hotListFiveCloseTime;
	}

	public Date getHotListFourCloseTime() {
		return hotListFourCloseTime;
	}

	public Date getHotListOneCloseTime() {
		return hotListOneCloseTime;
	}

	public Date getHotListThreeCloseTime() {
		return hotListThreeCloseTime;
	}

	public Date getHotListTwoCloseTime() {
		return hotListTwoCloseTime;
	}

	public Date getLikeCloseTime() {
		return likeCloseTime;
	}

	public Date getNewDeviceBeginTime() {
		return newDeviceBeginTime;
	}

	public Date getNoteContentBannerCloseTime() {
		return noteContentBannerCloseTime;
	}

	public Date getNoteContentFeedCloseTime() {
		return noteContentFeedCloseTime;
	}

	public Date getNoteContentFeedThirtyCloseTime() {
		return noteContentFeedThirtyCloseTime;
	}

	public Date getNoteContentFeedThreeCloseTime() {
		return noteContentFeedThreeCloseTime;
	}

	public Date getNoteContentFeedTwentyCloseTime() {
		return noteContentFeedTwentyCloseTime;
	}

	public Date getNoteContentFeedTwoCloseTime() {
		return noteContentFeedTwoCloseTime;
	}

	public Date getRecommendCloseTime_11() {
		return recommendCloseTime_11;
	}

	public Date getRecommendCloseTime_21() {
		return recommendCloseTime_21;
	}

	public Date getRecommendCloseTime_26() {
		return recommendCloseTime_26;
	}

	/**
	 * Every field is replaced on each call: a present key becomes a new Date holding that many
	 * milliseconds since the epoch, and a missing key resets the field to null instead of keeping
	 * an older value. For example, {"likeCloseTime": 1500} sets likeCloseTime to 1500 ms after the
	 * epoch and the other 21 fields to null. A null object throws NullPointerException at the
	 * first has call, before any field changes.
	 */
	public void parse(JSONObject object) throws JSONException {
		// has is true even when the key's value is JSON null, and getLong then throws
		// JSONException; it also throws for values that are neither numbers nor numeric strings.
		// The exception leaves the fields handled earlier overwritten and the later ones
		// unchanged, so a failed parse can leave a mix of new and old values.
		if (object.has("newDeviceBeginTime")) {
			this.newDeviceBeginTime = new Date(object.getLong("newDeviceBeginTime"));
		} else {
			// Resetting to null here is what lets a key deleted from the JSON clear a value set by
			// an earlier parse or setter.
			this.newDeviceBeginTime = null;
		}
		if (object.has("forumBannerCloseTime")) {
			this.forumBannerCloseTime = new Date(object.getLong("forumBannerCloseTime"));
		} else {
			this.forumBannerCloseTime = null;
		}
		if (object.has("noteContentBannerCloseTime")) {
			this.noteContentBannerCloseTime = new Date(object.getLong("noteContentBannerCloseTime"));
		} else {
			this.noteContentBannerCloseTime = null;
		}
		if (object.has("noteContentFeedCloseTime")) {
			this.noteContentFeedCloseTime = new Date(object.getLong("noteContentFeedCloseTime"));
		} else {
			this.noteContentFeedCloseTime = null;
		}
		if (object.has("noteContentFeedTwoCloseTime")) {
			this.noteContentFeedTwoCloseTime = new Date(object.getLong("noteContentFeedTwoCloseTime"));
		} else {
			this.noteContentFeedTwoCloseTime = null;
		}
		if (object.has("noteContentFeedThreeCloseTime")) {
			this.noteContentFeedThreeCloseTime = new Date(object.getLong("noteContentFeedThreeCloseTime"));
		} else {
			this.noteContentFeedThreeCloseTime = null;
		}
		if (object.has("noteContentFeedTwentyCloseTime")) {
			this.noteContentFeedTwentyCloseTime = new Date(object.getLong("noteContentFeedTwentyCloseTime"));
		} else {
			this.noteContentFeedTwentyCloseTime = null;
		}
		if (object.has("noteContentFeedThirtyCloseTime")) {
			this.noteContentFeedThirtyCloseTime = new Date(object.getLong("noteContentFeedThirtyCloseTime"));
		} else {
			this.noteContentFeedThirtyCloseTime = null;
		}

		// From here on, keys are handled in a different order from the field declarations. Each
		// key is independent, so the order only decides which fields have already been replaced
		// when getLong throws.
		if (object.has("hotListOneCloseTime")) {
			this.hotListOneCloseTime = new Date(object.getLong("hotListOneCloseTime"));
		} else {
			this.hotListOneCloseTime = null;
		}

		if (object.has("hotListTwoCloseTime")) {
			this.hotListTwoCloseTime = new Date(object.getLong("hotListTwoCloseTime"));
		} else {
			this.hotListTwoCloseTime = null;
		}

		if (object.has("hotListThreeCloseTime")) {
			this.hotListThreeCloseTime = new Date(object.getLong("hotListThreeCloseTime"));
		} else {
			this.hotListThreeCloseTime = null;
		}

		if (object.has("hotListFourCloseTime")) {
			this.hotListFourCloseTime = new Date(object.getLong("hotListFourCloseTime"));
		} else {
			this.hotListFourCloseTime = null;
		}

		if (object.has("hotListFiveCloseTime")) {
			this.hotListFiveCloseTime = new Date(object.getLong("hotListFiveCloseTime"));
		} else {
			this.hotListFiveCloseTime = null;
		}

		if (object.has("likeCloseTime")) {
            this.likeCloseTime = new Date(object.getLong("likeCloseTime"));
        } else {
            this.likeCloseTime = null;
        }

		if (object.has("forumModuleFeedCloseTime")) {
            this.forumModuleFeedCloseTime = new Date(object.getLong("forumModuleFeedCloseTime"));
        } else {
            this.forumModuleFeedCloseTime = null;
        }

		if (object.has("firstFollowFeedCloseTime")) {
            this.firstFollowFeedCloseTime = new Date(object.getLong("firstFollowFeedCloseTime"));
        } else {
            this.firstFollowFeedCloseTime = null;
        }

		// forumModuleFeedCloseTime and its _12, _20 and _30 variants are four separate keys and
		// fields; parse and toJson handle each one on its own, so setting one never affects
		// another.
		if (object.has("forumModuleFeedCloseTime_12")) {
            this.forumModuleFeedCloseTime_12 = new Date(object.getLong("forumModuleFeedCloseTime_12"));
        } else {
            this.forumModuleFeedCloseTime_12 = null;
        }

		if (object.has("forumModuleFeedCloseTime_20")) {
            this.forumModuleFeedCloseTime_20 = new Date(object.getLong("forumModuleFeedCloseTime_20"));
        } else {
            this.forumModuleFeedCloseTime_20 = null;
        }

		if (object.has("forumModuleFeedCloseTime_30")) {
            this.forumModuleFeedCloseTime_30 = new Date(object.getLong("forumModuleFeedCloseTime_30"));
        } else {
            this.forumModuleFeedCloseTime_30 = null;
        }

		if (object.has("recommendCloseTime_11")) {
            this.recommendCloseTime_11 = new Date(object.getLong("recommendCloseTime_11"));
        } else {
            this.recommendCloseTime_11 = null;
        }

		if (object.has("recommendCloseTime_21")) {
            this.recommendCloseTime_21 = new Date(object.getLong("recommendCloseTime_21"));
        } else {
            this.recommendCloseTime_21 = null;
        }

		if (object.has("recommendCloseTime_26")) {
            this.recommendCloseTime_26 = new Date(object.getLong("recommendCloseTime_26"));
        } else {
            this.recommendCloseTime_26 = null;
        }
	}

	/**
	 * Setters keep the given reference, so a Date the caller changes later changes this config
	 * too; passing null makes toJson drop the key.
	 */
	public void setFirstFollowFeedCloseTime(Date firstFollowFeedCloseTime) {
		this.firstFollowFeedCloseTime = firstFollowFeedCloseTime;
	}

	public void setForumBannerCloseTime(Date forumBannerCloseTime) {
		this.forumBannerCloseTime = forumBannerCloseTime;
	}

	public void setForumModuleFeedCloseTime(Date forumModuleFeedCloseTime) {
		this.forumModuleFeedCloseTime = forumModuleFeedCloseTime;
	}

	public void setForumModuleFeedCloseTime_12(Date forumModuleFeedCloseTime_12) {
		this.forumModuleFeedCloseTime_12 = forumModuleFeedCloseTime_12;
	}

	public void setForumModuleFeedCloseTime_20(Date forumModuleFeedCloseTime_20) {
		this.forumModuleFeedCloseTime_20 = forumModuleFeedCloseTime_20;
	}

	public void setForumModuleFeedCloseTime_30(Date forumModuleFeedCloseTime_30) {
		this.forumModuleFeedCloseTime_30 = forumModuleFeedCloseTime_30;
	}

	public void setHotListFiveCloseTime(Date hotListFiveCloseTime) {
		this.hotListFiveCloseTime = hotListFiveCloseTime;
	}

	public void setHotListFourCloseTime(Date hotListFourCloseTime) {
		this.hotListFourCloseTime = hotListFourCloseTime;
	}

	public void setHotListOneCloseTime(Date hotListOneCloseTime) {
		this.hotListOneCloseTime = hotListOneCloseTime;
	}

	public void setHotListThreeCloseTime(Date hotListThreeCloseTime) {
		this.hotListThreeCloseTime = hotListThreeCloseTime;
	}

	public void setHotListTwoCloseTime(Date hotListTwoCloseTime) {
		this.hotListTwoCloseTime = hotListTwoCloseTime;
	}

	public void setLikeCloseTime(Date likeCloseTime) {
		this.likeCloseTime = likeCloseTime;
	}

	public void setNewDeviceBeginTime(Date newDeviceBeginTime) {
		this.newDeviceBeginTime = newDeviceBeginTime;
	}

	public void setNoteContentBannerCloseTime(Date noteContentBannerCloseTime) {
		this.noteContentBannerCloseTime = noteContentBannerCloseTime;
	}

	public void setNoteContentFeedCloseTime(Date noteContentFeedCloseTime) {
		this.noteContentFeedCloseTime = noteContentFeedCloseTime;
	}

	public void setNoteContentFeedThirtyCloseTime(Date noteContentFeedThirtyCloseTime) {
		this.noteContentFeedThirtyCloseTime = noteContentFeedThirtyCloseTime;
	}

	public void setNoteContentFeedThreeCloseTime(Date noteContentFeedThreeCloseTime) {
		this.noteContentFeedThreeCloseTime = noteContentFeedThreeCloseTime;
	}

	public void setNoteContentFeedTwentyCloseTime(Date noteContentFeedTwentyCloseTime) {
		this.noteContentFeedTwentyCloseTime = noteContentFeedTwentyCloseTime;
	}

	public void setNoteContentFeedTwoCloseTime(Date noteContentFeedTwoCloseTime) {
		this.noteContentFeedTwoCloseTime = noteContentFeedTwoCloseTime;
	}

	public void setRecommendCloseTime_11(Date recommendCloseTime_11) {
		this.recommendCloseTime_11 = recommendCloseTime_11;
	}

	public void setRecommendCloseTime_21(Date recommendCloseTime_21) {
		this.recommendCloseTime_21 = recommendCloseTime_21;
	}

	public void setRecommendCloseTime_26(Date recommendCloseTime_26) {
		this.recommendCloseTime_26 = recommendCloseTime_26;
	}

	/**
	 * Writes into the caller's object rather than building a new one. Each non-null field is
	 * stored under its key as its getTime() millisecond long, replacing any value already there,
	 * and each null field has its key removed; keys this class does not know stay as they were.
	 * For example, likeCloseTime at 1500 ms puts "likeCloseTime": 1500, while a null
	 * newDeviceBeginTime deletes that key if it is present. A null object throws
	 * NullPointerException on the first remove.
	 */
	public void toJson(JSONObject object) throws JSONException {

		if (newDeviceBeginTime == null) {
			// Removing the key instead of writing JSON null means parse never meets a present key
			// with no number, which would make its getLong throw.
			object.remove("newDeviceBeginTime");
		} else {
			// getTime gives milliseconds since the epoch, the same unit that parse reads back with
			// new Date(long), so a toJson followed by a parse round-trips exactly; a Date before
			// the epoch is written as a negative long and read back the same.
			object.put("newDeviceBeginTime", newDeviceBeginTime.getTime());
		}

		if (forumBannerCloseTime == null) {
			object.remove("forumBannerCloseTime");
		} else {
			object.put("forumBannerCloseTime", forumBannerCloseTime.getTime());
		}

		if (noteContentBannerCloseTime == null) {
			object.remove("noteContentBannerCloseTime");
		} else {
			object.put("noteContentBannerCloseTime", noteContentBannerCloseTime.getTime());
		}
		if (noteContentFeedCloseTime == null) {
			object.remove("noteContentFeedCloseTime");
		} else {
			object.put("noteContentFeedCloseTime", noteContentFeedCloseTime.getTime());
		}

		if (noteContentFeedTwoCloseTime == null) {
			object.remove("noteContentFeedTwoCloseTime");
		} else {
			object.put("noteContentFeedTwoCloseTime", noteContentFeedTwoCloseTime.getTime());
		}

		if (noteContentFeedThreeCloseTime == null) {
			object.remove("noteContentFeedThreeCloseTime");
		} else {
			object.put("noteContentFeedThreeCloseTime", noteContentFeedThreeCloseTime.getTime());
		}
		if (noteContentFeedTwentyCloseTime == null) {
			object.remove("noteContentFeedTwentyCloseTime");
		} else {
			object.put("noteContentFeedTwentyCloseTime", noteContentFeedTwentyCloseTime.getTime());
		}
		if (noteContentFeedThirtyCloseTime == null) {
			object.remove("noteContentFeedThirtyCloseTime");
		} else {
			object.put("noteContentFeedThirtyCloseTime", noteContentFeedThirtyCloseTime.getTime());
		}

		if (hotListOneCloseTime == null) {
			object.remove("hotListOneCloseTime");
		} else {
			object.put("hotListOneCloseTime", hotListOneCloseTime.getTime());
		}

		if (hotListTwoCloseTime == null) {
			object.remove("hotListTwoCloseTime");
		} else {
			object.put("hotListTwoCloseTime", hotListTwoCloseTime.getTime());
		}

		if (hotListThreeCloseTime == null) {
			object.remove("hotListThreeCloseTime");
		} else {
			object.put("hotListThreeCloseTime", hotListThreeCloseTime.getTime());
		}

		if (hotListFourCloseTime == null) {
			object.remove("hotListFourCloseTime");
		} else {
			object.put("hotListFourCloseTime", hotListFourCloseTime.getTime());
		}

		if (hotListFiveCloseTime == null) {
			object.remove("hotListFiveCloseTime");
		} else {
			object.put("hotListFiveCloseTime", hotListFiveCloseTime.getTime());
		}

		if (likeCloseTime == null) {
            object.remove("likeCloseTime");
        } else {
            object.put("likeCloseTime", likeCloseTime.getTime());
        }

		if (forumModuleFeedCloseTime == null) {
            object.remove("forumModuleFeedCloseTime");
        } else {
            object.put("forumModuleFeedCloseTime", forumModuleFeedCloseTime.getTime());
        }

		if (firstFollowFeedCloseTime == null) {
            object.remove("firstFollowFeedCloseTime");
        } else {
            object.put("firstFollowFeedCloseTime", firstFollowFeedCloseTime.getTime());
        }

		if (forumModuleFeedCloseTime_12 == null) {
            object.remove("forumModuleFeedCloseTime_12");
        } else {
            object.put("forumModuleFeedCloseTime_12", forumModuleFeedCloseTime_12.getTime());
        }

		if (forumModuleFeedCloseTime_20 == null) {
            object.remove("forumModuleFeedCloseTime_20");
        } else {
            object.put("forumModuleFeedCloseTime_20", forumModuleFeedCloseTime_20.getTime());
        }

		if (forumModuleFeedCloseTime_30 == null) {
            object.remove("forumModuleFeedCloseTime_30");
        } else {
            object.put("forumModuleFeedCloseTime_30", forumModuleFeedCloseTime_30.getTime());
        }

		if (recommendCloseTime_11 == null) {
            object.remove("recommendCloseTime_11");
        } else {
            object.put("recommendCloseTime_11", recommendCloseTime_11.getTime());
        }

		if (recommendCloseTime_21 == null) {
            object.remove("recommendCloseTime_21");
        } else {
            object.put("recommendCloseTime_21", recommendCloseTime_21.getTime());
        }

		if (recommendCloseTime_26 == null) {
            object.remove("recommendCloseTime_26");
        } else {
            object.put("recommendCloseTime_26", recommendCloseTime_26.getTime());
        }
	}
}
