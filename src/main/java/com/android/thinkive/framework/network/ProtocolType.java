/*
 * The protocol of a request; RequestBean defaults to HTTP, and NetWorkService always uses
 * HttpURLConnection.
 */
package com.android.thinkive.framework.network;

public enum ProtocolType {
    HTTP, SOCKET
}
