/*
 * Callback for a delete click, given the TwitterBo it concerns.
 */
package cn.ralvonex.twitter.listener;

import cn.ralvonex.twitter.bo.TwitterBo;

/**
 * 删除监听器
 */
public interface OnDeleteClickListener {
    void onDeleteClick(TwitterBo twitterBo);
}
