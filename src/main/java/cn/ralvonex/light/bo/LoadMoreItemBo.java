/*
 * Adds no fields or behaviour to Entity; its type alone identifies a load-more item.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;

/**
 * 加载更多类型的item
 *
 */
public class LoadMoreItemBo extends Entity {

    public LoadMoreItemBo() {

    }
}
