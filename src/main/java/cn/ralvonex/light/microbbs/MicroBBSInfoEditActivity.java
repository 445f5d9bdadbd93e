/*
 * Lets the user change one field of a microbbs and send it to the server. onCreate reads the
 * MicrobbsBo and the edit type from the intent, builds a vertical layout in code with one text
 * field and a save button, and fills the field from the current name or description. The button
 * calls save, which checks the text, writes it into the same MicrobbsBo and starts one background
 * update through RxUtils.rxLoad. The returned Disposable is kept so that repeated taps are ignored
 * while a request runs and so that onDestroy can cancel it. The activity closes with the new text
 * only on a successful reply.
 */
package cn.ralvonex.light.microbbs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.ui.ActionBarActivityBase;
import cn.ralvonex.light.util.RxUtils;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import io.reactivex.disposables.Disposable;

/**
 * Edits the name (edit type 1478) or the description (1479) of a microbbs given in "constant_data".
 * Saving sends the whole microbbs info with the changed field; on success the new value goes back
 * to the caller in "constant_data" with RESULT_OK.
 */
public class MicroBBSInfoEditActivity extends ActionBarActivityBase {

    public static final int EDIT_TYPE_NAME = 1478;
    public static final int EDIT_TYPE_DESC = 1479;

    /**
     * The object received from the caller. save writes the edited field into it before sending, so
     * the request carries every other field as it was passed in.
     */
    private MicrobbsBo mMicrobbsBo;
    private int mEditType;
    private EditText mEditText;
    /**
     * Non-null and not disposed while an update request is running; save reads it to drop repeated
     * taps.
     */
    private Disposable mDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mMicrobbsBo = (MicrobbsBo) intent.getSerializableExtra("constant_data");
        // A missing edit type means name editing. Any value other than EDIT_TYPE_DESC is also
        // handled as name editing below.
        mEditType = intent.getIntExtra("constant_edittype", EDIT_TYPE_NAME);
        // Without the microbbs there is nothing to edit or send, so the activity closes before it
        // builds any views.
        if (mMicrobbsBo == null) {
            finish();
            return;
        }
        setTitle(mEditType == EDIT_TYPE_DESC ? R.string.microbbs_edit_desc : R.string.microbbs_edit_name);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, truncated by the cast: density 1.5 gives 24 and density 2.75 gives 44.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        mEditText = new EditText(this);
        mEditText.setId(R.id.edit_text);
        // Descriptions get a multi-line field with no hint; names get a single-line field with a
        // hint.
        if (mEditType == EDIT_TYPE_DESC) {
            mEditText.setMinLines(4);
            mEditText.setText(mMicrobbsBo.getDesc());
        } else {
            mEditText.setSingleLine(true);
            mEditText.setHint(R.string.intput_microbbs_name);
            mEditText.setText(mMicrobbsBo.getName());
        }
        root.addView(mEditText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Button saveButton = new Button(this);
        saveButton.setText(R.string.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(saveButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void save() {
        // Trimmed so that surrounding spaces are neither saved nor counted: a name made only of
        // spaces becomes empty and is rejected.
        final String value = mEditText.getText().toString().trim();
        // Only the name must be non-empty; an empty description is accepted and sent.
        if (mEditType == EDIT_TYPE_NAME) {
            if (TextUtils.isEmpty(value)) {
                ContextUtils.showToast(this, R.string.microbbsnamecantbeempty);
                return;
            }
            mMicrobbsBo.setName(value);
        } else {
            mMicrobbsBo.setDesc(value);
        }
        // Ignores the tap while an earlier update is still running, so at most one request is in
        // flight.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            return;
        }
        mDisposable = RxUtils.rxLoad(this, new RxUtils.Task<ClientRecvObject>() {
            @Override
            public ClientRecvObject run() {
                // The login user is looked up from the app configuration when the request is sent.
                // The whole MicrobbsBo goes out, not just the changed field.
                return MicrobbsConnector.updateMicrobbsInfo(MicroBBSInfoEditActivity.this, mMicrobbsBo,
                        LoginUserManager.getLoginUser(ApplicationController.getConfiguration(MicroBBSInfoEditActivity.this)));
            }
        }, new RxUtils.OnFinishListener<ClientRecvObject>() {
            @Override
            public void onNext(ClientRecvObject result) {
                // On success the caller gets the trimmed text as a String under "constant_data",
                // the same key that carried the MicrobbsBo in.
                if (result.isSuccess()) {
                    Intent data = new Intent();
                    data.putExtra("constant_data", value);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // A failure reported by the server leaves the screen open with the edited
                    // text, so the user can tap save again.
                    ClientMessageUtils.showErrorMessage(MicroBBSInfoEditActivity.this, result);
                }
            }

            @Override
            public boolean onError(Throwable e) {
                // A thrown error shows the no-connection toast, and the screen stays open.
                ContextUtils.showToast(MicroBBSInfoEditActivity.this, R.string.noconnection);
                return false;
            }
        }, true, getString(R.string.submiting));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels a request that is still running when the activity is destroyed.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}
