/*
 * Keeps every step's values in one integer-keyed map, which is merged as each step reports and
 * saved with the current step across recreation, so going back and forward again keeps what was
 * entered. The Next button only forwards to the shown fragment, and only onDataUpdate moves the
 * step on. Creation runs through RxUtils.rxLoad and is guarded by its Disposable, which onDestroy
 * disposes.
 */
package cn.ralvonex.light.microbbs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.fragment.MicrobbsCreateBaseFragment;
import cn.ralvonex.light.fragment.MicrobbsCreateIconFragment;
import cn.ralvonex.light.fragment.MicrobbsCreateNameFragment;
import cn.ralvonex.light.fragment.MicrobbsCreatePermissionFragment;
import cn.ralvonex.light.module.OnDataUpdateListener;
import cn.ralvonex.light.module.TakePictureHelper;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.ui.ActionBarActivityBase;
import cn.ralvonex.light.util.RxUtils;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;

/**
 * 创建微论坛: three steps, each a fragment shown in turn: name and permission, icon and description,
 * category and location. "Next" asks the current step (OnNextClickListener); a step hands its values
 * on through onDataUpdate, which moves to the next step or, after the last, uploads the icon and
 * creates the microbbs.
 * Keys: 9001 name, 9002 permission, 9003 category id, 9005 description, 9007 position, 9008
 * longitude, 9009 latitude.
 */
public class MicroBBSCreateActivity extends ActionBarActivityBase implements OnDataUpdateListener {

    /**
     * A step of the creation flow; returns whether its input is complete.
     */
    public interface OnNextClickListener {
        boolean onNextClick();
    }

    /**
     * Step order; on STEP_PERMISSION, the last, the button reads "finish".
     */
    private static final int STEP_NAME = 0;
    private static final int STEP_ICON = 1;
    private static final int STEP_PERMISSION = 2;

    /**
     * Values from all steps; a later report overwrites an earlier one with the same key.
     */
    private final Map<Integer, String> mData = new HashMap<Integer, String>();
    /**
     * Kept from whichever step supplied it, and used only when creating.
     */
    private TakePictureHelper mTakePictureHelper;
    private int mStep = STEP_NAME;
    private Button mNextButton;
    private Disposable mDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.createmicrobbs);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        // Height 0 with weight 1 gives the container all the space above the button.
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mNextButton = new Button(this);
        mNextButton.setText(R.string.next_step);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is looked up on each tap, so after recreation the restored fragment
                // gets the tap.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment instanceof OnNextClickListener) {
                    ((OnNextClickListener) fragment).onNextClick();
                }
            }
        });
        root.addView(mNextButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        // On recreation the fragment manager restores the shown fragment itself, so only step and
        // data are read back and showStep is not called again.
        if (savedInstanceState == null) {
            showStep(STEP_NAME);
        } else {
            mStep = savedInstanceState.getInt("step", STEP_NAME);
            @SuppressWarnings("unchecked")
            HashMap<Integer, String> data = (HashMap<Integer, String>) savedInstanceState.getSerializable("data");
            if (data != null) {
                mData.putAll(data);
            }
            updateNextButton();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("step", mStep);
        // Copied into a HashMap so the bundle gets a Serializable.
        outState.putSerializable("data", new HashMap<Integer, String>(mData));
    }

    private void showStep(int step) {
        mStep = step;
        MicrobbsCreateBaseFragment fragment;
        Bundle arguments = new Bundle();
        switch (step) {
            case STEP_ICON:
                fragment = new MicrobbsCreateIconFragment();
                break;
            case STEP_PERMISSION:
                fragment = new MicrobbsCreatePermissionFragment();
                // The last step gets the permission from the first, 3 when it is absent or not a
                // number.
                arguments.putInt("permission", parseInt(mData.get(9002), 3));
                break;
            default:
                fragment = new MicrobbsCreateNameFragment();
                // Passed through from the intent unchanged.
                arguments.putSerializable("constant_microbbs_count", getIntent().getSerializableExtra("constant_microbbs_count"));
                break;
        }
        fragment.setArguments(arguments);
        // The replace is never added to the back stack, since onBackPressed steps back itself;
        // only one step fragment is in the container at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
        updateNextButton();
    }

    private void updateNextButton() {
        mNextButton.setText(mStep == STEP_PERMISSION ? R.string.finish : R.string.next_step);
    }

    @Override
    public void onDataUpdate(Map<Integer, String> data, TakePictureHelper takePictureHelper) {
        // Null data still advances the step.
        if (data != null) {
            mData.putAll(data);
        }
        // A null helper keeps the earlier one.
        if (takePictureHelper != null) {
            mTakePictureHelper = takePictureHelper;
        }
        // Steps 0 and 1 advance to the next; the last step creates the microbbs instead.
        if (mStep < STEP_PERMISSION) {
            showStep(mStep + 1);
        } else {
            createMicrobbs();
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns to the previous step with the entered data kept; only from the first step
        // does it leave the activity.
        if (mStep > STEP_NAME) {
            showStep(mStep - 1);
        } else {
            super.onBackPressed();
        }
    }

    private void createMicrobbs() {
        // While a creation is still running, further finishes do nothing.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            return;
        }
        mDisposable = RxUtils.rxLoad(this, new RxUtils.Task<ClientRecvObject>() {
            @Override
            public ClientRecvObject run() {
                String pic = null;
                // Without a helper or picture, pic stays null and the microbbs is created without
                // an icon.
                if (mTakePictureHelper != null && mTakePictureHelper.hasPic()) {
                    PhotoBo photoBo = mTakePictureHelper.uploadPicture(false);
                    if (photoBo == null) {
                        // When the upload gives no result, an empty ClientRecvObject goes to
                        // onNext as the result.
                        return new ClientRecvObject();
                    }
                    if (photoBo.getClientRecvObject() != null) {
                        // An upload that carries its own server reply returns that reply, and
                        // creation is skipped.
                        return photoBo.getClientRecvObject();
                    }
                    pic = photoBo.getMiddleurl();
                }
                // Arguments in order: name, permission (3 by default), the 9009 and then the 9008
                // value as doubles (0 when missing), category, icon URL, position, description and
                // the stored login user.
                return MicrobbsConnector.createMicrobbs(MicroBBSCreateActivity.this, mData.get(9001),
                        parseInt(mData.get(9002), 3), parseDouble(mData.get(9009)), parseDouble(mData.get(9008)),
                        mData.get(9003), pic, mData.get(9007), mData.get(9005),
                        LoginUserManager.getLoginUser(ApplicationController.getConfiguration(MicroBBSCreateActivity.this)));
            }
        }, new RxUtils.OnFinishListener<ClientRecvObject>() {
            @Override
            public void onNext(ClientRecvObject result) {
                // On success the microbbs listeners are notified and RESULT_OK is set before the
                // activity closes.
                if (result.isSuccess()) {
                    ContextUtils.showToast(MicroBBSCreateActivity.this, R.string.createmicrobbssuccess);
                    EventHandlerManager.getInstance().notifyMyMicrobbsChanged();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ClientMessageUtils.showErrorMessage(MicroBBSCreateActivity.this, result);
                }
            }

            @Override
            public boolean onError(Throwable e) {
                ContextUtils.showToast(MicroBBSCreateActivity.this, R.string.noconnection);
                return false;
            }
        }, true, getString(R.string.submiting));
    }

    /**
     * Empty, null or non-numeric text gives the default: "" gives 3 for the permission, "2" gives
     * 2.
     */
    private static int parseInt(String value, int defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Works the same way with 0 as the default: "abc" gives 0.0.
     */
    private static double parseDouble(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDisposable != null) {
            // Disposing stops a creation in flight, so its result is not delivered to the
            // destroyed activity.
            mDisposable.dispose();
        }
    }
}
