/*
 * Keeps process-wide tab state in two independent parts. One is a current fragment, set and read
 * through an atomic reference. The other is a synchronized list of live fragments that only this
 * package adds to and removes from, while outside callers get a read-only view of it.
 */
package cn.ralvonex.light.tab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class TabUtil {

    private static final AtomicReference<ITabFragment> tabActivityReference = new AtomicReference<>();

    private static final List<ITabFragment> currentTabActivityList = Collections.synchronizedList(new ArrayList<>());

    static void addTabActivityToList(ITabFragment tabActivity) {
        // Kept once however often its view is made, so the one removal at destroy clears it.
        if (!currentTabActivityList.contains(tabActivity)) {
            currentTabActivityList.add(tabActivity);
        }
    }

    public static ITabFragment getTabActivity() {
        return tabActivityReference.get();
    }

    public static List<ITabFragment> getTabActivityList() {
        // The wrapper reads through to the live list, so later adds and removes show up in it
        // rather than in a snapshot.
        return Collections.unmodifiableList(currentTabActivityList);
    }

    static void removeTabActivityFromList(ITabFragment tabActivity) {
        currentTabActivityList.remove(tabActivity);
    }

    public static void setTabActivity(ITabFragment tabActivity) {
        tabActivityReference.set(tabActivity);
    }
}
