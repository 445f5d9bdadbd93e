/*
 * Loads the liked-reply list of a feed comment off the main thread and binds it to the view holder
 * that asked for it, but only if that holder still shows the same comment. A synchronized map
 * keyed by ViewHolderAware.getId() records which feed key each holder last requested. loadReply
 * writes that entry and then runs a LoadAndDisplayRelpyTask. The task compares the entry with its
 * own key before the request and again when the result arrives, and it drops results for holders
 * that were rebound. The single INSTANCE shares this map, the adapter set through setAdapter and
 * the latest subscription across all callers.
 */
package cn.ralvonex.light.vision.replymanager;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.video.transformer.SchedulersCompat;
import cn.ralvonex.light.vision.adapter.bo.FeedComment;
import cn.ralvonex.light.vision.adapter.viewbinder.FeedCommentViewBinder;
import cn.ralvonex.network.ForumConnector;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum VisionFeedReplyManager {

    INSTANCE;

    /**
     * Maps a holder id to the feed key it last requested; it is wrapped as synchronized so that
     * puts and lookups from different threads do not corrupt it.
     */
    private final Map<Integer, String> cacheKeysForViewHolderAwares = Collections.synchronizedMap(new HashMap<Integer, String>());
    /**
     * Feed keys with a request in flight; a task removes its key in doFinally once its request
     * ends.
     */
    private List<String> mFeedIdsInLoading = new ArrayList();
    private RecyclerView.Adapter mAdapter;
    private Disposable mDisposable;

    /**
     * Returns true when the key is already listed; otherwise it adds the key and returns false, so
     * the check and the registration happen in one call.
     */
    private boolean checkExist(String categoryId, int noteId) {
        String feedId = getFeedKey(categoryId, noteId);

        if (mFeedIdsInLoading.contains(feedId)) {
            return true;
        }
        mFeedIdsInLoading.add(feedId);
        return false;
    }

    /**
     * Removing the entry makes the lookup return null, so isViewReused reports true for any task
     * still running for this holder and its result is never bound.
     */
    public void cancelDisplayTaskFor(ViewHolderAware ImView) {
        cacheKeysForViewHolderAwares.remove(ImView.getId());
    }

    /**
     * Example: category "12" with note 7 gives "12-7"; the same key is stored in the map and held
     * by the task for comparison.
     */
    public String getFeedKey(String categoryId, int noteId) {
        return categoryId + '-' + noteId;
    }

    public String getLoadingUriForView(ViewHolderAware otherAware) {
        return cacheKeysForViewHolderAwares.get(otherAware.getId());
    }

    public void loadReply(final Context context, ViewHolderAware otherAware, FeedComment feedWrapper) {
        // The entry must be written before the task runs, because run checks it immediately and
        // would otherwise treat the holder as reused and return.
        prepareDisplayTaskFor(otherAware, getFeedKey(feedWrapper.getCategoryId(), feedWrapper.getNoteId()));
        LoadAndDisplayRelpyTask loadAndDisplayReplyTask =
                new LoadAndDisplayRelpyTask(otherAware, feedWrapper);
        loadAndDisplayReplyTask.run(context);
    }

    public void prepareDisplayTaskFor(ViewHolderAware otherAware, String replyKey) {
        cacheKeysForViewHolderAwares.put(otherAware.getId(), replyKey);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.mAdapter = adapter;
    }


    /**
     * task for loading reply data
     */
    class LoadAndDisplayRelpyTask {

        ViewHolderAware mViewHolderAware;
        private FeedComment mFeedComment;
        /**
         * The key this task loads; it is compared with the holder's current map entry to tell
         * whether the holder now shows another comment.
         */
        String mViewKey;

        public LoadAndDisplayRelpyTask(ViewHolderAware otherAware, FeedComment feedWrapper) {
            this.mFeedComment = feedWrapper;
            this.mViewHolderAware = otherAware;
            this.mViewKey = getFeedKey(feedWrapper.getCategoryId(), feedWrapper.getNoteId());
        }

        private boolean isViewCollected() {
            if (mViewHolderAware.isCollected()) {
                return true;
            }
            return false;
        }

        /**
         * Reports reuse whenever the holder's current entry differs from this task's key,
         * including a null entry after cancelDisplayTaskFor.
         */
        private boolean isViewReused() {
            String currentUrl = getLoadingUriForView(mViewHolderAware);
            String currentViewKey = mViewKey;

            if (!currentViewKey.equals(currentUrl)) {
                return true;
            }

            return false;
        }


        public void run(final Context context) {

            // These checks come before any network work, so nothing is requested for a holder that
            // is gone or already points at another feed.
            if (isViewCollected()) {
                return;
            }

            if (isViewReused()) {
                return;
            }

            DisposableObserver<List<Entity>> observer = new DisposableObserver<List<Entity>>() {
                @Override
                public void onError(@NonNull Throwable e) {
                    // Errors are only printed; the comment stays unloaded and the holder is left
                    // unchanged.
                    e.printStackTrace();
                }

                @Override
                public void onNext(@NonNull List<Entity> entities) {
                    // The model is updated before the view checks, so the fetched replies are kept
                    // on the FeedComment even when the holder has moved on.
                    mFeedComment.setCommets(entities);
                    mFeedComment.setLoaded(true);
                    if (isViewCollected()) {
                        return;
                    }

                    if (isViewReused()) {
                        return;
                    }

                    // Only comment-binder holders can show replies; for other holder types the
                    // data lands on the model alone.
                    if (mViewHolderAware.getWrappedView() instanceof FeedCommentViewBinder.ViewHolder) {
                        FeedCommentViewBinder.ViewHolder holder = (FeedCommentViewBinder.ViewHolder) mViewHolderAware.getWrappedView();
                        holder.setReplys(entities);
                        if (mAdapter != null) {
                            // The row is refreshed at the holder's current adapter position; if no
                            // adapter was set, only the holder's replies change.
                            mAdapter.notifyItemChanged(holder.getAdapterPosition());
                        }
                    }
                }

                @Override
                public void onComplete() {
                }
            };

            // The request runs inside subscribe. A null or unsuccessful response becomes a
            // NetworkErrorException that carries the server message, or "unknown" when there is no
            // response at all.
            Observable.create(new ObservableOnSubscribe<List<Entity>>() {
                        @Override
                        public void subscribe(@NonNull ObservableEmitter<List<Entity>> emitter) throws Exception {
                            // load the liked replies of this feed
                            ClientRecvObject clientRecvObject = ForumConnector.getLikeReplyList(context, mFeedComment.getCategoryId(), mFeedComment.getNoteId());
                            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                                emitter.onNext((List<Entity>) clientRecvObject.getClientData());
                                emitter.onComplete();
                            } else {
                                String msg = clientRecvObject == null ? "unknown" : clientRecvObject.getMessage();
                                emitter.onError(new NetworkErrorException(msg));
                            }
                        }
                    }

            ).compose(SchedulersCompat.<List<Entity>>applyIoSchedulers()).doFinally(new Action() {
                @Override
                public void run() throws Exception {
                    // doFinally runs after completion, error or disposal, so the key leaves the
                    // loading list however the request ends.
                    mFeedIdsInLoading.remove(mViewKey);
                }
            }).subscribeWith(observer);
            // Only the latest task's observer is kept; each new load replaces the reference to the
            // previous one.
            mDisposable = observer;


        }

    }

}
