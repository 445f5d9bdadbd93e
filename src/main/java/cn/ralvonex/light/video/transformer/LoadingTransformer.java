/*
 * Built by applyLoading and used with compose. apply adds a doOnSubscribe hook that posts the
 * dialog's creation to a shared main-looper handler, and a doFinally hook that posts its
 * dismissal. Both hooks share a one-element array, so the dismiss post finds whatever dialog the
 * show post created. Posts on one handler run in order, so the show always runs before the
 * dismiss.
 */
package cn.ralvonex.light.video.transformer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * Shows a loading dialog with the given text while the stream runs: from its subscription until
 * it completes, fails or is disposed. The dialog is shown and dismissed on the main thread,
 * whatever thread the stream runs on; with a context that is not an Activity no dialog is shown.
 */
public class LoadingTransformer<T> implements ObservableTransformer<T, T> {

    /**
     * One handler for all instances; posting to it moves both dialog steps onto the main thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final String mLoadingText;

    public LoadingTransformer(Context context, String loadingText) {
        this.mContext = context;
        this.mLoadingText = loadingText;
    }

    public static <T> LoadingTransformer<T> applyLoading(Context context, String loadingText) {
        return new LoadingTransformer<T>(context, loadingText);
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        // The array gives the anonymous callbacks a mutable slot. It belongs to this apply call
        // and is shared by every subscription to the returned observable.
        final ProgressDialog[] dialog = new ProgressDialog[1];
        return upstream.doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) {
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the post runs, not at subscription, so an Activity that
                        // finishes in between gets no dialog.
                        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
                            return;
                        }
                        dialog[0] = new ProgressDialog(mContext);
                        dialog[0].setMessage(mLoadingText);
                        dialog[0].setCancelable(false);
                        dialog[0].show();
                    }
                });
            }
        }).doFinally(new Action() {
            @Override
            public void run() {
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // Null when no dialog was created, for example with a non-Activity
                        // context.
                        if (dialog[0] != null && dialog[0].isShowing()) {
                            try {
                                dialog[0].dismiss();
                            } catch (IllegalArgumentException e) {
                                // the window is gone with its activity
                            }
                        }
                        // Cleared so that a later subscription starts without the old dialog.
                        dialog[0] = null;
                    }
                });
            }
        });
    }
}
