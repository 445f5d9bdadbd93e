package cn.ralvonex.data;

import android.content.Context;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.HistoryBo;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.util.EntityUtils;

/**
 * 浏览历史操作类
 */
public class HistoryUtils {

    /**
     * 添加博客历史
     *
     * @param context     上下文
     * @param forumNote   帖子对象
     * @param loginStatus 登录用户
     */
    public static void addBlogToHistory(final Context context, final ForumNote forumNote, final int loginStatus) {
        addNoteToHistory(context, forumNote, true, loginStatus, true, false);
    }

    /**
     * 添加部落历史
     *
     * @param context     上下文
     * @param forumNote   帖子对象
     * @param loginStatus 登录用户
     */
    public static void addBuluoToHistory(final Context context, final ForumNote forumNote, final int loginStatus) {
        addNoteToHistory(context, forumNote, true, loginStatus, false, true);
    }

    /**
     * 添加历史实体
     *
     * @param context 上下文
     * @param entity  实体
     */
    public static void addEntityToHistory(final Context context, final Entity entity) {
        // Defaults to login status 0 and notifies listeners after the insert.
        addEntityToHistory(context, entity, 0);
    }

    /**
     * 添加版块历史
     *
     * @param context     上下文
     * @param forumModule 版块实体
     */
    public static void addModuleToHistory(final Context context, final ForumModule forumModule) {
        // Login status and type both default to 0.
        addModuleToHistory(context, forumModule, 0, 0);
    }

    /**
     * 添加历史实体
     *
     * @param context   上下文
     * @param forumNote 帖子对象
     */
    public static void addNoteToHistory(final Context context, final ForumNote forumNote) {
        // Uses login status 0, notifies listeners and stores the note as a plain forum post.
        addNoteToHistory(context, forumNote, 0);
    }

    /**
     * 添加历史实体
     *
     * @param context     上下文
     * @param entity      实体
     * @param loginStatus 登录用户
     */
    public static void addEntityToHistory(final Context context, final Entity entity, final int loginStatus) {
        addEntityToHistory(context, entity, true, loginStatus);
    }

    /**
     * 添加版块历史
     *
     * @param context     上下文
     * @param forumModule 版块
     * @param loginStatus 登录用户
     * @param type        类型
     */
    public static void addModuleToHistory(final Context context, final ForumModule forumModule, final int loginStatus,
                                          final int type) {
        // The update runs on a new thread, so this returns before the row is written. Unlike the
        // note and entity paths, it never fires a data-changed notification.
        new Thread(new Runnable() {

            @Override
            public void run() {
                ModuleHistoryDBDataManager.update(context, forumModule, loginStatus, type);
            }
        }).start();
    }

    /**
     * 添加历史实体
     *
     * @param context     上下文
     * @param forumNote   帖子对象
     * @param loginStatus 登录用户
     */
    public static void addNoteToHistory(final Context context, final ForumNote forumNote, final int loginStatus) {
        addNoteToHistory(context, forumNote, true, loginStatus, false, false);
    }

    /**
     * 添加历史实体
     *
     * @param context     上下文
     * @param entity      实体
     * @param notify      加载完成后是否通知界面刷新
     * @param loginStatus 登录用户
     */
    public static void addEntityToHistory(final Context context, final Entity entity, final boolean notify,
                                          final int loginStatus) {
        // Conversion and insert both run on a new thread, so the caller returns before the history
        // row exists.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // An entity that cannot be turned into a history record yields null. Then nothing
                // is stored and no listener is notified.
                HistoryBo historyBo = EntityUtils.getHistoryBoFromEntity(entity);
                if (historyBo == null) {
                    return;
                }
                HistoryDBDataManager.insert(context, historyBo, loginStatus);
                // Notify only after the insert, so listeners that re-read the history see the new
                // row.
                if (notify) {
                    EventHandlerManager.getInstance().notifyDataChanged(0);
                }
            }
        }).start();
    }

    /**
     * 添加历史实体
     *
     * @param context     上下文
     * @param forumNote   帖子对象
     * @param isUpdate    添加完成后是否通知界面刷新
     * @param loginStatus 登录用户
     * @param isBlog      是否为博客
     * @param isBuluo     是否为部落
     */
    public static void addNoteToHistory(final Context context, final ForumNote forumNote, final boolean isUpdate,
                                        final int loginStatus, final boolean isBlog, final boolean isBuluo) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The blog flag wins over the Buluo flag if both are true. With neither set, the
                // note goes into the plain forum history.
                if (isBlog) {
                    HistoryDBDataManager.insertBlog(context, forumNote, loginStatus);
                } else if (isBuluo) {
                    HistoryDBDataManager.insertBuluo(context, forumNote, loginStatus);
                } else {
                    HistoryDBDataManager.insert(context, forumNote, loginStatus);
                }
                if (isUpdate) {
                    EventHandlerManager.getInstance().notifyDataChanged(0);
                }
            }
        }).start();
    }
}
