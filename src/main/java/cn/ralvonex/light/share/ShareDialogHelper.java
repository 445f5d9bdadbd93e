/*
 * Builds and shows a bottom-anchored grid dialog of share targets and passes the chosen target to
 * a share executor. The menu list is read from R.xml.share and trimmed by getShareItemFromXml for
 * the current ShareTypeEnum. It then passes through the overridable updateItems, which stores it
 * in mShareItemList for the adapter. A selection dismisses the dialog and goes to shareItem, which
 * chooses text or image sharing from the executor's class. Callers set the content, image path and
 * type before showShareDialog, because these shared fields are read when the dialog is created and
 * when an entry is clicked.
 */
package cn.ralvonex.light.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.CategoryXmlHelper;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.sso.ShareAction;
import cn.ralvonex.sso.SharePlatformActions;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.ContextUtils;

import java.util.List;

/**
 * ShareDialogHelper
 *
 * @add 分享功能辅助类
 */
public class ShareDialogHelper {

    /**
     * Kind of content being shared; getShareItemFromXml uses it to drop menu entries that do not
     * apply, and NORMAL keeps the full list.
     */
    public enum ShareTypeEnum {
        /**
         * 普通
         */
        NORMAL,
        /**
         * 二维码
         */
        QRCODE,

        /**
         * 网页分享
         */
        WEBVIEW,
        /**
         * 分享截屏
         */
        SCREENSHOT,
        /**
         * 圈子分享
         */
        MODULEINFO,
        /**
         * 直播分享
         */
        LIVE,
        /**
         * 新直播预告
         */
        LIVEFORESHOW,
        /**
         * 视频
         */
        VIDEO,
        /**
         * 图说
         */
        TUSHUO,
        /**
         * 书籍
         */
        BOOK
    }

    /**
     * ShareMenuAdapter
     *
     * @add 分享菜单处理类
     */
    class ShareMenuAdapter extends BaseAdapter implements View.OnClickListener {

        private final LayoutInflater mInflater;
        private final Context mContext;

        public ShareMenuAdapter(final Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the outer helper's current list, so updateItems must have stored a non-null
            // list before the adapter is attached.
            return mShareItemList.size();
        }

        @Override
        public Object getItem(final int position) {
            // Items are not looked up through the adapter; getView stores each ShareItem as a view
            // tag, and clicks read it back from there.
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view;
            // Reuses a recycled grid cell when one is given; touch feedback is attached only once,
            // on a freshly inflated view.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.list_share_dialog_item, null);
                BitmapUtils.makeViewSensitiveOnTouch(view);
            } else {
                view = convertView;
            }

            ShareItem data = (ShareItem) mShareItemList.get(position);
            final ImageView icon = (ImageView) view.findViewById(R.id.imageViewIcon);
            icon.setImageResource(data.getRes(mContext));

            final TextView label = (TextView) view.findViewById(R.id.textViewLabel);
            label.setTextColor(mContext.getResources().getColor(StyleUtils.getDialogTitleColorRes(mContext)));
            label.setText(data.getName());
            // Tagged with the layout id as key so onClick recovers the item this cell currently
            // shows, even after the cell has been recycled for another position.
            view.setTag(R.layout.list_share_dialog_item, data);

            view.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(final View v) {
            // Dismisses the dialog before sharing; unlike the grid's item listener, this path does
            // not check network connectivity.
            ShareItem item = (ShareItem) v.getTag(R.layout.list_share_dialog_item);
            if (item != null) {
                if (mShareDialog != null) {
                    mShareDialog.dismiss();
                }
                shareItem(item);
            }
        }
    }

    /**
     * Dialog that lays out the share grid; it reads the outer helper's activity, item list and
     * click handling directly.
     */
    private class ShareDialog extends AlertDialog {

        private final Context mContext;
        private final ShareDialogHelper mHelper;
        private ShareMenuAdapter mAdapter;
        private GridView mGridView;
        private View mContentView;

        public ShareDialog(final Context context, final ShareDialogHelper helper) {
            super(context, R.style.share_dialog);
            mContext = context;
            mHelper = helper;
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }

        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mContentView = LayoutInflater.from(getContext()).inflate(R.layout.list_share_dialog, null);
            setContentView(mContentView);

            // 获取屏幕宽度
            DisplayMetrics metrics = new DisplayMetrics();
            // The screen width comes from the helper activity's display, so the dialog spans the
            // full width at the bottom of the screen.
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;

            Window window = getWindow();
            window.setBackgroundDrawableResource(R.color.white);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL); // 设置为居中、下方
            WindowManager.LayoutParams wmLp = window.getAttributes();
            wmLp.width = screenWidth;
            wmLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wmLp);
            window.setWindowAnimations(R.style.share_dialog_animation);
            this.setCanceledOnTouchOutside(true);

            // 从XML加载分享菜单项
            List<Entity> items = getShareItemFromXml(getContext());
            // Goes through the overridable updateItems so subclasses can filter or extend the
            // list; this must happen before the adapter below is created, because the adapter's
            // count reads mShareItemList.
            updateItems(items);

            mAdapter = new ShareMenuAdapter(mActivity);
            mGridView = (GridView) mContentView.findViewById(R.id.list_share);
            mGridView.setSelector(R.color.transcolor);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    // showShareDialog assigns mShareDialog before calling show, so here it refers
                    // to this dialog.
                    if (mShareDialog != null) {
                        mShareDialog.dismiss();
                    }
                    // With no connection the dialog is already closed, and a long toast is shown
                    // instead of sharing.
                    if (!ContextUtils.checkNetworkConnection(mActivity)) {
                        Toast.makeText(mActivity, mActivity.getString(R.string.noconnection), Toast.LENGTH_LONG)
                                .show();
                        return;
                    }

                    ShareItem item = (ShareItem) mShareItemList.get(position);
                    shareItem(item);

                }

            });
            mGridView.setAdapter(mAdapter);
            View btn = findViewById(R.id.btn_cancel_share);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    dismiss();
                }
            });

            WidgetUtils.setTextColor(mActivity, mContentView, new int[]{R.id.tvTitle}, StyleUtils.getDialogTitleColorRes(mContext));
            View div = findViewById(R.id.div);
            div.setBackgroundColor(mContext.getResources().getColor(StyleUtils.getDialogDivColorRes(mContext)));
        }

        @Override
        public void show() {
            // On first display super.show triggers onCreate, which is where mContentView is
            // inflated, so the background can only be set afterwards; invalidating the adapter
            // makes the grid rebuild its cells.
            super.show();
            mContentView.setBackgroundColor(mContext.getResources().getColor(StyleUtils.getShareDialogBg(mContext)));
            mAdapter.notifyDataSetInvalidated();
        }

    }

    protected final Activity mActivity;
    /**
     * Set to R.xml.share by every constructor; it names the menu definition that
     * getShareItemFromXml reads.
     */
    protected final int mMenuListResId;
    protected String mImagePath;
    /**
     * Content to share; while it is null, text sharing does nothing and image sharing sends a null
     * title, URL and summary.
     */
    protected ShareContent shareContent;
    protected List<Entity> mShareItemList;
    /**
     * Replaced by a new dialog on each showShareDialog call.
     */
    protected ShareDialog mShareDialog;
    protected ShareTypeEnum mShareType;
    protected SharePlatformActions mShareAction;

    private static final String TAG = "ShareDialogHelper";

    public ShareDialogHelper(final Activity act, final SharePlatformActions shareAction) {
        // Defaults the type to NORMAL, which keeps every entry of the menu list.
        this(act, shareAction, ShareTypeEnum.NORMAL);
    }

    public ShareDialogHelper(final Activity activity, final SharePlatformActions shareAction, final ShareTypeEnum shareType) {
        mShareAction = shareAction;
        mActivity = activity;
        mMenuListResId = R.xml.share;
        mShareType = shareType;
    }

    /**
     * Same as the three-argument constructor but also sets the content up front instead of through
     * setShareContent.
     */
    public ShareDialogHelper(final Activity activity, final SharePlatformActions shareAction, final ShareTypeEnum shareType, final ShareContent shareContent) {
        mShareAction = shareAction;
        mActivity = activity;
        mMenuListResId = R.xml.share;
        mShareType = shareType;
        this.shareContent = shareContent;
    }

    /**
     * 关闭分享窗口
     */
    public void dismissShareDialog() {
        if (isShareDialogShowing()) {
            mShareDialog.dismiss();
        }
    }

    /**
     * 从XML获取列表项
     */
    public List<Entity> getShareItemFromXml(Context mContext) {
        // Each remove drops the first element equal to a ShareItem built from the key, if there is
        // one; types without a case, such as NORMAL, leave the list as loaded. For example, QRCODE
        // drops the friend and screenshot entries, while MODULEINFO keeps the friend entry.
        List<Entity> items = CategoryXmlHelper.getShareItemList(mContext, mMenuListResId);
        switch (mShareType) {
            case WEBVIEW:
                items.remove(new ShareItem("tencentweibo"));
                items.remove(new ShareItem("tianyafriend"));
                items.remove(new ShareItem("screenshot"));
                break;
            case QRCODE:
                items.remove(new ShareItem("tianyafriend"));
                items.remove(new ShareItem("screenshot"));
                break;
            case MODULEINFO:
                items.remove(new ShareItem("twitter"));
                items.remove(new ShareItem("screenshot"));
                break;
            // These six types share one rule and remove the same three keys.
            case LIVE:
            case VIDEO:
            case TUSHUO:
            case BOOK:
            case LIVEFORESHOW:
            case SCREENSHOT:
                items.remove(new ShareItem("tianyafriend"));
                items.remove(new ShareItem("twitter"));
                items.remove(new ShareItem("screenshot"));
                break;
            default:
                break;
        }
        return items;
    }

    /**
     * 检查分享窗口是否在显示
     *
     * @return 如果正在显示则为true,否则为false
     */
    public boolean isShareDialogShowing() {
        return mShareDialog != null && mShareDialog.isShowing();
    }

    public void setImagePath(final String imagePath) {
        this.mImagePath = imagePath;
    }

    public void setShareContent(final ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareType(final ShareTypeEnum shareType) {
        mShareType = shareType;
    }

    /**
     * 分享图片
     *
     * @param item 分享窗口项
     */
    public void shareImage(final ShareItem item) {
        String title = null;
        String content = null;
        String url = null;
        if (shareContent != null) {
            title = shareContent.getTitle();
            url = shareContent.getMobileUrl();
            content = shareContent.getSummary();
        }
        // The platform comes from the menu item's key; mImagePath is whatever was last set through
        // setImagePath or showShareDialog(String).
        SharePlatformActions.PlatformEnumType shareType = SharePlatformActions.PlatformEnumType.from(item.getKey());
        ShareAction.ShareActionArg arg = new ShareAction.ShareActionArg(shareType, title, url, mImagePath, content);
        mShareAction.share(arg);
    }

    /**
     * 分享所选项
     *
     * @param item 分享窗口项
     */
    public void shareItem(final ShareItem item) {
        // Chooses by the executor's runtime class, so a subclass such as
        // ShareExecutorBaiduStateImpl takes the text path; an executor of neither class makes the
        // selection do nothing.
        if (mShareAction instanceof ShareNoteExecutor) {
            shareText(item);
        } else if (mShareAction instanceof ShareImageExecutor) {
            shareImage(item);
        }
    }

    /**
     * 分享文本
     *
     * @param item 分享窗口项
     */
    public void shareText(final ShareItem item) {

    }

    /**
     * 显示分享对话窗口
     */
    public void showShareDialog() {
        // A new dialog is built on every call, so its onCreate reloads the menu list with the
        // current share type.
        mShareDialog = new ShareDialog(mActivity, this);
        mShareDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                // The menu key is consumed on press and closes the dialog on release, so it acts
                // as a close key; other keys keep their default handling.
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    } else {
                        if (mShareDialog.isShowing()) {
                            mShareDialog.dismiss();
                        }
                        return true;
                    }
                } else {
                    return false;
                }
            }
        });
        mShareDialog.show();
    }

    /**
     * 显示分享弹出窗口
     *
     * @param imagePath 图片路径
     */
    public void showShareDialog(final String imagePath) {
        // Sets the image path first so that shareImage sees it when an entry is picked.
        mImagePath = imagePath;
        showShareDialog();
    }

    /**
     * 更新分享列表项
     */
    public void updateItems(final List<Entity> items) {
        // The base version stores the list unchanged; subclasses override it to filter or add
        // entries before storing.
        mShareItemList = items;
    }
}
