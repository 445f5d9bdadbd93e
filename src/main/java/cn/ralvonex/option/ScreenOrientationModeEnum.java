/*
 * Maps orientation setting text to AUTO, PORTRAIT or LANDSCAPE and back through to().
 */
package cn.ralvonex.option;

import android.text.TextUtils;

public enum ScreenOrientationModeEnum {
	AUTO("auto"), PORTRAIT("portrait"), LANDSCAPE("landscape");

	private final String mode;

	private ScreenOrientationModeEnum(String mode) {
		this.mode = mode;
	}

	public String to() {
		return mode;
	}

	/**
	 * Null, empty or unknown text falls back to AUTO. Comparison is case-sensitive, so "Portrait"
	 * yields AUTO.
	 */
	public static ScreenOrientationModeEnum from(String mode) {
		if (TextUtils.isEmpty(mode)) {
			return AUTO;
		}
		if (mode.equals(AUTO.mode)) {
			return AUTO;
		}
		if (mode.equals(PORTRAIT.mode)) {
			return PORTRAIT;
		}
		if (mode.equals(LANDSCAPE.mode)) {
			return LANDSCAPE;
		}

		return AUTO;

	}
}
