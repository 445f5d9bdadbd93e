/*
 * Holds no fields, so only its type carries meaning when it is passed as an event.
 */
package cn.ralvonex.light.bo;

public class LoadUserMoodEvent {

    public LoadUserMoodEvent() {
    }
}
