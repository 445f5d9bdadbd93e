/*
 * Lets the user name the microbbs and pick a private type (mPermission 3) or a public type
 * (mPermission 1). Server calls run as LoadDataAsyncTaskEx tasks that report to this fragment:
 * onGetAsyncLoadData makes the request for a TaskData type, and onGetAsyncLoadDataCompleted acts
 * on the response. A task started on activity creation stores in mIsCanCreatePublic whether public
 * creation is allowed, and both the selection UI and the Next result read that flag. Typing four
 * or more characters starts a name check, and Next starts a final check that, on success, hands
 * the name and type to the activity's listener.
 */
package cn.ralvonex.light.fragment;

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

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.UserMircobbsCountBo;
import cn.ralvonex.light.bo.UsercanCreateMircobbsBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.RegexpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 新用户创建新微吧名称界面
 * 
 */
public class MicrobbsCreateNameFragment extends MicrobbsCreateBaseFragment
            implements  AsyncLoadDataListener, View.OnClickListener {

    private EditText           microbbsName;

    private Configuration      configuration;

    private final String       TAG                         = MicrobbsCreateNameFragment.class.getSimpleName();

    /**
     * Task types carried in TaskData; both task callbacks branch on them.
     */
    private static final int   CHECK_MICROBBS_NAME         = 122;

    private static final int   NEXT_STEP                   = 123;

    private static final int   CHECK_CAN_CREATE_PUBLIC     = 124;
    //创建微吧权限
    private int                mPermission       			= 3;

    private TextView           mSealTextView;

    private TextView           mOpenTextView;

    private TextView           mOpenLimitTextView;

    private ImageView          mSealFlagView;

    private ImageView          mOpenFlagView;

    private int                mTextGrayColor;

    /**
     * Set in onNightModeChanged, so that method has to run before any selection is drawn.
     */
    private int                mTextFocusColor;
    
    /**
     * Read from the arguments in onCreate. When it is null, both types are offered.
     */
    private UserMircobbsCountBo mUserMircobbsCountBo;
    
    
    //用于判定是否能选择创建公共微吧
    private boolean mIsCanCreatePublic     = true;
    
    /**
     * Divider views recolored on every night-mode change. Each id has to exist under mainView, or
     * the loop dereferences a null view.
     */
    private final static int[] sDivIds = new int[] { R.id.div1, R.id.div2, R.id.div3, R.id.div4, R.id.div5};

    
    /**
     * When the count bo allows only one type, that type is preselected, the other type's alert is
     * shown and no click listeners are set, which fixes the choice: a bo allowing the sealed type
     * gives 3, otherwise 1. In all other cases the current mPermission is drawn and both panels
     * become clickable. updateOpenUi runs last, so a denied public type is greyed out either way.
     */
    private void initSelectMicrobbsType(View view) {
        mSealTextView = (TextView) view.findViewById(R.id.create_microbbs_permission_private_tv);
        mOpenTextView = (TextView) view.findViewById(R.id.create_microbbs_permission_public_tv);
        mSealFlagView = (ImageView) view.findViewById(R.id.create_microbbs_permission_private_mark);
        mOpenFlagView = (ImageView) view.findViewById(R.id.create_microbbs_permission_public_mark);
        mOpenLimitTextView = (TextView) view.findViewById(R.id.create_microbbs_permission_pulic_alert_tv);
        if (mUserMircobbsCountBo != null && !mUserMircobbsCountBo.isAllTypesCanCreateMicrobbs()) {
            if (mUserMircobbsCountBo.isCanCreateSealMicrobbs()) { // 可以创建私有微吧
                mSealTextView.setTextColor(mTextFocusColor);
                mSealFlagView.setVisibility(View.VISIBLE);
                mOpenTextView.setTextColor(mTextGrayColor);
                mOpenFlagView.setVisibility(View.GONE);
                view.findViewById(R.id.create_microbbs_permission_pulic_alert_tv).setVisibility(View.VISIBLE);
                mPermission = 3;
            } else {
                mSealTextView.setTextColor(mTextGrayColor);
                mSealFlagView.setVisibility(View.GONE);
                mOpenTextView.setTextColor(mTextFocusColor);
                mOpenFlagView.setVisibility(View.VISIBLE);
                view.findViewById(R.id.create_microbbs_permission_private_alert_tv).setVisibility(View.VISIBLE);
                mPermission = 1;
            }
        } else {
            if (mPermission == 3) {
                mSealTextView.setTextColor(mTextFocusColor);
                mSealFlagView.setVisibility(View.VISIBLE);
                mOpenTextView.setTextColor(mTextGrayColor);
                mOpenFlagView.setVisibility(View.GONE);
            } else {
                mSealTextView.setTextColor(mTextGrayColor);
                mSealFlagView.setVisibility(View.GONE);
                mOpenTextView.setTextColor(mTextFocusColor);
                mOpenFlagView.setVisibility(View.VISIBLE);
            }
            view.findViewById(R.id.seal_microbbs_panel).setOnClickListener(this);
            view.findViewById(R.id.open_microbbs_panel).setOnClickListener(this);
        }
        updateOpenUi();
    }

    /**
     * Redraws the selection from the mPermission field, then reapplies the public restriction.
     */
    private void refreshMicrobbsName(int permission) {
        if (mPermission == 3) {
            mSealTextView.setTextColor(mTextFocusColor);
            mSealFlagView.setVisibility(View.VISIBLE);
            mOpenTextView.setTextColor(mTextGrayColor);
            mOpenFlagView.setVisibility(View.GONE);
            mPermission = 3;
        } else {
            mSealTextView.setTextColor(mTextGrayColor);
            mSealFlagView.setVisibility(View.GONE);
            mOpenTextView.setTextColor(mTextFocusColor);
            mOpenFlagView.setVisibility(View.VISIBLE);
        }
        updateOpenUi();
    }

    /**
     * Only hides the public mark, greys the public label and shows the limit text. It leaves
     * mPermission alone, so an earlier public choice stays 1 until the user picks private.
     */
    private void updateOpenUi() {
        if (!mIsCanCreatePublic) {
            mOpenFlagView.setVisibility(View.GONE);
            mOpenLimitTextView.setText(R.string.can_not_create_public_microbbs);
            mOpenLimitTextView.setVisibility(View.VISIBLE);
            mOpenFlagView.setVisibility(View.GONE);
            mOpenTextView.setTextColor(mTextGrayColor);
        }
    }

    @Override
    public void onActivityCreated(Bundle activityCreated) {
        super.onActivityCreated(activityCreated);
        configuration = ApplicationController.getConfiguration(getActivity());

        //检测是否能创建微吧
        TaskData taskData = new TaskData(CHECK_CAN_CREATE_PUBLIC, null, true);
        // Runs on each activity creation. Its result decides whether the public type may be chosen
        // and submitted.
        LoadDataAsyncTaskEx checkTask = new LoadDataAsyncTaskEx(getActivity(), configuration, this, taskData, null);
        checkTask.execute();
    }

    @Override
    public void onClick(View v) {
        // Public clicks are dropped while public creation is denied. A click on the panel that is
        // already marked does nothing, because its flag view is visible.
        if (!mIsCanCreatePublic && v.getId() == R.id.open_microbbs_panel) {  //不允许点击
            return;
        }
        int id = v.getId();
        if (id == R.id.open_microbbs_panel) {
            if (mOpenFlagView.getVisibility() == View.GONE) {
                mSealTextView.setTextColor(mTextGrayColor);
                mSealFlagView.setVisibility(View.GONE);
                mOpenTextView.setTextColor(mTextFocusColor);
                mOpenFlagView.setVisibility(View.VISIBLE);
                mPermission = 1;
            }
        } else if (id == R.id.seal_microbbs_panel) {
            if (mSealFlagView.getVisibility() == View.GONE) {
                mSealTextView.setTextColor(mTextFocusColor);
                mSealFlagView.setVisibility(View.VISIBLE);
                mOpenTextView.setTextColor(mTextGrayColor);
                mOpenFlagView.setVisibility(View.GONE);
                mPermission = 3;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mUserMircobbsCountBo =(UserMircobbsCountBo)arguments.getSerializable("constant_microbbs_count");
        }
        mTextGrayColor = getResources().getColor(R.color.text_gray);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.microbbs_create_name, container, false);
        microbbsName = (EditText) view.findViewById(R.id.etname);
        microbbsName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit that leaves four or more characters starts a separate name check. For
                // these checks, the completion callback shows a server message only on failure.
                if (s.length() >= 4) {
                    TaskData taskData = new TaskData(CHECK_MICROBBS_NAME, s.toString(), true);
                    LoadDataAsyncTaskEx checkTask = new LoadDataAsyncTaskEx(getActivity(), configuration,
                            MicrobbsCreateNameFragment.this, taskData, null);
                    checkTask.execute();
                }
            }
        });
        mainView = view.findViewById(R.id.mainview);
        // Setting the restored name fires the watcher above, which can start a name check.
        if (savedInstanceState != null) {
            microbbsName.setText(savedInstanceState.getString("name"));
            mPermission = savedInstanceState.getInt("permission");
        }
        // Has to come before initSelectMicrobbsType, which paints with the mTextFocusColor set
        // here.
        onNightModeChanged();
        initSelectMicrobbsType(view);
        return view;
    }

    @SuppressWarnings("unchecked")
	@Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
        Object ret = null;
        User user = LoginUserManager.getLoginUser(configuration);
        TaskData taskData = (TaskData) data;
        String name = null;
    	// The permission check returns its own response and skips the name check. A failed
    	// response whose message contains "3级" also denies public creation; other failures leave
    	// the flag as it was.
    	if (taskData.getType() == CHECK_CAN_CREATE_PUBLIC) {
    		ClientRecvObject request = MicrobbsConnector.isAbletoCreateMicrobbs(getActivity(), user);
    		if (request != null && request.isSuccess()) {
    			UsercanCreateMircobbsBo ableCreateBo = (UsercanCreateMircobbsBo) request.getClientData();
    			mIsCanCreatePublic = ableCreateBo.isAbletoCreateMicrobbs();
    		} else if (request != null && !TextUtils.isEmpty(request.getMessage()) && 
    		           request.getMessage().contains("3级")) {
    			mIsCanCreatePublic = false;
    		}
    		ret = request;
    		return ret;
    	} else if (taskData.getType() == NEXT_STEP) {
    		Map<Integer, String> map = (Map<Integer, String>) taskData.getObjectData();	
    		name = map.get(9001);
    	}  else {
    		name = (String) taskData.getObjectData();
    	}
    	
        // Both name paths end in the same server name check, and its response is handled in
        // onGetAsyncLoadDataCompleted.
        ret = MicrobbsConnector.checkMicrobbsName(getActivity(), name, user);
        return ret;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {
    }

    @SuppressWarnings("unchecked")
	@Override
    public void onGetAsyncLoadDataCompleted(Object data, Object ret) {
        ClientRecvObject request = (ClientRecvObject) ret;
        TaskData taskData = (TaskData) data;
        // For the permission check, the UI is redrawn here only after a failure whose message
        // mentions "3级". A successful answer only sets the flag, which onClick and the Next branch
        // below read.
        if (taskData.getType() == CHECK_CAN_CREATE_PUBLIC) {
    		if (request != null && !TextUtils.isEmpty(request.getMessage())) {
    			if (request.getMessage().contains("3级") && !request.isSuccess()) {
    				updateOpenUi();
    			}
			} 
        } else {                     
	        // A name passes when the response succeeds with error code 1. A keystroke check then
	        // does nothing more, while Next goes on to the listener.
	        if (request.isSuccess() && request.getErrorCode() == 1) {
	            if (taskData.getType() == NEXT_STEP) {
	                Map<Integer, String> map = (Map<Integer, String>) taskData.getObjectData();
	                // A private choice is always forwarded. A public choice is forwarded only
	                // while mIsCanCreatePublic holds; otherwise a toast explains the denial.
	                if (mPermission == 3) {
	                	 onDataUpdateListener.onDataUpdate(map, null);
	                } else {
	                	if (mIsCanCreatePublic) {
	                		onDataUpdateListener.onDataUpdate(map, null);
	                	} else {
	                		 ContextUtils.showToast(getActivity(), R.string.can_not_create_public_microbbs);
	                	}
	                }
	            }
	        } else {
	            ClientMessageUtils.showServerMessage(getActivity(), request);
	        }
        }
    }

    /**
     * Empty names, and names rejected by RegexpUtils.checkMicrobbsName, stop here with a toast.
     * Otherwise a NEXT_STEP task carries the name under 9001 and the type as text under 9002 ("3"
     * or "1"). The method always returns false, and on success the listener is called later from
     * onGetAsyncLoadDataCompleted.
     */
    @Override
    public boolean onNextClick() {
        String desc = microbbsName.getText().toString();
        // 气泡提示
        if (TextUtils.isEmpty(desc)) {
            ContextUtils.showToast(getActivity(), R.string.microbbsnamecantbeempty);
            return false;
        }

        if (!RegexpUtils.checkMicrobbsName(desc)) {
            ContextUtils.showToast(getActivity(), R.string.check_microbbsname_content);
            return false;
        }
        Map<Integer, String> objectData = new HashMap<Integer, String>();
        objectData.put(9001, desc);
        objectData.put(9002, String.valueOf(mPermission));
        TaskData taskData = new TaskData(NEXT_STEP, objectData, true);
        LoadDataAsyncTaskEx checkTask = new LoadDataAsyncTaskEx(getActivity(), configuration, this, taskData, null);
        checkTask.execute();
        return false;
    }
    
    @Override
    public void onNightModeChanged() {
        // The base call paints mainView with the gap background. The rest restyles the name box,
        // both panels and the dividers, and refreshes the focus color used by later selection
        // changes.
        super.onNightModeChanged();
        microbbsName.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(getActivity())));
        int listItemBgRes = StyleUtils.getListItemBgRes(getActivity());
        microbbsName.setBackgroundResource(listItemBgRes);
        mainView.findViewById(R.id.seal_microbbs_panel).setBackgroundResource(listItemBgRes);
        mainView.findViewById(R.id.open_microbbs_panel).setBackgroundResource(listItemBgRes);
        mTextFocusColor = getResources().getColor(StyleUtils.getMainColorRes(getActivity()));
        int divColor = getResources().getColor(StyleUtils.getSectionLine(getActivity()));   
        for (int divId : sDivIds) {
            mainView.findViewById(divId).setBackgroundColor(divColor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a public choice is redrawn on resume, so the restriction is reapplied to it if the
        // flag is now false.
        if (mPermission == 1) {
            refreshMicrobbsName(mPermission);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (microbbsName != null) {
            outState.putString("name", microbbsName.getText().toString());
        }
        // Restored in onCreateView before the type UI is built, so a recreated view keeps the
        // chosen type.
        outState.putInt("permission", mPermission);
    }
}
