/*
 * Shows full-screen overlay views added straight to the WindowManager, mostly the first time a
 * page is visited. The checkFirstVisit overloads ask ConfigurationEx whether a page key is still
 * unvisited and some require a logged-in user. They then inflate the layout, hand it to
 * attachMaskFromRes and mark the page visited so the overlay does not appear again.
 * attachMaskFromRes wires a click and the back key to remove the view and report maskDismiss.
 * showMaskAndClickToNext lets an instance chain overlays one after another.
 */
package cn.ralvonex.light.module;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.user.LoginUserManager;

public class MaskHelper {

    /**
     * Used only by showMaskAndClickToNext; the static methods take their own context.
     */
    private final Context mContext;

    /**
     * Page keys; the check methods take such a key as their page argument.
     */
    public static final String PAGE_ADD_BLOG = "firstinto_page_add_blog";
    public static final String PAGE_BIG_FAN_NOTE_LIST = "bigfan_notelist";
    public static final String PAGE_BOOK_BLOG = "firstinto_page_book_blog";
    public static final String PAGE_BOTTOM_TOOLBAR = "firstinto_bottom_toolbar";
    public static final String PAGE_DISTRIBUTE_REWARD = "first_distribute_reward";
    public static final String PAGE_DOWNLOAD = "firstinto_pagedownload";
    public static final String PAGE_FAXIAN = "firstinto_pagefaxian";
    public static final String PAGE_FORUM = "firstinto_pageforum";
    public static final String PAGE_HOME = "firstinto_pagehome";
    // 随便想的帖子编辑页
    public static final String PAGE_ISSUE_QUICK_NOTE = "firstinto_issueq_quick_note";
    public static final String PAGE_MANAGE_BLOG = "firstinto_page_manage_blog";
    public static final String PAGE_MARK = "firstinto_pagemark";
    public static final String PAGE_MORE = "firstinto_pagemore";
    public static final String PAGE_NEW_ACTION = "firstinto_newaction";
    public static final String PAGE_NOTE = "firstinto_pagenote";
    public static final String PAGE_NOTE_SHARE = "firstinto_pagenote_share";
    public static final String PAGE_READER_REWARD = "first_reader_reward";
    public static final String PAGE_DIALOG_REWARD = "first_dialog_reward";
    public static final String PAGE_RECORD = "firstinto_record";
    public static final String PAGE_PERSON_MAIN = "person_main_page";
    public static final String PAGE_MAIN_TYH = "first_main_tyh";
    public static final String PAGE_POST_WENDA = "post_wenda";
    public static final String PAGE_FORUM_DISCOVERY = "forum_discovery";
    public static final String PAGE_FORUM_TIPS = "forum_tip";
    public static final String PAGE_MAIN_HISTORY = "first_main_history";
    public static final String PAGE_PRIFILE_TAB = "first_profile_tab";
    public static final String PAGE_WENDA_POST = "wenda_post";
    public static final String PAGE_MAIN_FORUM = "first_main_forum";
    public static final String PAGE_E_MAO = "first_e_mao";

    public MaskHelper(Context context) {
        this.mContext = context;
    }

    /**
     * alertId 0 makes a tap anywhere on the overlay dismiss it.
     */
    public static void attachMaskFromRes(final Context context, final View layoutView) {
        attachMaskFromRes(context, layoutView, 0, null, null);
    }


    /**
     * The dialog is shown and the page marked visited in one step, so it will not appear again
     * even if dismissed at once. For an already visited page, listener.maskShowed() is called
     * instead; nothing is called when the login check returns early.
     */
    public static void checkFirstVisitAndShowDialog(final Context context, ConfigurationEx config, String page, Dialog dialog, boolean needLogin, MaskStateListener listener) {
        if (needLogin && !LoginUserManager.isLogined(config)) {
            return;
        }
        if (config.isFirstVisitPage(page)) {
            dialog.show();
            config.setFirstVisitPage(page, false);
        } else if (listener != null) {
            listener.maskShowed();
        }
    }

    public static void checkFirstVisitAndShowMask(final Context context, ConfigurationEx config, String page, int layout) {
        // Delegates with the login check on, alertId 0 and no listener.
        checkFirstVisitAndShowMask(context, config, page, layout, true);
    }

    /**
     * A tap anywhere removes the overlay and calls onShowNextView, which may call this method
     * again with the next layout to build a sequence. Failures in removal or in the callback are
     * caught and printed.
     */
    public void showMaskAndClickToNext(final int layout, final OnShowNextViewIml OnShowNextViewIml) {
        final View layoutView = View.inflate(mContext, layout, null);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);

        final WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        layoutView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    windowManager.removeView(layoutView);
                    OnShowNextViewIml.onShowNextView();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        });
        windowManager.addView(layoutView, params);
    }


    public static void attachMaskFromRes(final Context context, final View layoutView, final int alertId) {
        attachMaskFromRes(context, layoutView, alertId, null, null);
    }

    public static void checkFirstVisitAndShowMask(final Context context, ConfigurationEx config, String page, int layout, boolean isCheckLogin, int alertId) {
        checkFirstVisitAndShowMask(context, config, page, layout, isCheckLogin, alertId, null);
    }

    public static void attachMaskFromRes(final Context context, final View layoutView, final WindowManager.LayoutParams layoutParams) {
        attachMaskFromRes(context, layoutView, 0, layoutParams, null);
    }

    public static void checkFirstVisitAndShowMask(final Context context, ConfigurationEx config, String page, int layout, boolean isCheckLogin, int alertId, MaskStateListener listener) {
        // maskShowed fires only for an already visited page, not after a new mask is attached; a
        // logged-out user gets neither while the check is on.
        if (isCheckLogin && !LoginUserManager.isLogined(config))
            return;
        if (config.isFirstVisitPage(page)) {
            attachMaskFromRes(context, View.inflate(context, layout, null), alertId, null, listener);
            config.setFirstVisitPage(page, false);
        } else if (listener != null) {
            listener.maskShowed();
        }
    }

    /**
     * The mask is added as a TYPE_APPLICATION window, so the context must be able to add
     * application windows, as an Activity can. A given layoutParams is changed in place to a
     * translucent format.
     */
    public static void attachMaskFromRes(final Context context, final View layoutView, final int alertId, final WindowManager.LayoutParams layoutParams,
                                         final MaskStateListener stateListener) {
        WindowManager.LayoutParams params;
        if (layoutParams == null) {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
        } else {
            params = layoutParams;
            params.format = PixelFormat.TRANSLUCENT;
        }
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If removeView throws, the error is printed and maskDismiss is skipped.
                try {
                    windowManager.removeView(layoutView);
                    if (stateListener != null) {
                        stateListener.maskDismiss();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        // The back key removes the view and reports dismissal, but returning false lets the key
        // event go on to other handlers.
        layoutView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    windowManager.removeView(layoutView);
                    if (stateListener != null) {
                        stateListener.maskDismiss();
                    }
                }

                return false;
            }
        });
        // The view must be able to take focus before its key listener can see the back key.
        layoutView.setFocusableInTouchMode(true);

        // With a positive alertId the listener goes through WidgetUtils with that id instead of
        // onto the root view, so a tap elsewhere on the root does not run it.
        if (alertId > 0) {
            WidgetUtils.setOnClickListener(layoutView, alertId, onClickListener);
        } else {
            layoutView.setOnClickListener(onClickListener);
        }
        windowManager.addView(layoutView, params);

    }

    public static void checkFirstVisitAndShowMask(final Context context, ConfigurationEx config, String page,
                                                  int layout, WindowManager.LayoutParams layoutParams) {
        // Unlike the other check overloads, this one has no login check and no listener, and it
        // uses the caller's layout parameters.
        if (config.isFirstVisitPage(page)) {
            attachMaskFromRes(context, View.inflate(context, layout, null), 0, layoutParams, null);
            config.setFirstVisitPage(page, false);
        }

    }

    public static void checkFirstVisitAndShowMask(final Context context, ConfigurationEx config, String page,
                                                  int layout, boolean isCheckLogin) {
        checkFirstVisitAndShowMask(context, config, page, layout, isCheckLogin, 0);
    }


    public static void checkFirstVisitAndShowMask(final Context context, ConfigurationEx config, String page, View view) {
        // Always requires a logged-in user and attaches the given view with the default
        // parameters.
        if (!LoginUserManager.isLogined(config)) {
            return;
        }
        if (config.isFirstVisitPage(page)) {
            attachMaskFromRes(context, view);
            config.setFirstVisitPage(page, false);
        }
    }

    public interface OnShowNextViewIml {
        void onShowNextView();
    }

    /**
     * maskShowed reports an already visited page from the check methods; maskDismiss follows
     * removal by a tap or the back key.
     */
    public interface MaskStateListener {
        void maskShowed();

        void maskDismiss();
    }

    public static final String NOTE_CONTENT_OWN_ONLY_IS_NULL = "own_only_is_null";
}
