/*
 * Declares an Entity subtype that adds no fields or methods.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;

public class RefreshItemBo extends Entity {

}
