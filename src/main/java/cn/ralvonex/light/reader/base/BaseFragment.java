/*
 * Switches a fragment's screen between three exclusive states (main content, a loading view and an
 * error panel) by toggling the visibility of sibling views inside the parent of the subclass's
 * view_main. initEventAndData must run first: it finds view_main, stores its parent in mParent and
 * inflates the loading layout there. The error layout is inflated lazily and once, by
 * setErrorResource or the first stateError call, and its button calls refreshData. Each state
 * method hides the view that currentState names before showing its own, so only one of the three
 * is visible at a time.
 */
package cn.ralvonex.light.reader.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.util.ContextUtils;

public abstract class BaseFragment extends SimpleFragment  implements BaseContract.BaseView {

    /**
     * 父容器
     */
    protected ViewGroup mParent;
    /**
     * 主页面（View多的时候用ViewStub）
     */
    private ViewGroup viewMain;
    /**
     * Found in mParent after view_loading is inflated in initEventAndData; it stays null until
     * then, so stateLoading needs initEventAndData to have run.
     */
    private View viewLoading;
    /**
     * Null until the error layout is inflated, which is why hideCurrentView checks it before
     * hiding.
     */
    private View viewError;
    private ImageView ivErrorImg;
    private TextView tvErrorTip;
    /**
     * Looked up by the btn_error_operate id in the inflated error layout; a custom error layout
     * without that id makes the listener setup throw a NullPointerException.
     */
    private Button btnRefresh;

    /**
     * 当前界面状态
     */
    private int currentState = STATE_MAIN;
    /**
     * 当前错误类型
     */
    private int currentErrorType = ERROR_NETWORK;

    /**
     * 错误界面布局xml资源
     */
    private int mErrorResource = R.layout.view_error;

    /**
     * 是否已加载异常View
     */
    private boolean isErrorViewAdded = false;

    /**
     * 是否已加载等待View
     */
    private boolean isLoadingViewAdded = false;

    /**
     * 主页面状态
     */
    private static final int STATE_MAIN = 0;
    /**
     * 等待页面状态
     */
    private static final int STATE_LOADING = 1;
    /**
     * 错误页面状态
     */
    private static final int STATE_ERROR = 2;


    /**
     * 网络异常
     */
    public static final int ERROR_NO_NETWORK = 0;
    /**
     * 服务器异常
     */
    public static final int ERROR_SERVER = 1;
    /**
     * 无数据
     */
    public static final int ERROR_NO_DATA = 2;

    /**
     * Shows the empty-filter tip and hides the refresh button.
     */
    public static final int ERROR_NO_CURTYPE_BOOK = 3;

    /**
     * Shows the empty-search tip and hides the refresh button.
     */
    public static final int ERROR_NO_SEARCH_BOOK = 4;


    /**
     * Start and reset value of currentErrorType, equal to ERROR_NO_NETWORK (0).
     */
    private static final int ERROR_NETWORK = ERROR_NO_NETWORK;

    private static final int ERROR_NODATA = ERROR_SERVER;
    ;

    /**
     * 切除当前界面的显示
     */
    private void hideCurrentView() {
        // Chooses the view to hide from currentState, not from actual visibility, so currentState
        // must always name the view that is showing.
        switch (currentState) {
            case STATE_MAIN:
                viewMain.setVisibility(View.GONE);
                break;
            case STATE_LOADING:
                viewLoading.setVisibility(View.GONE);
                break;
            case STATE_ERROR:
                if (viewError != null) {
                    viewError.setVisibility(View.GONE);
                }
                break;
        }
    }

    public BaseFragment() {
    }

    /**
     * 返回主页面layout资源的id，子类可覆盖
     */
    @Override
    protected int getLayoutId() {
        // Returns 0 unless a subclass overrides it with a layout that contains a view with the
        // view_main id.
        return 0;
    }

    /**
     * 此处在子类中必须进行findviewById操作,必须进行操作!!! :)
     */
    @Override
    protected void initEventAndData() {
        // With no fragment view yet, nothing is looked up and the state views stay unset.
        if (getView() == null) {
            return;
        }
        viewMain = (ViewGroup) getView().findViewById(R.id.view_main);
        // Resetting the flag makes the next error call inflate the error layout again into the
        // current parent, for example after the fragment's view is rebuilt.
        isErrorViewAdded = false;
        currentState = STATE_MAIN;
        currentErrorType = ERROR_NETWORK;
        if (viewMain != null) {
            if (viewMain.getParent() instanceof ViewGroup) {
                mParent = (ViewGroup) viewMain.getParent();
                // Inflating with mParent as root attaches the loading layout as a sibling of
                // view_main, so switching states is only a visibility change.
                View.inflate(mContext, R.layout.view_loading, mParent);
                viewLoading = mParent.findViewById(R.id.view_loading);
                viewLoading.setVisibility(View.GONE);
                viewMain.setVisibility(View.VISIBLE);
            } else {
                // view_main must sit directly in a ViewGroup, because the loading and error
                // layouts are added to that parent.
                throw new IllegalStateException("view_main's ParentView should be a ViewGroup.");
            }
        } else {
            // A layout without view_main fails here at setup rather than later in a state method.
            throw new IllegalStateException(
                    "The subclass of RootActivity must contain a View named 'view_main'.");
        }
    }


    /**
     * 设置自定义异常layout
     *
     * @param errorResource 错误view的 layout res id
     */
    public void setErrorResource(int errorResource) {
        // The id is always stored, but it only changes the screen if the error layout has not been
        // inflated yet; after that, later calls change nothing visible.
        mErrorResource = errorResource;
        if (!isErrorViewAdded) {
            isErrorViewAdded = true;
            // Needs mParent, so this must be called after initEventAndData.
            View.inflate(mContext, errorResource, mParent);
            viewError = mParent.findViewById(R.id.view_error);
            if (viewError != null) {
                // Hidden at once so the new layout does not cover the main view until stateError
                // shows it.
                viewError.setVisibility(View.GONE);
            } else {
                throw new IllegalStateException(
                        "A View should be named 'view_error' in ErrorLayoutResource.");
            }
            btnRefresh =  mParent.findViewById(R.id.btn_error_operate);
            ivErrorImg = mParent.findViewById(R.id.iv_error_img);
            tvErrorTip = mParent.findViewById(R.id.tv_error_tip);
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshData();
                }
            });
        }
    }

    /**
     * 显示错误界面；当前已是相同类型的错误时不重复刷新
     *
     * @param errorType 错误类型
     */
    @Override
    public void stateError(int errorType) {
        // Only a repeat of the same type while already in the error state is skipped; for example,
        // ERROR_SERVER followed by ERROR_NO_DATA repaints the image and tip.
        if (currentState == STATE_ERROR && currentErrorType == errorType) {
            return;
        }
        // 如果没有加入ErrorView，初始化
        if (!isErrorViewAdded) {
            isErrorViewAdded = true;
            // Inflates the layout from mErrorResource, which is R.layout.view_error unless
            // setErrorResource changed it first.
            View.inflate(mContext, mErrorResource, mParent);
            viewError = mParent.findViewById(R.id.view_error);
            if (viewError != null) {
            } else {
                throw new IllegalStateException(
                        "A View should be named 'view_error' in ErrorLayoutResource.");
            }
            btnRefresh =  mParent.findViewById(R.id.btn_error_operate);
            ivErrorImg = mParent.findViewById(R.id.iv_error_img);
            tvErrorTip = mParent.findViewById(R.id.tv_error_tip);
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshData();
                }
            });
        }
        // Reset on every call because the two empty-result types hide the button, and a later type
        // would otherwise inherit that.
        btnRefresh.setVisibility(View.VISIBLE);
        switch (errorType) {
            case ERROR_NO_NETWORK:
                ivErrorImg.setImageResource(R.drawable.no_network_icon);
                tvErrorTip.setText(getResources().getString(R.string.note_empty_network));
                break;
            case ERROR_NO_DATA:
                ivErrorImg.setImageResource(R.drawable.img_empty_shelf);
                tvErrorTip.setText(getResources().getString(R.string.data_empty_tip));
                break;


            case ERROR_SERVER:
                ivErrorImg.setImageResource(R.drawable.error);
                tvErrorTip.setText(getResources().getString(R.string.network_error));
                break;
            case ERROR_NO_CURTYPE_BOOK:
                ivErrorImg.setImageResource(R.drawable.img_empty_shelf);
                tvErrorTip.setText(getResources().getString(R.string.filter_book_empty_tip));
                // The refresh button is shown before the switch, so it is hidden only for the
                // empty-filter and empty-search types.
                btnRefresh.setVisibility(View.GONE);
                break;

            case ERROR_NO_SEARCH_BOOK:
                ivErrorImg.setImageResource(R.drawable.img_empty_shelf);
                tvErrorTip.setText(getResources().getString(R.string.search_book_empty_tip));
                btnRefresh.setVisibility(View.GONE);
                break;
            // Any other errorType value falls back to the server-error image and text.
            default:
                ivErrorImg.setImageResource(R.drawable.error);
                tvErrorTip.setText(getResources().getString(R.string.network_error));
                break;
        }


        // Must run before currentState changes, since hideCurrentView reads the old state to know
        // which view to hide.
        hideCurrentView();
        currentState = STATE_ERROR;
        currentErrorType = errorType;
        viewError.setVisibility(View.VISIBLE);
    }



    /**
     * 刷新数据（子类实现，如网络请求等数据请求，需要换成自己实现）
     */
    protected void refreshData() {
    }

    /**
     * 数据正在加载时，通常指正在进行网络请求
     */
    @Override
    public void stateLoading() {
        // A repeated loading call does nothing, so the loading view is not toggled twice.
        if (currentState == STATE_LOADING) {
            return;
        }
        // 因为第一次进入等待页面时，还没有请求网络，不需要设定 currentErrorType
        // 的值
        hideCurrentView();
        currentState = STATE_LOADING;
        viewLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void stateNormal() {
        // Already showing main content, so there is nothing to hide or show.
        if (currentState == STATE_MAIN) {
            return;
        }
        hideCurrentView();
        currentState = STATE_MAIN;
        viewMain.setVisibility(View.VISIBLE);
    }

    @Override
    public void toastMsg(int messageId) {
        // Resolves the string resource id through the fragment's getString before showing it as a
        // toast with mContext.
        ContextUtils.showToast(mContext,   getString(messageId) );
    }

}
