/*
 * Subclass of Entity that adds no fields or methods.
 */
package cn.ralvonex.bo;

public class ListViewTipsBarEntity extends Entity {

}
