package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;

/**
 * 查询内容的实体对象
 */
public class SearchItemBo extends Entity {
}
