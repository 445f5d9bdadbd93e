/*
 * Entity subtype with no state or behaviour of its own beyond Entity.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;

public class HotQAItemBo extends Entity {

    public HotQAItemBo() {

    }

}
