/*
 * Keeps toast objects so they can be dismissed together. retainToast appends each one and creates
 * the list on first use. cancel dismisses every retained Toast or IToast and empties the list.
 */
package cn.ralvonex.util.toast;

import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CancelableToastWrapper<T> {
    private List<T> toastList;

    /**
     * 取消显示
     */
    public void cancel() {
        if (toastList != null && toastList.size() > 0) {
            for (Iterator<T> iterator = toastList.iterator(); iterator.hasNext();) {
                T t = iterator.next();

                if (t != null) {
                    if (t instanceof Toast) {
                        ((Toast) t).cancel();
                    } else if (t instanceof IToast) {
                        ((IToast) t).cancel();
                    }
                }

                // Entries are removed through the iterator so the list can shrink mid-loop; null
                // entries and entries of other types are dropped with no call.
                iterator.remove();
            }
        }
    }

    /**
     * 保存Toast
     *
     * @param t toast对象
     */
    public void retainToast(T t) {
        if (toastList == null) {
            toastList = new ArrayList<T>();
        }
        toastList.add(t);
    }
}
