/*
 * Holds one stateless transformer and hands it out, typed for any element type, through
 * applyIoSchedulers for use with compose.
 */
package cn.ralvonex.light.video.transformer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Scheduler transformers: the work on the io scheduler, the results on the main thread.
 */
public class SchedulersCompat {

    private static final ObservableTransformer<Object, Object> IO_TRANSFORMER = new ObservableTransformer<Object, Object>() {
        @Override
        public ObservableSource<Object> apply(Observable<Object> upstream) {
            // subscribeOn runs the subscription and upstream work on io threads; observeOn
            // delivers items, errors and completion on the main thread.
            return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
    };

    private SchedulersCompat() {
    }

    @SuppressWarnings("unchecked")
    public static <T> ObservableTransformer<T, T> applyIoSchedulers() {
        // The double cast holds because the transformer never looks at items, so one instance
        // serves every T.
        return (ObservableTransformer<T, T>) (ObservableTransformer<?, ?>) IO_TRANSFORMER;
    }
}
