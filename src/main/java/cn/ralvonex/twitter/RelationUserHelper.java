/*
 * Keeps a single in-memory cache of one user's follow relation, backed by a local database and
 * refreshed from the network. The cache is an AtomicReference holding a user and a RelationBo, and
 * lookups count it as a hit only when the cached user's login id matches the one asked for. Follow
 * and unfollow edits change the cached follow list in place. The load and refresh methods fetch
 * through RelationConnector and write a successful result first to RelationUserDBDataManager, then
 * to the cache, some of them on new background threads. The synchronized static methods lock the
 * class, while the thread bodies and getAndSetUserRelationReference lock the userRelation object
 * itself.
 */
package cn.ralvonex.twitter;

import android.content.Context;
import android.os.Looper;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.SimpleUser;
import cn.ralvonex.bo.User;
import cn.ralvonex.twitter.bo.RelationBo;
import cn.ralvonex.twitter.data.RelationUserDBDataManager;
import cn.ralvonex.twitter.network.RelationConnector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 用户关注关系帮助类.
 *
 */
public class RelationUserHelper {

    /**
     * Holds at most one user's relation at a time; a lookup for another login id misses, and a
     * successful load for it replaces the entry.
     */
    private static final AtomicReference<MyRelation> userRelation = new AtomicReference<MyRelation>(null);
    /**
     * Only reset, by clear.
     */
    private static final AtomicReference<List<SimpleUser>> relationUserList = new AtomicReference<List<SimpleUser>>(null);

    private static class MyRelation {
        private User user;
        private RelationBo RelationBo;

        public RelationBo getRelationBo() {
            return RelationBo;
        }

        public User getUser() {
            return user;
        }

        public void setRelationBo(RelationBo RelationBo) {
            this.RelationBo = RelationBo;
        }

        public void setUser(User user) {
            this.user = user;
        }
    }

    /**
     * Adds the id as a string, so 42 becomes "42", to the cached follow list, creating the holder
     * and RelationBo if they are absent. The existing list is changed in place, and the given user
     * becomes the owner of whatever relation was cached.
     */
    public static synchronized void addToFollowList(Context context, User user, int otherLoginId) {
        AtomicReference<MyRelation> obj = userRelation;
        MyRelation value = obj.get();
        if (null == value) {
            value = new MyRelation();
        }
        String userId = String.valueOf(otherLoginId);
        RelationBo relationBo = value.getRelationBo();
        if (null == relationBo) {
            relationBo = new RelationBo();
        }
        relationBo.getFollowList().add(userId);
        value.setUser(user);
        value.setRelationBo(relationBo);
        obj.set(value);
    }

    /**
     * Appends all the given ids, in order, to the cached follow list under the same creation and
     * ownership rules as addToFollowList; a null followList makes addAll throw
     * NullPointerException.
     */
    public static synchronized void addUserFollowReference(Context context, User user,
                                                           ArrayList<String> followList) {
        AtomicReference<MyRelation> obj = userRelation;
        MyRelation value = obj.get();
        if (null == value) {
            value = new MyRelation();
        }
        RelationBo relationBo = value.getRelationBo();
        if (null == relationBo) {
            relationBo = new RelationBo();
        }
        relationBo.getFollowList().addAll(followList);
        value.setUser(user);
        value.setRelationBo(relationBo);
        obj.set(value);
    }

    /**
     * Not synchronized; clearing both references makes the next lookup for any user miss.
     */
    public static void clear() {
        relationUserList.set(null);
        userRelation.set(null);
    }

    /**
     * Removes the first entry equal to the id string, so 42 removes "42". With no cached relation
     * or an empty list nothing is removed, yet the holder is still stored with the given user and
     * a possibly null relation.
     */
    public static synchronized void deleteFromFollowList(Context context, User user, int otherLoginId) {
        AtomicReference<MyRelation> obj = userRelation;
        MyRelation value = obj.get();
        if (null == value) {
            value = new MyRelation();
        }
        RelationBo RelationBo = value.getRelationBo();
        if (null != RelationBo && null != RelationBo.getFollowList() && RelationBo.getFollowList().size() > 0) {

            List<String> followList = RelationBo.getFollowList();
            String followIndex = String.valueOf(otherLoginId);
            followList.remove(followIndex);
        }
        value.setUser(user);
        value.setRelationBo(RelationBo);
        obj.set(value);
    }

    /**
     * Returns the cached relation for a matching user and starts a background refresh. On a miss
     * it loads, with the network request made outside the lock. The main thread reads only the
     * database; other threads ask the network first and fall back to the database. Returns null
     * when nothing is found.
     */
    public static RelationBo getAndSetUserRelationReference(final Context context, final User user) {
        if (null == user) {
            return null;
        }

        AtomicReference<MyRelation> obj = userRelation;
        MyRelation value = obj.get();
        // Hit path: returns the cached relation at once and refreshes it in the background through
        // updateRelationDB.
        if (null != value && null != value.getUser() && value.getUser().getLoginId() == user.getLoginId()) {

            updateRelationDB(context, user);
            return value.getRelationBo();
        }
        ClientRecvObject clientRecvObject = null;
        // The network call is made before the lock is taken, so a slow request does not block
        // other callers; the main thread never makes it.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            clientRecvObject = RelationConnector.getRelationList(context, user);
        }
        synchronized (obj) {
            // Checked again under the lock because another thread may have filled the cache while
            // the request ran.
            value = obj.get();
            if (null != value && null != value.getUser() && value.getUser().getLoginId() == user.getLoginId()) {
                return value.getRelationBo();
            }

            if (Looper.getMainLooper() == Looper.myLooper()) {
                RelationBo RelationBo = RelationUserDBDataManager.getFollows(context, user.getLoginId());
                if (null != RelationBo) {
                    if (null == value) {
                        value = new MyRelation();
                    }
                    value.setUser(user);
                    value.setRelationBo(RelationBo);
                    obj.set(value);
                    return RelationBo;
                } else { // 没有的话就上网获取
                    // On a main-thread database miss, a background fetch starts and the method
                    // falls through to return null.
                    updateRelationDB(context, user);
                }
            } else { // 如果是在子线程中，有网络较快的情况
                if ((null != clientRecvObject) && clientRecvObject.isSuccess()) {

                    RelationBo RelationBo = (RelationBo) clientRecvObject.getClientData();
                    // A successful fetch is written to the database before the cache, so a later
                    // main-thread call can find it there.
                    RelationUserDBDataManager.insertFollows(context, user.getLoginId(), RelationBo);
                    if (null == value) {
                        value = new MyRelation();
                    }
                    value.setUser(user);
                    value.setRelationBo(RelationBo);
                    obj.set(value);
                    return RelationBo;
                } else { // 异常或者失败了，就先尝试从本地获取
                    RelationBo RelationBo = RelationUserDBDataManager.getFollows(context, user.getLoginId());
                    if (null != RelationBo) {
                        if (null == value) {
                            value = new MyRelation();
                        }
                        value.setUser(user);
                        value.setRelationBo(RelationBo);
                        obj.set(value);
                        return RelationBo;
                    }
                }
            }
        }



        return null;
    }

    /**
     * Read-only lookup: returns the cached relation for a matching login id, or null, without
     * touching the database or the network.
     */
    public static synchronized RelationBo getUserRelationReference(User user) {
        if (null == user) {
            return null;
        }

        MyRelation value = userRelation.get();
        if (null != value && null != value.getUser() && value.getUser().getLoginId() == user.getLoginId()) {
            return value.getRelationBo();
        }
        return null;
    }

    /**
     * Returns a cached match at once. Otherwise it returns null and fetches on a new thread, which
     * stores a successful result in the database and the cache; a failed fetch leaves both
     * unchanged.
     */
    public static RelationBo initUserRelationReference(final Context context, final User user) {
        if (null == user) {
            return null;
        }
        AtomicReference<MyRelation> obj = userRelation;
        MyRelation value = obj.get();
        if (null != value && null != value.getUser() && value.getUser().getLoginId() == user.getLoginId()) {
            return value.getRelationBo();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Reads the cache again, since another caller may have filled it after the outer
                // check.
                MyRelation value = obj.get();
                if (null != value && null != value.getUser() && value.getUser().getLoginId() == user.getLoginId()) {
                    return;
                }

                ClientRecvObject clientRecvObject = RelationConnector.getRelationList(context, user);
                if ((null != clientRecvObject) && clientRecvObject.isSuccess()) {

                    RelationBo RelationBo = (RelationBo) clientRecvObject.getClientData();
                    RelationUserDBDataManager.insertFollows(context, user.getLoginId(), RelationBo);
                    // 内存
                    if (null == value) {
                        value = new MyRelation();
                    }
                    value.setUser(user);
                    value.setRelationBo(RelationBo);
                    synchronized (userRelation) {
                        obj.set(value);
                    }
                }
            }
        }).start();
        return null;
    }

    /**
     * Starts a full refresh on a new thread and returns the cache as it stands at that moment, so
     * the result may be the old relation or null.
     */
    public static RelationBo refreshUserRelationReference(final Context context, final User user) {
        if (null == user) {
            return null;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                updateUserRelationReference(context, user);
            }
        }).start();

        MyRelation value = userRelation.get();
        if (null != value && null != value.getUser() && value.getUser().getLoginId() == user.getLoginId()) {
            return value.getRelationBo();
        }
        return null;
    }

    /**
     * Overwrites the cached pair, even with a null relation; a null user is ignored.
     */
    public static synchronized void setUserRelationReference(User user, RelationBo RelationBo) {
        if (null == user) {
            return;
        }
        AtomicReference<MyRelation> obj = userRelation;
        MyRelation value = obj.get();
        if (null == value) {
            value = new MyRelation();
        }
        value.setUser(user);
        value.setRelationBo(RelationBo);
        obj.set(value);
    }

    /**
     * Makes the network request outside the class lock and applies its result under the lock.
     * On failure it falls back to the cached relation of the same user.
     */
    public static RelationBo updateAndGetUserRelationReference(Context context, User user) {

        if (null == user) {
            return null;
        }
        return updateAndGetUserRelationReference(context, user, RelationConnector.getRelationList(context, user));
    }

    /**
     * Example: a failed request for login id 7 while the cache holds id 7 returns the cached
     * relation; if the cache holds id 8, it returns null and leaves the cache alone.
     */
    private static synchronized RelationBo updateAndGetUserRelationReference(Context context, User user,
                                                                             ClientRecvObject clientRecvObject) {
        if ((null != clientRecvObject) && clientRecvObject.isSuccess()) {

            RelationBo RelationBo = (RelationBo) clientRecvObject.getClientData();
            RelationUserDBDataManager.insertFollows(context, user.getLoginId(), RelationBo);
            AtomicReference<MyRelation> obj = userRelation;
            MyRelation value = obj.get();
            if (null == value) {
                value = new MyRelation();
            }
            value.setUser(user);
            value.setRelationBo(RelationBo);
            obj.set(value);
            return RelationBo;
        } else {
            MyRelation value = userRelation.get();
            if (null != value && null != value.getUser() && value.getUser().getLoginId() == user.getLoginId()) {
                return value.getRelationBo();
            } else {
                return null;
            }
        }
    }

    /**
     * Fire-and-forget fetch: the holder read before the request is changed in place on success and
     * set back, and a failed fetch is dropped without notice.
     */
    private static void updateRelationDB(final Context context, final User user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyRelation value = userRelation.get();
                ClientRecvObject clientRecvObject = RelationConnector.getRelationList(context, user);
                if ((null != clientRecvObject) && clientRecvObject.isSuccess()) {

                    RelationBo RelationBo = (RelationBo) clientRecvObject.getClientData();
                    RelationUserDBDataManager.insertFollows(context, user.getLoginId(), RelationBo);
                    // 内存
                    if (null == value) {
                        value = new MyRelation();
                    }
                    value.setUser(user);
                    value.setRelationBo(RelationBo);
                    synchronized (userRelation) {
                        userRelation.set(value);
                    }
                }
            }
        }).start();
    }

    /**
     * Same fetch and store as updateAndGetUserRelationReference, but a failed request returns null
     * instead of the cached relation and leaves the cache unchanged.
     */
    public static RelationBo updateUserRelationReference(Context context, User user) {
        if (null == user) {
            return null;
        }
        return updateUserRelationReference(context, user, RelationConnector.getRelationList(context, user));
    }

    private static synchronized RelationBo updateUserRelationReference(Context context, User user,
                                                                       ClientRecvObject clientRecvObject) {
        if ((null != clientRecvObject) && clientRecvObject.isSuccess()) {

            RelationBo RelationBo = (RelationBo) clientRecvObject.getClientData();
            RelationUserDBDataManager.insertFollows(context, user.getLoginId(), RelationBo);
            AtomicReference<MyRelation> obj = userRelation;
            MyRelation value = obj.get();
            if (null == value) {
                value = new MyRelation();
            }
            value.setUser(user);
            value.setRelationBo(RelationBo);
            obj.set(value);
            return RelationBo;
        } else {
            return null;
        }
    }
}
