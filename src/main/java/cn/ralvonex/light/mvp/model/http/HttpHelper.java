/*
 * Declares the network login call, returning the server's reply object.
 */
package cn.ralvonex.light.mvp.model.http;

import cn.ralvonex.bo.ClientRecvObject;

public interface HttpHelper {
    ClientRecvObject login(String name, String password);
}
