/*
 * Shows a board's profile, either from a ForumModuleInfoBo passed in the intent or from one
 * fetched by id. The fetch uses an AsyncTask that calls ForumConnector.getForumModuleInfo. Both
 * sources end in bind, which fills the icon, name and description and stores the info in mInfoBo.
 * mInfoBo then gates both the share button and shareModule, so neither does anything before data
 * arrives.
 */
package cn.ralvonex.light.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumModuleInfoBo;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.StateListDrawableEnum;
import cn.ralvonex.light.module.StateListDrawableHelper;
import cn.ralvonex.light.profile.ShareToFriendActivity;
import cn.ralvonex.light.share.ForumModuleShareDialogHelper;
import cn.ralvonex.light.share.ShareNoteExecutor;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.util.ClientMessageUtils;

import java.io.Serializable;

/**
 * 版块资料: a board's icon, name and description, and sharing the board. Extra "constant_data" is
 * the board's ForumModuleInfoBo, or its id, in which case the info is read from the server.
 */
public class ForumModuleProfileActivity extends ActivityExBase {

    /**
     * Null until bind runs; share actions are ignored while it is null.
     */
    private ForumModuleInfoBo mInfoBo;
    private ImageView mIconView;
    private TextView mNameView;
    private TextView mDescribeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_module_profile);
        mIconView = (ImageView) findViewById(R.id.forum_module_profile_icon);
        mNameView = (TextView) findViewById(R.id.forum_module_profile_name);
        mDescribeView = (TextView) findViewById(R.id.forum_module_profile_describe);
        findViewById(R.id.forum_module_profile_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the info has loaded does nothing.
                if (mInfoBo != null) {
                    new ForumModuleShareDialogHelper(ForumModuleProfileActivity.this,
                            new ShareNoteExecutor(ForumModuleProfileActivity.this), mInfoBo).showShareDialog();
                }
            }
        });

        Serializable data = getIntent().getSerializableExtra("constant_data");
        // A missing extra, or one of any other type, leaves the views empty and sharing disabled.
        if (data instanceof ForumModuleInfoBo) {
            bind((ForumModuleInfoBo) data);
        } else if (data instanceof String) {
            loadInfo((String) data);
        }
    }

    private void loadInfo(final String categoryId) {
        new AsyncTask<Void, Void, ClientRecvObject>() {
            @Override
            protected ClientRecvObject doInBackground(Void... params) {
                // Runs off the main thread; only onPostExecute touches views.
                return ForumConnector.getForumModuleInfo(ForumModuleProfileActivity.this, categoryId);
            }

            @Override
            protected void onPostExecute(ClientRecvObject result) {
                // Skips binding when the result arrives after the activity has started finishing.
                if (isFinishing()) {
                    return;
                }
                if (result != null && result.isSuccess() && result.getClientData() instanceof ForumModuleInfoBo) {
                    bind((ForumModuleInfoBo) result.getClientData());
                } else {
                    // A null result is also handed to showErrorMessage, as are failures and data
                    // of the wrong type.
                    ClientMessageUtils.showErrorMessage(ForumModuleProfileActivity.this, result);
                }
            }
        }.execute();
    }

    private void bind(ForumModuleInfoBo infoBo) {
        mInfoBo = infoBo;
        mNameView.setText(infoBo.getName());
        mDescribeView.setText(infoBo.getDescribe());
        // The icon is a state-list drawable chosen from the board's category id, not loaded from
        // an image URL.
        mIconView.setImageDrawable(StateListDrawableHelper.getStateListDrawable(this,
                StateListDrawableEnum.from(infoBo.getCategoryId())));
    }

    /**
     * 分享给站内好友: the board as a card in a message to friends.
     */
    public void shareModule() {
        if (mInfoBo == null) {
            return;
        }
        // The category id serves as the card's id and the board name as its title; the third
        // argument is null.
        ActivityBuilder.showShareToFriendActivity(this, ShareToFriendActivity.TYPE_MODULE_CARD,
                mInfoBo.getCategoryId(), null, mInfoBo.getName());
    }

    /**
     * Night mode changes nothing on this screen.
     */
    @Override
    public void onNightModeChanged() {
    }
}
