/*
 * Entity subclass that declares no fields or methods of its own.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;

public class TopPicItemBo extends Entity {
}
