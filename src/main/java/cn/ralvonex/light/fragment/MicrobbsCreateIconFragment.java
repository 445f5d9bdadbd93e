/*
 * Collects the microbbs icon and an optional description before the flow moves on. A
 * TakePictureHelper, built in onActivityCreated around the icon view, owns the picture: taps on
 * the icon start it, activity results are routed to it, and its state is saved in onPause and
 * onSaveInstanceState and restored on recreation. A text watcher caps the description by its GBK
 * byte count and shows what remains. On Next, the description and the helper go together to the
 * activity's listener, and only once a picture exists.
 */
package cn.ralvonex.light.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.TakePictureHelper;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.ContextUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传头像，和简介的fragment
 * 
 */
public class MicrobbsCreateIconFragment extends MicrobbsCreateBaseFragment implements View.OnClickListener {

    /**
     * The limit is in GBK bytes, not characters. The counter shows half of the remainder, so the
     * user sees at most 100.
     */
    private static final int   MAXNUM              = 200;

    private EditText           mDescEditText;

    private TextView           mLeftNumTextView;

    private ImageView          ivIcon;

    private Configuration      configuration;

    private final String       tag                 = MicrobbsCreateIconFragment.class.getSimpleName();

    /**
     * Filled in onPause and kept in memory, so a view recreated within the same fragment instance
     * gets the picture back even when no instance-state bundle is passed.
     */
    private Bundle             savedState          = null;

    private TakePictureHelper  takePictureHelper   = null;

    /**
     * ASCII letters take one GBK byte and Chinese characters take two, so "abc" leaves 197 and 100
     * Chinese characters leave 0. If the charset is unavailable, the full limit is returned and
     * the cap has no effect.
     */
    private int calculateLeftNum() {
        String s = mDescEditText.getText().toString();
        int length = 0;
        try {
            length = s.getBytes("GBK").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return MAXNUM;
        }
        return MAXNUM - length;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        configuration = ApplicationController.getConfiguration(getActivity());
        takePictureHelper = new TakePictureHelper(getActivity(), configuration, ivIcon, 2213);
        takePictureHelper.setFragment(this);

        // The in-memory bundle from onPause wins and also redraws the icon. The system bundle only
        // restores the helper's state, without a redraw.
        if (savedState != null) {
            takePictureHelper.restoreInstanceState(savedState);
            if (takePictureHelper.hasPic()) {
                takePictureHelper.restoreImageView();
            }
        } else if (savedInstanceState != null) {
            takePictureHelper.restoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick is silent. Any other non-OK result lets the helper show a failure
        // message for that request code.
        if (resultCode != Activity.RESULT_OK) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            takePictureHelper.showFailedMessage(requestCode);
            return;
        } else {
            // Request 3023 returns a PhotoBo in the "constant_data" extra, which becomes the
            // picture directly. All other codes go to the helper.
            if (3023 == requestCode) {
                if (data != null) {
                    PhotoBo photoBo = (PhotoBo) data.getSerializableExtra("constant_data");
                    takePictureHelper.setPicture(photoBo);
                }
            } else {
                takePictureHelper.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivicon) {
            takePictureHelper.takePicture();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.microbbs_create_icon, container, false);
        ivIcon = (ImageView) view.findViewById(R.id.ivicon);
        mainView = view.findViewById(R.id.mainview);
        ivIcon.setOnClickListener(this);
        mDescEditText = (EditText) view.findViewById(R.id.etdesc);
        mLeftNumTextView = (TextView) view.findViewById(R.id.tvleftnum);
        mDescEditText.addTextChangedListener(contentTextWatcher);
        if (savedInstanceState != null) {
            mDescEditText.setText(savedInstanceState.getString("desc"));
        }
        // The starting counter is MAXNUM / 2, which is 100 and matches an empty description.
        mLeftNumTextView.setText(getActivity().getString(R.string.microbbsdesc_limit_mumber, MAXNUM / 2));
        onNightModeChanged();
        return view;
    }

    private final TextWatcher contentTextWatcher = new TextWatcher() {
                                                     @Override
                                                     public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                     }

                                                     @Override
                                                     public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                     }

                                                     @Override
                                                     public void afterTextChanged(Editable s) {
                                                         int selectionStart = mDescEditText.getSelectionStart();
                                                         int selectionEnd = mDescEditText.getSelectionEnd();
                                                         // When an edit goes over the limit, the character
                                                         // before the cursor (plus any selected span) is
                                                         // removed. The second calculateLeftNum call then
                                                         // sees the trimmed text. For example, 151 bytes left
                                                         // shows 75 by integer division.
                                                         if (calculateLeftNum() < 0) {
                                                             s.delete(selectionStart - 1, selectionEnd);
                                                             mDescEditText.setTextKeepState(s);
                                                         }
                                                         mLeftNumTextView.setText(getActivity().getString(R.string.microbbsdesc_limit_mumber, calculateLeftNum() / 2));
                                                     }
                                                 };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is assigned only in onActivityCreated, so it can still be null here.
        if (takePictureHelper != null) {
            takePictureHelper.clearPicture();
        }
    }

    @Override
    public boolean onNextClick() {
        // With no picture, or with a description containing a line break, this returns false and
        // the listener is not notified.
        if (takePictureHelper.hasPic()) {
            Map<Integer, String> objectData = new HashMap<Integer, String>();
            String desc = mDescEditText.getText().toString();
            if (!TextUtils.isEmpty(desc) && ( desc.contains("\n") || desc.contains("\r\n"))) {
                ContextUtils.showToast(getActivity(), R.string.bulu_can_not_input_wrap);
                return false;
            }
            // The description goes under key 9005 even when it is empty, and the helper itself is
            // passed on so the receiver can reach the picture.
            objectData.put(9005, desc);
            onDataUpdateListener.onDataUpdate(objectData, takePictureHelper);
            return true;
        } else {
            ContextUtils.showToast(getActivity(), R.string.microbbs_iconrequest);
        }
        return false;
    }

    @Override
    public void onNightModeChanged() {
        if (mainView != null) {
            mainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(getActivity(), R.color.microbbs_upload_other_info));
        }
        mDescEditText.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(getActivity())));
        mDescEditText.setBackgroundResource(StyleUtils.getMicrobbsDesBg(getActivity()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // A fresh bundle on every pause, read back in onActivityCreated.
        savedState = new Bundle();
        takePictureHelper.saveInstanceState(savedState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        takePictureHelper.saveInstanceState(outState);
        // Read back in onCreateView. Setting that text there fires the watcher, which refreshes
        // the counter.
        outState.putString("desc", mDescEditText.getText().toString());
    }
}
