/*
 * Shows the responder list inherited from RespondentActivity and runs the invite flow for a
 * responder tapped in a ResponderListFragment. onCreate reads the page list from the intent and
 * loads the account balance into mTybb, while responder categories come from
 * QuestionUtils.loadResponderType. onClick sends an invite request; if the responder's fee is zero
 * it marks them invited, otherwise it calls QuestionUtils.showInvitePaidDialog, and results for
 * request code 915 arrive in handleResult. The listener factories update the responder's fee or
 * flag and refresh the fragment, and the price-change listener can rerun onClick.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.ShangJinAccountInfoBo;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.InviteResultBo;
import cn.ralvonex.light.bo.QuestionType;
import cn.ralvonex.light.bo.Responder;
import cn.ralvonex.light.fragment.BaseFragment;
import cn.ralvonex.light.fragment.ResponderListFragment;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.module.TianyabeiAndShangjinAsyncLoader;
import cn.ralvonex.light.util.QuestionUtils;
import cn.ralvonex.light.util.RxUtils;
import cn.ralvonex.light.vision.Exception.NetworkErrorException;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

/**
 * 回答者列表.
 */
public class ResponderListActivity extends RespondentActivity implements ResponderListFragment.OnInviteBtnClickListener {
    private ForumNotePageList mPageList;
    /**
     * Stays null until the balance load returns a non-null account; a null result never overwrites
     * an earlier value.
     */
    private TybAccountInfoBo mTybb;
    /**
     * The responder and fragment from the latest onClick, read by handleResult after the paid
     * dialog returns.
     */
    private Responder mResponder;
    private ResponderListFragment mResponderListFragment;
    protected CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected BaseFragment getBaseFragment(QuestionType questionType) {
        // Copies the page's category and note ids into the type before building the fragment, and
        // registers this activity as its invite click listener.
        questionType.setCategoryId(mPageList.getCategoryId());
        questionType.setNoteId(mPageList.getNoteId());
        return ResponderListFragment.getInstance(questionType, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes pending requests so their callbacks do not update views after
        // destruction.
        mDisposables.clear();
    }

    @Override
    protected void getQuestionTypeList(String updateTime) {
        mDisposables.add(QuestionUtils.loadResponderType(this, new RxUtils.OnFinishListener<ArrayList<Entity>>() {
            @Override
            public void onNext(ArrayList<Entity> bo) {
                fillData(bo);
            }

            @Override
            public boolean onError(Throwable throwable) {
                // Only network failures show the empty view; other errors leave the screen as it
                // is.
                if (throwable instanceof NetworkErrorException) {
                    showEmptyView(true);
                }
                return false;
            }
        }));
    }

    /**
     * This screen has no carousel, so the carousel and auto-scroll hooks do nothing.
     */
    @Override
    protected void getCarouselFigures(String updateTime) {

    }

    @Override
    protected void initAutoScrollView() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_responder_list_root;
    }

    @Override
    protected int getTitleResId() {
        return R.string.responder_list_activity_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mPageList = (ForumNotePageList) intent.getSerializableExtra("constant_data");

        loadTianyabeiAndShangjin();
    }

    @Override
    protected void resetTabList() {
        showEmptyView(false);
    }

    private void loadTianyabeiAndShangjin() {
        RewardHelper.loadRalvonexBeiAndShangjin(this, new TianyabeiAndShangjinAsyncLoader.OnLoadFinished() {
            @Override
            public void onLoadFinished(TybAccountInfoBo tybBo, ShangJinAccountInfoBo shangjinBo) {
                if (tybBo != null) {
                    mTybb = tybBo;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleResult(requestCode, resultCode, data);
    }

    private void handleResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 915:
                // Closing the dialog with its cancel button gives RESULT_CANCELED with null data,
                // which matches neither branch and does nothing.
                if (resultCode == Activity.RESULT_OK) {
                    QuestionUtils.showInviteSuccessDialog(this);
                    // mResponder and mResponderListFragment are the ones saved by the most recent
                    // onClick.
                    // Both are null when the activity was recreated while the dialog was open.
                    if (mResponder != null && mResponderListFragment != null) {
                        mResponder.setFlag(1);
                        mResponderListFragment.notifyDataSetChanged();
                    }
                } else if (data != null) {
                    // Passes true here where onClick's error path passes false, so QuestionUtils
                    // can tell errors that came back through the paid dialog.
                    QuestionUtils.handleInviteError(this, (Throwable) data.getSerializableExtra("constant_data"),
                            true,
                            getOnInvitePriceChangeListener(mResponder, mResponderListFragment),
                            mPageList.getCategoryId(),
                            625,
                            getOnHasInvitedListener(mResponder, mResponderListFragment),
                            getOnHasAnsweredListener(mResponder, mResponderListFragment));
                }
                break;
        }
    }

    @Override
    public void onClick(final Responder responder, final ResponderListFragment fragment) {
        // Saved so handleResult can update the same row once the paid dialog finishes.
        this.mResponder = responder;
        this.mResponderListFragment = fragment;
        RxUtils.OnFinishListener<InviteResultBo> onInviteFinishListener = new RxUtils.OnFinishListener<InviteResultBo>() {
            @Override
            public void onNext(InviteResultBo bo) {
                // A zero fee needs no payment step, so the responder is marked invited at once and
                // no dialog opens.
                if (responder.getInviteFee() == 0) {
                    QuestionUtils.showInviteSuccessDialog(ResponderListActivity.this);
                    responder.setFlag(1);
                    fragment.notifyDataSetChanged();
                    return;
                }
                QuestionUtils.showInvitePaidDialog(ResponderListActivity.this, responder, mTybb, mPageList, bo.getResult());
            }

            @Override
            public boolean onError(Throwable throwable) {
                // Reuses the same listener factories as handleResult, bound to the tapped
                // responder and fragment.
                QuestionUtils.handleInviteError(ResponderListActivity.this, throwable, false,
                        getOnInvitePriceChangeListener(responder, fragment),
                        mPageList.getCategoryId(),
                        625,
                        getOnHasInvitedListener(responder, fragment),
                        getOnHasAnsweredListener(responder, fragment));
                return false;
            }
        };
        QuestionUtils.inviteResponder(this, responder, onInviteFinishListener, mDisposables, mPageList);
    }

    private QuestionUtils.OnInvitePriceChangeListener getOnInvitePriceChangeListener(final Responder responder, final ResponderListFragment fragment) {
        QuestionUtils.OnInvitePriceChangeListener listener = new QuestionUtils.OnInvitePriceChangeListener() {
            @Override
            public void onChange(ClientRecvObject clientRecvObject, boolean retry) {
                InviteResultBo bo = (InviteResultBo) clientRecvObject.getClientData();
                // The new price replaces the stored fee before any retry, so a rerun of onClick
                // sees the updated fee.
                responder.setInviteFee(bo.getPrice());
                fragment.notifyDataSetChanged();
                if (retry) {
                    // Restarts the whole invite flow, which also overwrites mResponder and
                    // mResponderListFragment.
                    ResponderListActivity.this.onClick(responder, fragment);
                }
            }
        };
        return listener;
    }

    private QuestionUtils.OnHasInvitedListener getOnHasInvitedListener(final Responder responder, final ResponderListFragment fragment) {
        QuestionUtils.OnHasInvitedListener tmpListener = new QuestionUtils.OnHasInvitedListener() {
            @Override
            public void onHasInvited() {
                // Flag 1 is the same value set after a successful invite, so an already-invited
                // responder shows like a new invite.
                responder.setFlag(1);
                fragment.notifyDataSetChanged();
            }
        };
        return tmpListener;
    }

    private QuestionUtils.OnHasAnsweredListener getOnHasAnsweredListener(final Responder responder, final ResponderListFragment fragment) {
        QuestionUtils.OnHasAnsweredListener tmpListener = new QuestionUtils.OnHasAnsweredListener() {
            @Override
            public void onHasAnswered() {
                // Flag 2 is set only here, when QuestionUtils reports the responder has already
                // answered.
                responder.setFlag(2);
                fragment.notifyDataSetChanged();
            }
        };
        return tmpListener;
    }
}
