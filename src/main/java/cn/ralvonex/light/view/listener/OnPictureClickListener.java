package cn.ralvonex.light.view.listener;

import cn.ralvonex.light.bo.IssueImageEntity;

/**
 * 图片的点击事件接口
 * 
 */

public interface OnPictureClickListener {

	/**
	 * 图片的点击事件
	 * 
	 * @param imageIssue
	 *            图片的地址
	 * @param atPatition
	 *            图片所在的序号
	 */
	void onPictureClicked(IssueImageEntity imageIssue, int atPatition);

}
