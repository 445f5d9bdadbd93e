package cn.ralvonex.bo;

/**
 * 空对象，什么都不做
 */
public final class EmptyEntity extends Entity {

}
