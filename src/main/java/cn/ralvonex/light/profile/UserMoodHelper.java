/*
 * Loads a user's mood posts and the login user's praise records over the network, and sends praise
 * or cancel-praise requests, handing each result back through listener interfaces. Every request
 * runs in an RxJava Observable whose subscription is collected in one CompositeDisposable, so
 * onDestory cancels everything still pending. The praise records fetched by loadBiaohong are kept
 * in praisedList, and loadMoodList later uses them to flag posts already praised. That marking
 * only takes effect when the records have arrived before the mood page does. A static table, built
 * once from resources, maps mood texts to icon resource ids for the static lookup methods.
 */
package cn.ralvonex.light.profile;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;

import cn.ralvonex.QingApplication;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.HongDingBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.network.RalvonexAccountConnector;
import cn.ralvonex.light.video.transformer.LoadingTransformer;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.bo.TwitterEntityBoList;
import cn.ralvonex.twitter.network.TwitterConnector;
import cn.ralvonex.user.LoginUserManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserMoodHelper {

    /**
     * Filled once by the static initializer, mapping mood text to icon resource id; as a
     * LinkedHashMap it iterates in the order of the user_mood array.
     */
    public static Map<String, Integer> moodMap;
    private CompositeDisposable disposeables;
    private OnLoadBiaohongListener onLoadBiaohongListener;
    private ConfigurationEx configuration;
    private User loginUser;
    private User user;
    private Context context;
    /**
     * Last parsed result of loadBiaohong; it stays null until that request succeeds with data, and
     * loadMoodList skips praise marking while it is null.
     */
    private List<HongDingBo> praisedList;
    private OnLoadMoodListListener onLoadMoodListListener;
    private OnMoodPraiseListener onMoodPraiseListener;

    /**
     * The login user is read once here and used by loadMoodList and both praise calls, while
     * loadBiaohong looks the login user up again on each call.
     */
    public UserMoodHelper(User user, Context context) {
        configuration = ApplicationController.getConfiguration(context);
        loginUser = LoginUserManager.getLoginUser(configuration);
        this.user = user;
        this.context = context;
        disposeables = new CompositeDisposable();
    }

    /**
     * Looks up the icon id for an exact mood text, so the key must be one of the user_mood
     * entries.
     */
    public static int getIcon(String key) {
        return moodMap.get(key);
    }

    /**
     * Returns the first mood of the user_mood array, because the loop returns on its first key; it
     * returns null only when that array is empty.
     */
    public static String getInitMood() {
        for (String key : moodMap.keySet()) {
            return key;
        }
        return null;
    }

    /**
     * Splits a mood string that begins with a known mood text into a two-element list holding the
     * icon id and the remaining text. Keys are tried in array order and the first prefix match
     * wins; for a key "K" and input "Ktoday" the result is [icon of K, "today"]. Returns null for
     * empty input or when no key is a prefix.
     */
    public static List<Object> getMoodIcon(String mood) {
        if (TextUtils.isEmpty(mood)) {
            return null;
        }
        for (String key : moodMap.keySet()) {
            if (mood.startsWith(key)) {
                List<Object> list = new ArrayList<>();
                list.add(moodMap.get(key));
                list.add(mood.substring(key.length()));
                return list;
            }
        }
        return null;
    }

    /**
     * Fetches the login user's praise records on the io scheduler behind a loading indicator. It
     * stores them in praisedList and passes them to onLoadBiaohongListener on the main thread.
     * Unsuccessful or data-less replies are dropped, and errors are only printed.
     */
    public void loadBiaohong() {
        disposeables.add(Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {

            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<ClientRecvObject> emitter) throws Exception {
                ClientRecvObject biaohong = TwitterConnector.getBiaohongList(context, LoginUserManager.getLoginUser(configuration));
                emitter.onNext(biaohong);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingTransformer.applyLoading(context, context.getResources().getString(R.string.loading)))
                .subscribe(new Consumer<ClientRecvObject>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull ClientRecvObject clientRecvObject) throws Exception {
                        if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                            return;
                        }
                        Object clientData = clientRecvObject.getClientData();
                        if (clientData != null) {
                            // The reply data is parsed from its string form by
                            // HongDingBo.parseHongDingBoList.
                            String data = clientData.toString();
                            praisedList = HongDingBo.parseHongDingBoList(data);
                            if (onLoadBiaohongListener != null) {
                                onLoadBiaohongListener.onBiaohong(praisedList);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * Requests one page of 20 moods for user on the io scheduler and delivers it on the main
     * thread. isLoading adds the loading indicator; the activity asks for it on the first load but
     * not on pull-to-refresh.
     */
    public void loadMoodList(final int pageNo, boolean isLoading) {
        Observable<ClientRecvObject> observable = Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<ClientRecvObject> emitter) throws Exception {
                // The page size 20 is also the threshold UserMoodListActivity uses to decide that
                // no further page exists.
                ClientRecvObject moodResult = RalvonexAccountConnector.getMoodByUserId(context, loginUser, user.getLoginId(), pageNo, 20, "");
                emitter.onNext(moodResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        if (isLoading) {
            observable = observable.compose(LoadingTransformer.applyLoading(context, context.getResources().getString
                    (R.string.loading)));
        }
        disposeables.add(observable.subscribe(new Consumer<ClientRecvObject>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull ClientRecvObject clientRecvObject) throws Exception {
                // Without a listener the reply is dropped entirely, including the praise marking
                // below.
                if (clientRecvObject == null || !clientRecvObject.isSuccess() || onLoadMoodListListener == null) {
                    return;
                }
                TwitterEntityBoList list = (TwitterEntityBoList) clientRecvObject.getClientData();
                if (list != null) {
                    List<Entity> entityList = list.getEntityList();
                    // Flags each post whose id matches a praised record; for example, a record
                    // whose id string is "42" marks the post with id 42. Every entity is cast to
                    // TwitterBo here.
                    if (praisedList != null) {
                        for (Entity entity : entityList) {
                            TwitterBo twitterBo = (TwitterBo) entity;
                            for (HongDingBo hongDingBo : praisedList) {
                                int id = 0;
                                try {
                                    // A non-numeric id falls back to 0 after its stack trace is
                                    // printed.
                                    id = Integer.valueOf(hongDingBo.getBeiDingWeiboId());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                if (twitterBo.getId() == id) {
                                    twitterBo.setPraisedByUser(true);
                                    // One match is enough to flag the post, so the inner loop
                                    // stops.
                                    break;
                                }
                            }
                        }
                    }
                    // pageNo is handed back so the listener can tell a first page from a later
                    // one.
                    onLoadMoodListListener.onBindData(entityList, pageNo);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                // Failures reach onError so the caller can end its refresh state.
                if (onLoadMoodListListener != null) {
                    onLoadMoodListListener.onError();
                }
            }
        }));
    }

    /**
     * Sends a praise for mood behind a loading indicator. On a successful reply, the same
     * TwitterBo instance goes to onAddPraiseSuccess so the listener can update it in place. An
     * unsuccessful reply passes its error code and message to onPraiseFailure. Null replies and
     * thrown errors reach no listener.
     */
    public void moodAddPraise(final TwitterBo mood) {
        disposeables.add((Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {

            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<ClientRecvObject> emitter) throws Exception {
                emitter.onNext(TwitterConnector.addPraise(context, mood.getId(), mood.getUserId(), loginUser));
                emitter.onComplete();
            }
        })).compose(LoadingTransformer.applyLoading(context, context.getResources().getString(R.string.loading)))
                .subscribe(new Consumer<ClientRecvObject>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull ClientRecvObject clientRecvObject) throws Exception {
                        if (clientRecvObject != null) {
                            if (clientRecvObject.isSuccess()) {
                                if (onMoodPraiseListener != null) {
                                    onMoodPraiseListener.onAddPraiseSuccess(mood);
                                }
                            } else {
                                if (onMoodPraiseListener != null) {
                                    onMoodPraiseListener.onPraiseFailure(clientRecvObject.getErrorCode(), clientRecvObject.getMessage());
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * Mirrors moodAddPraise using canclePraise, and reports through onCancelPraiseSuccess or the
     * shared onPraiseFailure.
     */
    public void moodCancelPraise(final TwitterBo mood) {
        disposeables.add((Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {

            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<ClientRecvObject> emitter) throws Exception {
                emitter.onNext(TwitterConnector.canclePraise(context, mood.getId(), mood.getUserId(), loginUser));
                emitter.onComplete();
            }
        })).compose(LoadingTransformer.applyLoading(context, context.getResources().getString(R.string.loading)))
                .subscribe(new Consumer<ClientRecvObject>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull ClientRecvObject clientRecvObject) throws Exception {
                        if (clientRecvObject != null) {
                            if (clientRecvObject.isSuccess()) {
                                if (onMoodPraiseListener != null) {
                                    onMoodPraiseListener.onCancelPraiseSuccess(mood);
                                }
                            } else {
                                if (onMoodPraiseListener != null) {
                                    onMoodPraiseListener.onPraiseFailure(clientRecvObject.getErrorCode(), clientRecvObject.getMessage());
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * Disposes every subscription added so far so that no callback reaches a finished screen, and
     * the guard makes repeated calls harmless. A disposed CompositeDisposable disposes anything
     * added later straight away, so new requests on this helper have no effect after this call.
     */
    public void onDestory() {
        if (disposeables == null || disposeables.isDisposed()) {
            return;
        }
        disposeables.dispose();
    }

    public void setOnLoadBiaohongListener(OnLoadBiaohongListener onLoadBiaohongListener) {
        this.onLoadBiaohongListener = onLoadBiaohongListener;
    }

    public void setOnLoadMoodListListener(OnLoadMoodListListener onLoadMoodListListener) {
        this.onLoadMoodListListener = onLoadMoodListListener;
    }

    public void setOnMoodPraiseListener(OnMoodPraiseListener onMoodPraiseListener) {
        this.onMoodPraiseListener = onMoodPraiseListener;
    }

    public interface OnLoadMoodListListener {
        void onBindData(List<Entity> entitys, int requestPageNo);

        void onError();

    }

    public interface OnMoodPraiseListener {

        void onAddPraiseSuccess(TwitterBo twitterBo);

        void onPraiseFailure(int code, String msg);

        void onCancelPraiseSuccess(TwitterBo twitterBo);
    }

    public interface OnLoadBiaohongListener {
        void onBiaohong(List<HongDingBo> hongList);
    }

    static {
        // Pairs the user_mood strings with the user_mood_icon entries by index. The icon array
        // must be at least as long as the text array, and an entry without a resource id maps to
        // 0.
        Resources resources = QingApplication.getsContext().getResources();
        String[] moodText = resources.getStringArray(R.array.user_mood);
        TypedArray typedArray = QingApplication.getsContext().getResources().obtainTypedArray(R.array.user_mood_icon);
        int length = typedArray.length();
        int[] resIds = new int[length];
        for (int i = 0; i < length; i++) {
            resIds[i] = typedArray.getResourceId(i, 0);
        }
        // The TypedArray is recycled only after every id has been copied into resIds.
        typedArray.recycle();
        moodMap = new LinkedHashMap<>();
        for (int i = 0; i < moodText.length; i++) {
            String mood = moodText[i];
            moodMap.put(mood, resIds[i]);
        }

    }
}
