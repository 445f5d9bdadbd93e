/*
 * Maps the stored text of an asynchronous-load setting to one of three modes and back. to() gives
 * the upper-case text.
 */
package cn.ralvonex.option;

import android.text.TextUtils;

public enum AsyncLoadModeEnum {
	AUTO("AUTO"), ALLOW("ALLOW"), CLOSE("CLOSE");

	private final String mode;

	private AsyncLoadModeEnum(String mode) {
		this.mode = mode;
	}

	public String to() {
		return mode;
	}

	/**
	 * Null, empty or unknown text gives AUTO. Matching is case-sensitive, so "allow" yields AUTO,
	 * not ALLOW.
	 */
	public static AsyncLoadModeEnum from(String mode) {
		if (TextUtils.isEmpty(mode)) {
			return AsyncLoadModeEnum.AUTO;
		}

		if (mode.equals(AsyncLoadModeEnum.ALLOW.mode)) {
			return AsyncLoadModeEnum.ALLOW;
		}

		if (mode.equals(AsyncLoadModeEnum.AUTO.mode)) {
			return AsyncLoadModeEnum.AUTO;
		}

		if (mode.equals(AsyncLoadModeEnum.CLOSE.mode)) {
			return AsyncLoadModeEnum.CLOSE;
		}

		return AUTO;
	}

}
