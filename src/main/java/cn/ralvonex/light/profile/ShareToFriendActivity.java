/*
 * Lets the user pick a friend and send that friend one or more share cards, each described by a
 * Bundle in the launching intent's "constant_data" list. The activity only hosts
 * SelectFriendFragment and passes that list on as fragment arguments. Tapping a user row opens a
 * confirm dialog, previewed from the first bundle or showing a count when there are several.
 * Pressing send starts a chain: each bundle is sent on its own worker thread, and
 * mShareActionHandler, on the UI thread, starts the next one only after a success. When every
 * bundle has gone through, the issue-message activity for the chosen friend opens and this
 * activity finishes; any failure stops the chain with a toast.
 */
package cn.ralvonex.light.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.RelationListViewAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.fragment.FriendListFragment;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.StateListDrawableEnum;
import cn.ralvonex.light.module.StateListDrawableHelper;
import cn.ralvonex.light.ui.FragmentActivityBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.light.widget.RalvoNexCustomDialog;
import cn.ralvonex.network.MessageConnector;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * 分享到朋友会话的Activity
 */
public class ShareToFriendActivity extends FragmentActivityBase implements RelationListViewAdapter.OnDataSetChangedListener {

    /**
     * Keys read from each share Bundle in "constant_data": KEY_TYPE holds one of the TYPE_*
     * values, KEY_MAIN_ID and KEY_SUB_ID are the ids placed in the outgoing message, KEY_CONTENT
     * is preview text and KEY_IMAGEURL is the preview icon address.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_MAIN_ID = "main_id";
    public static final String KEY_SUB_ID = "sub_id";
    public static final String KEY_CONTENT = "content";
    private static final String TAG = "ShareToFriendActivity";
    public static final String KEY_IMAGEURL = "imageurl";
    /**
     * Kept so onDataSetChanged can forward refreshes; it is set either to the restored fragment or
     * to the newly added one in onCreate.
     */
    private SelectFriendFragment mSelectFriendFragment;

    /**
     * Card types, passed unchanged as the message type to MessageConnector.sendMessageObject; they
     * also pick the dialog title, the preview icon and the argument slots that carry the ids. A
     * type with no constant here, such as 4 or 6, gets the generic title, and
     * callSendMessageObject returns null for it, so the send is reported as failed.
     */
    public static final int TYPE_NOTE_CARD = 1; // 帖子/模块内容分享卡片
    public static final int TYPE_MODULE_CARD = 2; // 版块/模块分享卡片
    public static final int TYPE_BLOG_CARD = 3; // 分享博客
    public static final int TYPE_NAME_CARD = 5; // 分享名片卡片
    public static final int TYPE_TRIBE_CARD = 7; // 分享部落
    public static final int TYPE_TRIBE_ITEM_CARD = 8; // 分享部落item
    public static final int TYPE_RALVONEX_ACCOUNT_INFO_CARD = 9; // 天涯号
    public static final int TYPE_RALVONEX_ACCOUNT_COLUMN_CARD = 10; // 天涯号栏目
    public static final int TYPE_RALVONEX_ACCOUNT_ARTICLE_CARD = 11; // 天涯号栏目文章

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame_layout);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.main));
        // After a configuration change the fragment manager has already re-added the fragment in
        // R.id.content, so it is only looked up; adding another one here would stack a second list
        // on top of it.
        SelectFriendFragment restored = savedInstanceState == null ? null
                : (SelectFriendFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (restored != null) {
            mSelectFriendFragment = restored;
            return;
        }

        // constant_data carries the share bundles unchanged; onItemClick reads them back from
        // these arguments.
        Bundle args = new Bundle();
        args.putString("constant_type", "friend");
        args.putString("constant_title", getString(R.string.share_to));

        // Null when the intent has no such extra; shareTo then only logs a warning and shows no
        // dialog.
        ArrayList<Bundle> shareArgList = getIntent().getParcelableArrayListExtra(
                "constant_data");
        args.putParcelableArrayList("constant_data", shareArgList);

        mSelectFriendFragment = new SelectFriendFragment();
        mSelectFriendFragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.content, mSelectFriendFragment);
        ft.commit();
    }

    /**
     * Called when the adapter's data changes, so the fragment's friend list is reloaded.
     */
    @Override
    public void onDataSetChanged() {
        mSelectFriendFragment.onRefresh();
    }

    /**
     * Friend list whose row clicks drive the sharing flow. me, mPeer and mShareArgList are set on
     * the UI thread before shareTo runs, and the worker threads started in shareItemInList read
     * them afterwards.
     */
    public static class SelectFriendFragment extends FriendListFragment {

        User me;
        RalvonexUserBo mPeer;
        ShareMessageDialog mShareMessageDialog;
        ArrayList<Bundle> mShareArgList;

        /**
         * The no-argument Handler binds to the looper of the thread that constructs the fragment,
         * which is the UI thread, so worker threads report results here before any view is
         * touched. what 0 means continue with arg1 as the next index; any other value means
         * failure. Example with 3 bundles: send posts (0, 0), and each success posts the next
         * index, (0, 1), then (0, 2), then (0, 3); 3 is not below size 3, so the flow finishes.
         */
        private final Handler mShareActionHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    int index = msg.arg1;
                    if (index < mShareArgList.size()) {
                        shareItemInList(index);
                    } else {
                        // All bundles are sent: the button is re-enabled, the issue-message
                        // activity for mPeer opens, and this activity closes.
                        mShareMessageDialog.getOKButton().setEnabled(true);
                        ActivityBuilder.showIssueMessageActivity(getActivity(), mPeer.getId(), mPeer.getName(), 0, true);
                        getActivity().finish();
                    }
                } else {
                    // A failed send ends the chain and re-enables the button; pressing send again
                    // restarts at index 0.
                    mShareMessageDialog.getOKButton().setEnabled(true);
                    ContextUtils.showToast(getActivity(), R.string.share_fail);
                }
            }
        };

        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
            Entity tempUser = (Entity) adapterView.getItemAtPosition(pos);
            // Only RalvonexUserBo rows start a share. Other entity rows are ignored.
            if (tempUser instanceof RalvonexUserBo) {
                mPeer = (RalvonexUserBo) tempUser;
                Bundle bundle = getArguments();
                // The share list is read again on each click, so every new dialog starts from the
                // full list; the login user is fetched here because each send request needs it.
                mShareArgList = bundle.getParcelableArrayList("constant_data");
                me = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(getActivity()));
                shareTo();
            }
        }

        /**
         * Dialog title for a card type. TYPE_TRIBE_CARD uses the same title as the note card, and
         * any value without a case gets the generic share_title_any_card.
         */
        private String getTitle(int type) {
            switch (type) {
                case TYPE_NOTE_CARD:
                    return getString(R.string.share_title_note_card);
                case TYPE_TRIBE_CARD:
                    return getString(R.string.share_title_note_card);
                case TYPE_NAME_CARD:
                    return getString(R.string.share_title_name_card);
                case TYPE_BLOG_CARD:
                    return getString(R.string.share_title_blog_card);
                case TYPE_MODULE_CARD:
                    return getString(R.string.share_title_module_card);
                case TYPE_RALVONEX_ACCOUNT_INFO_CARD:
                    return getString(R.string.share_title_ralvonex_account_info);
                case TYPE_RALVONEX_ACCOUNT_COLUMN_CARD:
                    return getString(R.string.share_title_ralvonex_account_column);
                case TYPE_RALVONEX_ACCOUNT_ARTICLE_CARD:
                    return getString(R.string.share_title_ralvonex_account_article);
                case TYPE_TRIBE_ITEM_CARD:
                    return getString(R.string.share_title_microbbs_card);
                default:
                    return getString(R.string.share_title_any_card);
            }
        }

        /**
         * Builds and shows the confirm dialog for the current peer. Only the first bundle supplies
         * the type, id, content and icon, because a single-card preview appears only when there is
         * exactly one bundle. Nothing is sent until the OK button is pressed.
         */
        private void shareTo() {
            final ArrayList<Bundle> argList = mShareArgList;
            if (argList != null && !argList.isEmpty()) {
                Bundle arg = argList.get(0);
                Log.i(TAG, "=======share arg:" + arg);

                final Context context = getActivity();
                final int type = arg.getInt(KEY_TYPE);
                final String mainID = arg.getString(KEY_MAIN_ID);
                final String content = arg.getString(KEY_CONTENT);
                final String url = arg.getString(KEY_IMAGEURL);
                // A new dialog is made for each click; shareItemInList later writes progress into
                // this field's text view, so the field must refer to the dialog currently shown.
                mShareMessageDialog = new ShareMessageDialog(context);

                Log.e("hhhh share ---- type", String.valueOf(type));
                Log.e("hhhh share ---- title", getTitle(type));

                mShareMessageDialog.setTitle(getTitle(type));
                // The custom content is inflated when the dialog reports creation; the icon and
                // text views are stored on the dialog so shareItemInList can update the text
                // later.
                mShareMessageDialog.setOnDialogCreateListener(new RalvoNexCustomDialog.OnDialogCreateListener() {
                    @Override
                    public void onDialogCreate(boolean isFirst) {
                        View customView = View.inflate(context, R.layout.share_to_friend_item, null);
                        mShareMessageDialog.mImageViewIcon = (CircleImageView) customView.findViewById(R.id.imageViewIcon);
                        mShareMessageDialog.mTextView = (TextView) customView.findViewById(R.id.textViewInfo);
                        mShareMessageDialog.mTextView.setTextColor(getResources().getColor(StyleUtils.getDialogMessageColorRes(getActivity())));
                        showArg();
                        mShareMessageDialog.addCustomView(customView);
                        mShareMessageDialog.getOKButton().setText(R.string.send);
                        mShareMessageDialog.getOKButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Without a connection only a toast appears and the button stays
                                // enabled. With one, the button is disabled so a second tap cannot
                                // start a parallel chain, and message (0, 0) starts sending from
                                // the first bundle.
                                if (ContextUtils.checkNetworkConnection(getActivity())) {
                                    mShareMessageDialog.getOKButton().setEnabled(false);
                                    mShareActionHandler.sendMessage(mShareActionHandler.obtainMessage(0, 0, 0));
                                } else {
                                    ContextUtils.showToast(getActivity(), R.string.noconnection);
                                }
                            }
                        });
                    }

                    // Fills the preview. With exactly one bundle, the icon depends on the type and
                    // the text is that bundle's content; with two or more, the icon is hidden and
                    // the text shows the bundle count.
                    private void showArg() {
                        if (argList.size() == 1) {
                            // Module card: the icon is a local state-list drawable chosen from
                            // mainID and shown without the circular crop.
                            if (type == TYPE_MODULE_CARD) {
                                StateListDrawable stateListDrawable =
                                        StateListDrawableHelper.getStateListDrawable(
                                                context, StateListDrawableEnum.from(mainID));
                                mShareMessageDialog.mImageViewIcon.setDisableCircularTransformation(true);
                                mShareMessageDialog.mImageViewIcon.setImageDrawable(stateListDrawable);
                            } else if (type == TYPE_NAME_CARD) {
                                // The default avatar is shown first, then replaced by the avatar
                                // for mainID; Integer.parseInt throws NumberFormatException if
                                // mainID is not a decimal integer.
                                mShareMessageDialog.mImageViewIcon.setImageResource(R.drawable.useravatar);
                                AvatarAdapterHelper avatarAdapterHelper = new AvatarAdapterHelper(context);
                                avatarAdapterHelper.showAvatar(mShareMessageDialog.mImageViewIcon, Integer.parseInt(mainID));

                            } else if (type == TYPE_TRIBE_CARD) {
                                mShareMessageDialog.mImageViewIcon.setVisibility(View.GONE);
                                ImageLoaderUtils.createImageLoader(getActivity()).displayImage(url, mShareMessageDialog.mImageViewIcon,
                                        StyleUtils.getMicrobbsIconDisplayOptions(getActivity()));
                            } else if (type == TYPE_TRIBE_ITEM_CARD) {
                                mShareMessageDialog.mImageViewIcon.setDisableCircularTransformation(true);
                                ImageLoaderUtils.createImageLoader(getActivity()).displayImage(url, mShareMessageDialog.mImageViewIcon,
                                        StyleUtils.getMicrobbsIconDisplayOptions(getActivity()));
                            } else if (type == TYPE_RALVONEX_ACCOUNT_INFO_CARD) {
                                // Account info card: the avatar is loaded from url with memory and
                                // disk caching and RGB_565 bitmaps, and the default avatar is used
                                // when url is empty or loading fails.
                                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                                builder.cacheInMemory();
                                builder.cacheOnDisc();
                                builder.showImageForEmptyUri(R.drawable.useravatar);
                                builder.showImageOnFail(R.drawable.useravatar);
                                builder.bitmapConfig(Bitmap.Config.RGB_565);
                                DisplayImageOptions options = builder.build();
                                ImageLoaderUtils.createImageLoader(getActivity()).displayImage(url, mShareMessageDialog.mImageViewIcon, options);
                            } else {
                                // Other types, such as note and blog cards, show text only.
                                mShareMessageDialog.mImageViewIcon.setVisibility(View.GONE);
                            }
                            mShareMessageDialog.mTextView.setText(content);
                        } else {
                            mShareMessageDialog.mImageViewIcon.setVisibility(View.GONE);
                            // With several bundles the share_count text receives the number of
                            // bundles, for example 3.
                            mShareMessageDialog.mTextView.setText(String.format(getString(R.string.share_count, argList.size())));
                        }
                    }
                });
                mShareMessageDialog.show();
            } else {
                Log.w(TAG, "=======empty share arg");
            }
        }

        /**
         * Maps a card type to the argument slots of MessageConnector.sendMessageObject and runs on
         * a worker thread. Each type puts mainID, and for some types subID, in a different
         * position, and every other slot stays null. For example, a blog card fills the first two
         * id slots and a name card fills only the last one. A type with no case returns null,
         * which shareItemInList reports as a failed send.
         */
        private ClientRecvObject callSendMessageObject(Context context, final User myRalvonexUser,
                                                       final RalvonexUserBo ralvonexUser, int shareType, String mainID, String subID) {
            ClientRecvObject clientRecvObject = null;
            switch (shareType) {
                case TYPE_NOTE_CARD:
                case TYPE_TRIBE_CARD:
                    clientRecvObject = MessageConnector.sendMessageObject(context, myRalvonexUser,
                            ralvonexUser.getId(), ralvonexUser.getName(), shareType, null, null, mainID, subID, null, null, null);
                    break;
                case TYPE_RALVONEX_ACCOUNT_INFO_CARD:
                    clientRecvObject = MessageConnector.sendMessageObject(context, myRalvonexUser,
                            ralvonexUser.getId(), ralvonexUser.getName(), shareType, null, null, null, null, mainID, null, null);
                    break;
                case TYPE_RALVONEX_ACCOUNT_COLUMN_CARD:
                case TYPE_RALVONEX_ACCOUNT_ARTICLE_CARD:
                    clientRecvObject = MessageConnector.sendMessageObject(context, myRalvonexUser,
                            ralvonexUser.getId(), ralvonexUser.getName(), shareType, null, null, null, null, mainID, subID, null);
                    break;
                case TYPE_TRIBE_ITEM_CARD:
                    clientRecvObject = MessageConnector.sendMessageObject(context, myRalvonexUser,
                            ralvonexUser.getId(), ralvonexUser.getName(), shareType, null, null, mainID, null, null, null, null);
                    break;
                case TYPE_MODULE_CARD:
                    clientRecvObject = MessageConnector.sendMessageObject(context, myRalvonexUser,
                            ralvonexUser.getId(), ralvonexUser.getName(), shareType, null, null, mainID, null, null, null, null);
                    break;
                case TYPE_NAME_CARD:
                    clientRecvObject = MessageConnector.sendMessageObject(context, myRalvonexUser,
                            ralvonexUser.getId(), ralvonexUser.getName(), shareType, null, null, null, null, null, null,
                            mainID);
                    break;
                case TYPE_BLOG_CARD:
                    clientRecvObject = MessageConnector.sendMessageObject(context, myRalvonexUser,
                            ralvonexUser.getId(), ralvonexUser.getName(), shareType, mainID, subID, null, null, null, null, null);
                    break;
            }
            return clientRecvObject;
        }

        /**
         * Sends the bundle at index on a new thread and reports back through mShareActionHandler.
         * The next bundle starts only after this one succeeds, so sends run strictly in order, one
         * at a time.
         */
        private void shareItemInList(final int index) {
            final Bundle arg = mShareArgList.get(index);
            final int temp_type = arg.getInt(KEY_TYPE);
            final String temp_mainID = arg.getString(KEY_MAIN_ID);
            final String temp_subID = arg.getString(KEY_SUB_ID);
            final String content = arg.getString(KEY_CONTENT);

            // Progress text appears only when there are several bundles: for index 1 of 3 the
            // share_index text is filled with 2 and 3 and followed by that bundle's content.
            if (mShareArgList.size() > 1) {
                mShareMessageDialog.mTextView.setText(String.format(getString(R.string.share_index), index + 1,
                        mShareArgList.size()) + content);
            }

            // The network call blocks, so it runs off the UI thread; its result goes back only as
            // handler messages, and no view is touched here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ClientRecvObject clientRecvObject = callSendMessageObject(getActivity(), me,
                            mPeer, temp_type, temp_mainID, temp_subID);
                    if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                        // The next-step message is posted before the statistics events are logged;
                        // events are recorded only for module, note and the three account card
                        // types.
                        mShareActionHandler.sendMessage(mShareActionHandler.obtainMessage(0, index + 1, 0));
                        if (temp_type == TYPE_MODULE_CARD) {
                            UserEventStatistics.stateBaiduEvent(getActivity(), R.string.bde_forum_share_success);
                        } else if (temp_type == TYPE_NOTE_CARD) {
                            UserEventStatistics.stateBaiduEvent(getActivity(), R.string.stat_note_share_to_friend_success);
                        } else if (temp_type == TYPE_RALVONEX_ACCOUNT_INFO_CARD) {
                            UserEventStatistics.stateRalvonexAccountEvent(getActivity(), getActivity().getString(R.string.stat_ralvonex_account_shared,
                                    getActivity().getString(R.string.stat_ralvonex_account_to_friend_success)));
                        } else if (temp_type == TYPE_RALVONEX_ACCOUNT_COLUMN_CARD) {
                            UserEventStatistics.stateRalvonexAccountEvent(getActivity(), getActivity().getString(R.string.stat_ralvonex_account_column_shared,
                                    getActivity().getString(R.string.stat_ralvonex_account_to_friend_success)));
                        } else if (temp_type == TYPE_RALVONEX_ACCOUNT_ARTICLE_CARD) {
                            UserEventStatistics.stateRalvonexAccountEvent(getActivity(), getActivity().getString(R.string.stat_ralvonex_account_article_shared,
                                    getActivity().getString(R.string.stat_ralvonex_account_to_friend_success)));
                        }
                    } else {
                        // A null result and an unsuccessful response both end the chain.
                        mShareActionHandler.sendMessage(mShareActionHandler.obtainMessage(1, 0, 0));
                    }
                }
            }).start();
        }


        /**
         * MessageDialog that also holds the preview icon and text views; onDialogCreate fills
         * them, and showArg and shareItemInList read them.
         */
        private class ShareMessageDialog extends MessageDialog {

            public CircleImageView mImageViewIcon;
            public TextView mTextView;

            public ShareMessageDialog(Context context) {
                super(context);
            }
        }
    }
}
