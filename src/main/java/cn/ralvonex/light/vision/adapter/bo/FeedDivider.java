package cn.ralvonex.light.vision.adapter.bo;

import cn.ralvonex.bo.Entity;

/**
 * 分割线
 */
public class FeedDivider extends Entity {
}
