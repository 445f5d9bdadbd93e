/*
 * Exposes a single int user id for any type that implements it.
 */
package cn.ralvonex.bo;

/**
 * 支持读取用户ID的接口.
 */
public interface IUserIdReable {
    public int getUserId();
}
