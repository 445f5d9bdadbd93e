/*
 * Event marking that an animation has started or ended. The private constructor means instances
 * come only from the two factory methods, which set status to 0 or 1.
 */
package cn.ralvonex.light.bo;

public class EventRedpacketAnimation {

    public static final int STATUS_ANIMATION_START = 0;
    public static final int STATUS_ANIMATION_END = 1;

    public int status;

    private EventRedpacketAnimation(int status) {
        this.status = status;
    }

    public static EventRedpacketAnimation setStartEvent() {
        return new EventRedpacketAnimation(STATUS_ANIMATION_START);
    }

    public static EventRedpacketAnimation setEndEvent() {
        return new EventRedpacketAnimation(STATUS_ANIMATION_END);
    }

}
