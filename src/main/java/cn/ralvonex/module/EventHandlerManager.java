/*
 * Process-wide hub that passes events to registered EventSimpleListener objects. Components
 * register themselves, and each notify method walks the list and calls only the listeners that
 * implement the matching sub-interface. A listener that implements several sub-interfaces receives
 * each matching event. Login changes are also posted to the default EventBus as a new User. The
 * constructor is private, so getInstance is the only way to reach the single instance.
 */
package cn.ralvonex.module;

import android.graphics.Typeface;
import android.os.Looper;

import cn.ralvonex.bo.MessageCountBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.log.Log;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventHandlerManager {

    private static final String TAG = "EventHandlerManager";
    /**
     * Created on the first getInstance call. The synchronized method keeps concurrent first calls
     * from creating two instances.
     */
    private static EventHandlerManager instance;
    // listener有可能被多个线程访问,所以需要使用线程安全的集合类型
    private final List<EventSimpleListener> listeners = new CopyOnWriteArrayList<EventSimpleListener>();

    private EventHandlerManager() {
    }

    public static synchronized EventHandlerManager getInstance() {
        if (instance == null) {
            instance = new EventHandlerManager();
        }
        return instance;
    }

    /**
     * Only OnNightModeChangedEventListener implementers are checked. They inherit
     * onBrightnessChanged from OnBrightnessChangedEventListener.
     */
    public void notifyBrightnessChanged() {
        for (EventSimpleListener l : listeners) {
            if (l instanceof EventSimpleListener.OnNightModeChangedEventListener) {
                ((EventSimpleListener.OnNightModeChangedEventListener) l).onBrightnessChanged();
            }
        }
    }

    /**
     * dataType is passed on unchanged. OnDataChangedEventListener defines the DATA_TYPE_ values 0
     * to 4 for it.
     */
    public void notifyDataChanged(int dataType) {
        Log.d(TAG, "notifyMyMicrobbsChanged");
        for (EventSimpleListener l : listeners) {
            if (l instanceof EventSimpleListener.OnDataChangedEventListener) {
                ((EventSimpleListener.OnDataChangedEventListener) l).onDataChanged(dataType);
            }
        }
    }

    public void notifyLoginStatusChanged() {
        Log.d(TAG, "notifyMyMicrobbsChanged");
        // Listener callbacks run only when this is called on the main looper's thread. From any
        // other thread no listener is notified, but the EventBus post below still happens.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            for (EventSimpleListener l : listeners) {
                if (l instanceof EventSimpleListener.OnLoginStatusChangedEventListener) {
                    ((EventSimpleListener.OnLoginStatusChangedEventListener) l).onLoginStatusChanged();
                }
            }
        }
        // A newly constructed User is posted each time, so EventBus subscribers receive a fresh
        // object on every login change.
        User user = new User();
        EventBus.getDefault().post(user);
    }

    public void notifyMessageCountChanged(MessageCountBo messageCountBo) {
        Log.d(TAG, "notifyMyMicrobbsChanged");
        for (EventSimpleListener l : listeners) {
            if (l instanceof EventSimpleListener.OnMessageCountChangedListener) {
                ((EventSimpleListener.OnMessageCountChangedListener) l).onMessageCountChanged(messageCountBo);
            }
        }
    }

    public void notifyMyMicrobbsChanged() {
        Log.d(TAG, "notifyMyMicrobbsChanged");
        for (EventSimpleListener l : listeners) {
            if (l instanceof EventSimpleListener.MicrobbsBoEventListener) {
                ((EventSimpleListener.MicrobbsBoEventListener) l).OnMyMicrobbsBoChanged();
            }
        }
    }

    /**
     * The two checks are independent, so a listener implementing both interfaces gets
     * onNightModeChanged first and then onNightModeChangedCoverView.
     */
    public void notifyNightModeChanged() {
        Log.d(TAG, "notifyMyMicrobbsChanged");
        for (EventSimpleListener l : listeners) {
            if (l instanceof EventSimpleListener.OnNightModeChangedEventListener) {
                ((EventSimpleListener.OnNightModeChangedEventListener) l).onNightModeChanged();
            }
            if (l instanceof EventSimpleListener.OnNightModeChangedCoverViewEventListener) {
                ((EventSimpleListener.OnNightModeChangedCoverViewEventListener) l).onNightModeChangedCoverView();
            }
        }
    }

    /**
     * optionType is passed on unchanged. OnOptionSettingChangedListener defines the
     * OPTIONSETTING_TYPE_ values for it.
     */
    public void notifyOptionSettingChanged(int optionType) {
        Log.d(TAG, "notifyMyMicrobbsChanged");
        for (EventSimpleListener l : listeners) {
            if (l instanceof EventSimpleListener.OnOptionSettingChangedListener) {
                ((EventSimpleListener.OnOptionSettingChangedListener) l).onOptionSettingChanged(optionType);
            }
        }
    }

    public void notifyRegisterSuccessed(String userName) {
        for (EventSimpleListener l : listeners) {
            if (l instanceof EventSimpleListener.OnRegisterSuccessedEventListener) {
                ((EventSimpleListener.OnRegisterSuccessedEventListener) l).onRegisterSuccessed(userName);
            }
        }
    }

    public void notifyTextStyleChanged(Typeface typeface) {
        for (EventSimpleListener l : listeners) {
            if (l instanceof EventSimpleListener.OnTextStyleChangedListener) {
                ((EventSimpleListener.OnTextStyleChangedListener) l).onTextStyleChanged(typeface);
            }
        }
    }

    public void notifyUserAvatarChanged(int state) {
        Log.d(TAG, "notifyMyMicrobbsChanged");
        for (EventSimpleListener l : listeners) {
            if (l instanceof EventSimpleListener.OnUserAvatarChangedListener) {
                ((EventSimpleListener.OnUserAvatarChangedListener) l).onUserAvatarChanged(state);
            }
        }
    }

    /**
     * contains compares with equals, so a listener registered twice is stored once, and a single
     * unregister removes it.
     */
    public void registerEventListener(EventSimpleListener l) {
        if (!listeners.contains(l))
            listeners.add(l);
    }

    /**
     * Removes the first equal entry and does nothing if it is absent. Because CopyOnWriteArrayList
     * iterates over a snapshot, a listener removed during a notify loop can still be called in
     * that loop.
     */
    public void unregisterEventListener(EventSimpleListener l) {
        listeners.remove(l);
    }
}
