/*
 * Callback receiving the position of the item clicked in a dialog.
 */
package cn.ralvonex.light.module;

/**
 * dialog点击监听
 */
public interface OnDialogItemClickListener {
	public void onItemClickListener(int position);
}
