/*
 * Drives the login form: it reacts to text, focus and click events reported by the view, decides
 * when the clear buttons show, and passes navigation on to the view. Two background jobs run
 * through RxJava: initLoginAccount merges saved users from two DataManager lists into
 * mAccountList, and login sends the typed credentials through DataManager.login. Both do their
 * work on the io scheduler and deliver results on the Android main thread, so calls back into the
 * view happen on the UI thread. The presenter registers itself with its view in the constructor.
 */
package cn.ralvonex.light.mvp.presenter.login;

import android.view.View;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.UserAccount;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.light.mvp.base.contract.login.LoginContract;
import cn.ralvonex.light.mvp.model.DataManager;
import cn.ralvonex.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LoginPresenter implements LoginContract.Presenter {

    private LoginContract.View view;
    private DataManager dataManager;
    /**
     * Cleared in onSubscribe each time initLoginAccount subscribes and filled by onNext on the
     * main thread, so repeated calls rebuild the list rather than append to it.
     */
    private volatile List<Entity> mAccountList = new ArrayList<>();

    public LoginPresenter(LoginContract.View view, DataManager dataManager) {
        this.view = view;
        this.dataManager = dataManager;
        view.setPresenter(this);
    }

       @Override
    public void start() {

    }

    @Override
    public void destory() {

    }

    @Override
    public void onBackClick() {
        view.showLoginGuide();
    }

    @Override
    public void afterPasswordTextChanged(String password) {
        // The clear button shows only while the field has both text and focus; text set
        // programmatically while the field is unfocused leaves the button hidden.
        if(!StringUtils.isEmpty(password) && view.isPasswordTextFocused()){
            view.setPassWordDelBtnVisibility(View.VISIBLE);
        } else {
            view.setPassWordDelBtnVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void afterUserNameTextChanged(String userName) {
        if(!StringUtils.isEmpty(userName) && view.isUserNameTextFocused()){
            view.setUserNameDelBtnVisibility(View.VISIBLE);
        } else {
            view.setUserNameDelBtnVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onUserNameDelBtnClick() {
        // Setting the text fires the view's username text watcher, which reports back through
        // afterUserNameTextChanged.
        view.setUserNameText("");
    }

    @Override
    public void onPasswordDelBtnClick() {
        view.setPasswordText("");
    }

    @Override
    public void onUserNameTextFocusChanged(boolean focus) {
        // Same rule as afterUserNameTextChanged seen from the focus side: gaining focus with text
        // shows the button, and losing focus always hides it.
        if(focus && !StringUtils.isEmpty(view.getUserNameText())){
            view.setUserNameDelBtnVisibility(View.VISIBLE);
        } else {
            view.setUserNameDelBtnVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPasswordTextFocusChanged(boolean focus) {
        if(focus && !StringUtils.isEmpty(view.getPasswordText())){
            view.setPassWordDelBtnVisibility(View.VISIBLE);
        } else {
            view.setPassWordDelBtnVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLoginClick() {
        login();
    }

    @Override
    public void onDrawerLayoutOpen() {
        view.changeThirdLoginModuleState(true);
    }

    @Override
    public void onDrawerLayoutClose() {
        view.changeThirdLoginModuleState(false);
    }

    @Override
    public void onRegistClick() {
        view.showRegister();
    }

    @Override
    public void onThirdTopContainerClick() {
        view.toggleDrawer();
    }

    @Override
    public void initLoginAccount() {
        // Both lists are fetched on the calling thread while the chain is built; only emission,
        // de-duplication and sorting run on the io scheduler. Because concat emits every
        // getUserList entry before any getUserAccountList entry, and distinct keeps the first item
        // per user name, a name found in both lists keeps its getUserList entry.
        Observable.concat(Observable.fromIterable(dataManager.getUserList()), Observable.fromIterable(dataManager.getUserAccountList(false, "")))
                .distinct(new Function<Entity, Object>() {
                    @Override
                    public Object apply(@NonNull Entity entity) throws Exception {
                        if(entity instanceof UserStoreBo){
                            return ((UserStoreBo)entity).getUserName();
                        } else if(entity instanceof UserAccount){
                            return ((UserAccount)entity).getUserName();
                        }
                        return null;
                    }
                })
                .sorted(new Comparator<Entity>() {
                    @Override
                    public int compare(Entity o1, Entity o2) {
                        // sorted collects every item and emits only after the source completes.
                        // Later login times come first because date2.compareTo(date1) reverses
                        // natural order: with time t1 earlier than t2, compare returns a positive
                        // number and o2 is placed first. An entity with no date is pushed toward
                        // the end.
                        Date date1 = getDate(o1);
                        Date date2 = getDate(o2);
                        if(date1 == null){
                            return 1;
                        }
                        if(date2 == null){
                            return -1;
                        }
                        return date2.compareTo(date1);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Entity>() {


                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Runs once when the subscription starts, before any item, so the previous
                        // call's entries are dropped first.
                        mAccountList.clear();
                    }

                    @Override
                    public void onNext(@NonNull Entity entity) {
                        mAccountList.add(entity);
                    }

                    // Errors are ignored; since sorted emits nothing until the source completes,
                    // mAccountList stays empty and the expand button keeps its current visibility.
                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Only hides the expand button; a non-empty result does not make it
                        // visible again here.
                        if(mAccountList.isEmpty()){
                            view.setExpandHistoryUserVisibility(View.INVISIBLE);
                        }
                    }

                });
    }


    /**
     * Reads the last login time from either entity type; any other type yields null, which the
     * comparator sorts last.
     */
    private Date getDate(Entity entity){
        if(entity instanceof UserStoreBo){
            return ((UserStoreBo)entity).getLastLoginTime();
        } else if(entity instanceof UserAccount){
            return ((UserAccount)entity).getLastLoginTime();
        }
        return null;
    }

    @Override
    public void login(){
        // Both fields are read on the calling thread before the chain starts, because the request
        // itself runs on the io scheduler.
        final String username = view.getUserNameText();
        final String password = view.getPasswordText();
        Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ClientRecvObject> e) throws Exception {
                ClientRecvObject result = dataManager.login(username, password);
                // A null reply emits nothing and just completes; no completion action is given, so
                // nothing runs and the form stays as it is.
                if(result != null){
                    e.onNext(result);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ClientRecvObject>() {
                    @Override
                    public void accept(@NonNull ClientRecvObject clientRecvObject) throws Exception {
                        if(clientRecvObject != null){
                            // Only a successful reply navigates to the main screen; an
                            // unsuccessful one is ignored here. Any exception thrown by
                            // dataManager.login goes to the second consumer instead.
                            if(clientRecvObject.isSuccess()){
                                view.showMain();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // A failed request leaves the form as it is.
                    }
                });
    }
}
