/*
 * Maps configuration text to NONE, CMWAP, UNIWAP, CTWAP or DRIECT, and back through to(), which
 * returns the upper-case text.
 */
package cn.ralvonex.option;

import android.text.TextUtils;

public enum WapProviderConfigEnum {
	NONE("NONE"), CMWAP("CMWAP"), UNIWAP("UNIWAP"), CTWAP("CTWAP"), DRIECT(
			"DRIECT");

	private final String mode;

	private WapProviderConfigEnum(String mode) {
		this.mode = mode;
	}

	public String to() {
		return mode;
	}

	/**
	 * Unlike the other text enums in this package, matching ignores case, so "cmwap" and "CmWap"
	 * both give CMWAP. Null, empty or unmatched text gives NONE.
	 */
	public static WapProviderConfigEnum from(String mode) {
		if(TextUtils.isEmpty(mode)){
			return WapProviderConfigEnum.NONE;
		}
		if (mode.equalsIgnoreCase(WapProviderConfigEnum.NONE.mode)) {
			return WapProviderConfigEnum.NONE;
		} else if (mode.equalsIgnoreCase(WapProviderConfigEnum.CMWAP.mode)) {
			return WapProviderConfigEnum.CMWAP;
		} else if (mode.equalsIgnoreCase(WapProviderConfigEnum.UNIWAP.mode)) {
			return WapProviderConfigEnum.UNIWAP;
		} else if (mode.equalsIgnoreCase(WapProviderConfigEnum.CTWAP.mode)) {
			return WapProviderConfigEnum.CTWAP;
		} else if (mode.equalsIgnoreCase(WapProviderConfigEnum.DRIECT.mode)) {
			return WapProviderConfigEnum.DRIECT;
		}
		return WapProviderConfigEnum.NONE;
	}
}
