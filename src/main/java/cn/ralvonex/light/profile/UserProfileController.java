/*
 * Starts the asynchronous requests behind a profile screen through RxUtils.rxLoad and turns each
 * answer into one UserProfileCallback call. Each public method reads the login user when called
 * and captures it, so the background request uses that snapshot. Requests are independent, so
 * answers may arrive in any order. Most use IgnoreErrors, so a failed request produces no
 * callback; only loadMood reports a failure, as a null mood. The relation and black-list loads run
 * only on another user's profile with someone logged in.
 */
package cn.ralvonex.light.profile;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityBoList;
import cn.ralvonex.bo.FastRegisterUser;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserBlackRelation;
import cn.ralvonex.bo.UserComposeCount;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.bo.MicrobbsCounts;
import cn.ralvonex.light.network.NewMicrobbsConnector;
import cn.ralvonex.light.network.RalvonexAccountConnector;
import cn.ralvonex.light.util.RxUtils;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.bo.UserRelation;
import cn.ralvonex.twitter.network.RelationConnector;
import cn.ralvonex.user.LoginUserManager;

import java.util.List;

/**
 * Loads what a user profile screen shows (user info, counts, relation and black-list state with
 * the login user, latest mood, fast-register state) and changes the black-list state. Each result
 * goes to the UserProfileCallback on the main thread.
 */
public class UserProfileController {

    /**
     * 论坛吧计数类型: 发帖
     */
    private static final int MICROBBS_COUNT_TYPE_NOTE = 1;

    private final Context mContext;
    private final ConfigurationEx mConfiguration;
    private final User mUser;
    private final UserProfileCallback mCallback;

    /**
     * @param user     the user whose profile is shown
     * @param callback receives the results
     */
    public UserProfileController(Context context, ConfigurationEx configuration, User user, UserProfileCallback callback) {
        mContext = context;
        mConfiguration = configuration;
        mUser = user;
        mCallback = callback;
    }

    private User getLoginUser() {
        return LoginUserManager.getLoginUser(mConfiguration);
    }

    private boolean isOtherUser() {
        User loginUser = getLoginUser();
        // False when nobody is logged in or when the ids match: login id 10 on profile 10 gives
        // false, so loadRelation and loadBlack return without a request.
        return loginUser != null && loginUser.getLoginId() != mUser.getLoginId();
    }

    /**
     * T is the type the listener expects from the answer. The observer rxLoad returns is dropped
     * here, so a started request cannot be disposed through this class.
     */
    private <T> void load(RxUtils.Connector connector, RxUtils.OnFinishListener<T> listener) {
        RxUtils.rxLoad(mContext, connector, listener, true, null);
    }

    /**
     * Runs a request whose answer carries no data; the listener gets the whole answer.
     */
    private void call(final RxUtils.Connector connector, RxUtils.OnFinishListener<ClientRecvObject> listener) {
        // Unlike load, which hands the connector itself to rxLoad, this wraps it in a Task that
        // returns the raw ClientRecvObject, so the listener sees the success flag, error code and
        // message that BlackListener needs.
        RxUtils.rxLoad(mContext, new RxUtils.Task<ClientRecvObject>() {
            @Override
            public ClientRecvObject run() {
                return connector.connect();
            }
        }, listener, true, null);
    }

    /**
     * 加载用户信息, its counts, its post count and its microbbs count.
     */
    public void loadUserInfo() {
        // Captured once so all four requests use the same login user. The four start together,
        // none waits for another, and a failing one just skips its callback.
        final User loginUser = getLoginUser();
        load(new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return RelationConnector.getUserInfo(mContext, loginUser, mUser.getLoginId(), mUser.getUserName());
            }
        }, new IgnoreErrors<RalvonexUserBo>() {
            @Override
            public void onNext(RalvonexUserBo result) {
                mCallback.onUpdateUserInfo(result);
            }
        });
        load(new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return RelationConnector.getUserInfoAllCount(mContext, loginUser, mUser.getLoginId(), mUser.getUserName());
            }
        }, new IgnoreErrors<RalvonexUserBo>() {
            @Override
            public void onNext(RalvonexUserBo result) {
                mCallback.onUpdateMoreUserInfo(result);
            }
        });
        load(new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return ForumConnector.getUserComposeCount(mContext, mUser.getLoginId(), loginUser);
            }
        }, new IgnoreErrors<UserComposeCount>() {
            @Override
            public void onNext(UserComposeCount result) {
                mCallback.onUpdateNoteCount(result);
            }
        });
        load(new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return NewMicrobbsConnector.getUserMicrobbsCount(mContext, MICROBBS_COUNT_TYPE_NOTE, mUser.getLoginId(), loginUser);
            }
        }, new IgnoreErrors<MicrobbsCounts>() {
            @Override
            public void onNext(MicrobbsCounts result) {
                mCallback.onUpdateBuluoCount(result);
            }
        });
    }

    /**
     * 加载与登录用户的关系 (friend, followed). Only for another user's profile.
     */
    public void loadRelation() {
        if (!isOtherUser()) {
            return;
        }
        final User loginUser = getLoginUser();
        load(new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return RelationConnector.getRelationWithSb(mContext, mUser.getLoginId(), loginUser);
            }
        }, new IgnoreErrors<UserRelation>() {
            @Override
            public void onNext(UserRelation relation) {
                mCallback.onUpdateRelation(relation.isFriend(), relation.isFollow());
            }
        });
    }

    /**
     * 加载是否在黑名单. Only for another user's profile.
     */
    public void loadBlack() {
        if (!isOtherUser()) {
            return;
        }
        final User loginUser = getLoginUser();
        load(new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return UserConnector.isUserInBlack(mContext, mUser.getLoginId(), loginUser);
            }
        }, new IgnoreErrors<UserBlackRelation>() {
            @Override
            public void onNext(UserBlackRelation relation) {
                mCallback.onUpdateBlackRelation(relation);
            }
        });
    }

    /**
     * 加入黑名单
     */
    public void addToBlack() {
        // Runs for whichever profile is shown, with no isOtherUser check; BlackListener(true)
        // reports the outcome.
        final User loginUser = getLoginUser();
        call(new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return UserConnector.addUserToBlack(mContext, mUser.getLoginId(), loginUser);
            }
        }, new BlackListener(true));
    }

    /**
     * 移出黑名单
     */
    public void deleteBlack() {
        // Same path as addToBlack, but BlackListener(false) makes a success report
        // onUpdateBlackBtn(false).
        final User loginUser = getLoginUser();
        call(new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return UserConnector.removeUserFromBlack(mContext, mUser.getLoginId(), loginUser);
            }
        }, new BlackListener(false));
    }

    /**
     * Shared by add and delete: mAdd is the state reported after a success, true after addToBlack
     * and false after deleteBlack. A thrown error is ignored through IgnoreErrors.
     */
    private class BlackListener extends IgnoreErrors<ClientRecvObject> {
        private final boolean mAdd;

        BlackListener(boolean add) {
            mAdd = add;
        }

        @Override
        public void onNext(ClientRecvObject result) {
            // An answer that arrived but was refused goes to onErrorMessage with its code and
            // message; only isSuccess leads to a button update.
            if (result.isSuccess()) {
                mCallback.onUpdateBlackBtn(mAdd);
            } else {
                mCallback.onErrorMessage(0, result.getErrorCode(), result.getMessage());
            }
        }
    }

    /**
     * A listener that leaves a failed request without a callback.
     */
    private abstract static class IgnoreErrors<T> implements RxUtils.OnFinishListener<T> {
        /**
         * Returns false and calls nothing on mCallback, so subclasses only need to write onNext.
         */
        @Override
        public boolean onError(Throwable e) {
            return false;
        }
    }

    /**
     * 加载最新心情; null when the user has none.
     */
    public void loadMood() {
        final User loginUser = getLoginUser();
        load(new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return RalvonexAccountConnector.getMoodByUserId(mContext, loginUser, mUser.getLoginId(), 1, 1, null);
            }
        }, new RxUtils.OnFinishListener<EntityBoList>() {
            @Override
            public void onNext(EntityBoList result) {
                List<Entity> list = result.getEntityList();
                TwitterBo mood = null;
                // The first entity counts as the mood only if it is a TwitterBo. A null or empty
                // list, or another entity type, reports null.
                if (list != null && !list.isEmpty() && list.get(0) instanceof TwitterBo) {
                    mood = (TwitterBo) list.get(0);
                }
                mCallback.onLoadMood(mood);
            }

            @Override
            public boolean onError(Throwable e) {
                // A failed request also reports null, so on failure the screen hears back here,
                // unlike with the other loads.
                mCallback.onLoadMood(null);
                return false;
            }
        });
    }

    /**
     * 检查是否快速注册用户 (whose name may still be changed once).
     */
    public void CheckIsFastRegisterUser() {
        load(new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                // Works without the login user: it sends the profile's login id as a string,
                // together with its user name.
                return UserConnector.isFastRegisterUser(mContext, String.valueOf(mUser.getLoginId()), mUser.getUserName());
            }
        }, new IgnoreErrors<FastRegisterUser>() {
            @Override
            public void onNext(FastRegisterUser result) {
                mCallback.onIsFastRegisterUser(result.isFastUserAndNameChangeable());
            }
        });
    }
}
