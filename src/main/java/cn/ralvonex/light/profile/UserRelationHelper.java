/*
 * Loads one user's info, as seen by the login user, through RxUtils.rxLoad before a profile opens.
 * The login user is read inside connect, so it is the one current when the request runs, not when
 * rxReleation is called. The caller can dispose the returned DisposableObserver to stop delivery
 * to the listener.
 */
package cn.ralvonex.light.profile;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.light.util.RxUtils;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.twitter.network.RelationConnector;

import io.reactivex.observers.DisposableObserver;

/**
 * Loads a user's info and relation to the login user before a profile screen opens; the listener
 * gets the loaded user on the main thread.
 */
public class UserRelationHelper {

    /**
     * Adds no methods; it is a named form of RxUtils.OnFinishListener for callers of rxReleation.
     */
    public interface OnRelationListener<T> extends RxUtils.OnFinishListener<T> {
    }

    public static DisposableObserver rxReleation(final Context context, OnRelationListener<RalvonexUserBo> listener,
                                                 final int userId) {
        return RxUtils.rxLoad(context, new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return RelationConnector.getUserInfo(context, WidgetUtils.getLoginUser(context), userId);
            }
        }, listener, true, null);
    }
}
