/*
 * Maps lower-case setting text to AUTO, DAY or NIGHT and back through to().
 */
package cn.ralvonex.option;

import android.text.TextUtils;

public enum NightModeEnum {
	AUTO("auto"), DAY("day"), NIGHT("night");

	private final String mode;

	private NightModeEnum(String mode) {
		this.mode = mode;
	}

	public String to() {
		return mode;
	}

	/**
	 * Null, empty or unmatched text gives DAY. Matching is case-sensitive, so "Night" also yields
	 * DAY.
	 */
	public static NightModeEnum from(String mode) {
		if (TextUtils.isEmpty(mode)) {
			return NightModeEnum.DAY;
		}
		if (mode.equals(NightModeEnum.AUTO.mode)) {
			return NightModeEnum.AUTO;
		}
		if (mode.equals(NightModeEnum.DAY.mode)) {
			return NightModeEnum.DAY;
		}
		if (mode.equals(NightModeEnum.NIGHT.mode)) {
			return NightModeEnum.NIGHT;
		}
		return DAY;
	}

}
