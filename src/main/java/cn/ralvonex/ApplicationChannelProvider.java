/*
 * Supplies a channel name for the application as a String.
 */
package cn.ralvonex;

public interface ApplicationChannelProvider {

    String getApplicationChannel();
}
