/*
 * Carries one Intent, fixed at construction in the final data field.
 */
package cn.ralvonex.light.bo;

import android.content.Intent;

public class RewardCallback {

	private final Intent data;

	public RewardCallback(final Intent data) {
		this.data = data;
	}

	public Intent getData() {
		return data;
	}
}
