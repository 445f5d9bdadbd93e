/*
 * Maps lower-case font-style setting text to one of five styles and back through to().
 */
package cn.ralvonex.option;

import android.text.TextUtils;

public enum TextStyleModeEnum {
	Aril("aril"), FangZheng("fangzheng"), Holly("holly"), Microsoft(
			"microsoft"), Default("default");

	private final String mode;

	private TextStyleModeEnum(String mode) {
		this.mode = mode;
	}

	public String to() {
		return mode;
	}

	/**
	 * Null, empty and unmatched text all give Default. "default" itself matches no test and
	 * reaches Default only through the final fallback. Matching is case-sensitive, so "Holly"
	 * gives Default.
	 */
	public static TextStyleModeEnum from(String mode) {
		if (TextUtils.isEmpty(mode)) {
			return TextStyleModeEnum.Default;
		}
		if (mode.equals(Aril.mode)) {
			return Aril;
		}
		if (mode.equals(FangZheng.mode)) {
			return FangZheng;
		}
		if (mode.equals(Holly.mode)) {
			return Holly;
		}
		if (mode.equals(Microsoft.mode)) {
			return Microsoft;
		}
		return Default;

	}
}
