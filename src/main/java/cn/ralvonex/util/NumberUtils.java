/*
 * Formats account amounts with one shared Chinese-locale NumberFormat: digit grouping, at most two
 * decimals, and half-up rounding where supported. 1234567.891 becomes "1,234,567.89".
 */
package cn.ralvonex.util;

import android.annotation.TargetApi;
import android.os.Build;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * 账户金额的格式化.
 */

public class NumberUtils {

	private static final NumberFormat AMOUT_NUMBER_FORMAT = NumberFormat.getNumberInstance(Locale.CHINA);

	static {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			setRoundingMode();
		AMOUT_NUMBER_FORMAT.setMaximumFractionDigits(2);
	}

	/**
	 * 金额格式化.
	 */
	public static String formatNumber(double value) {
		return AMOUT_NUMBER_FORMAT.format(value);
	}

	/**
	 * TargetApi only silences lint; the SDK_INT test in the static block keeps older releases from
	 * calling this.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static final void setRoundingMode() {
		AMOUT_NUMBER_FORMAT.setRoundingMode(RoundingMode.HALF_UP);
	}

}
