/*
 * Callback pair reporting whether a reward finished or was cancelled.
 */
package cn.ralvonex.light.module;

public interface RewardSuccessListener {
	void onRewardSuccess();

	void onRewardCancel();
}
