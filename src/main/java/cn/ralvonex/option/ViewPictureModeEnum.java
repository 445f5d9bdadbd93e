/*
 * Maps a picture-display setting, stored as upper-case text, to one of eight modes and back
 * through to(). Unlike the other text enums in this package, it rejects empty input instead of
 * falling back to a default.
 */
package cn.ralvonex.option;

import android.text.TextUtils;

public enum ViewPictureModeEnum {
	SMALL("SMALL"), BIG("BIG"), AUTO("AUTO"), NONE("NONE"), WIFI("WIFI"), WIFIBIG(
			"WIFIBIG"), WIFISMALL("WIFISMALL"), MNET("MNET");

	private final String mode;

	private ViewPictureModeEnum(String mode) {
		this.mode = mode;
	}

	public String to() {
		return mode;
	}

	/**
	 * Null or empty text throws IllegalArgumentException. Non-empty unmatched text, such as
	 * "small", returns NONE because the comparisons are case-sensitive. Each test is an exact
	 * match, so the order of the tests never changes the result. For example, WIFI matches only
	 * "WIFI" and never "WIFIBIG".
	 */
	public static ViewPictureModeEnum from(String mode) {
		if (TextUtils.isEmpty(mode)) {
			throw new IllegalArgumentException();
		}
		if (mode.equals(ViewPictureModeEnum.SMALL.mode)) {
			return ViewPictureModeEnum.SMALL;
		} else if (mode.equals(ViewPictureModeEnum.BIG.mode)) {
			return ViewPictureModeEnum.BIG;
		} else if (mode.equals(ViewPictureModeEnum.AUTO.mode)) {
			return ViewPictureModeEnum.AUTO;
		} else if (mode.equals(ViewPictureModeEnum.NONE.mode)) {
			return ViewPictureModeEnum.NONE;
		} else if (mode.equals(ViewPictureModeEnum.WIFI.mode)) {
			return ViewPictureModeEnum.WIFI;
		} else if (mode.equals(ViewPictureModeEnum.MNET.mode)) {
			return ViewPictureModeEnum.MNET;
		} else if (mode.equals(ViewPictureModeEnum.WIFIBIG.mode)) {
			return ViewPictureModeEnum.WIFIBIG;
		} else if (mode.equals(ViewPictureModeEnum.WIFISMALL.mode)) {
			return ViewPictureModeEnum.WIFISMALL;
		}
		return NONE;

	}
}
