/*
 * Builds one entry of a "more" menu from a MoreItem by inflating the given layout into the frame
 * and filling in its title, icon, new-action marker and tip. The item is stored as the view's tag
 * beside the shared click listener. For items whose icon comes from the network, the resource
 * drawable set first is replaced by an image loaded from the module's URL. Public methods change
 * tip, title, icon, badge and night-mode style afterwards.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.FindModule;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.ExpandMoreItem;
import cn.ralvonex.light.bo.MoreItem;
import cn.ralvonex.light.util.StyleUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MoreItemView extends FrameLayout {
    private ImageView mSymbol;
    private TextView mTitle;
    private Context mContext;
    private MoreItem mMoreItem;
    private View mView;
    private TextView mTipTv;

    public MoreItemView(Context context, MoreItem moreItem, OnClickListener cl, int resId) {
        super(context);
        init(context, moreItem, cl, resId);
    }

    private void init(Context context, MoreItem moreItem, OnClickListener cl, int resId) {
        mContext = context;
        mMoreItem = moreItem;
        // Inflating with this as root attaches the layout to the frame, so mView is this view and
        // the lookups below find the inflated children.
        mView = LayoutInflater.from(mContext).inflate(resId, this);
        mTitle = (TextView) findViewById(R.id.title);
        mSymbol = (ImageView) findViewById(R.id.symbol);
        mTipTv = (TextView) findViewById(R.id.tvTip);
        String title = moreItem.getText();
        // An empty text falls back to the item's name; the resource drawable set here shows until
        // a network icon replaces it.
        updatedTitle(TextUtils.isEmpty(title) ? moreItem.getName() : title, moreItem.getDrawableResId());
        if (moreItem instanceof ExpandMoreItem && ((ExpandMoreItem) moreItem).isIconFromNet()) {
            ExpandMoreItem temp = (ExpandMoreItem) moreItem;
            FindModule find = temp.getFindModule();
            // 显示网络图片
            ImageLoader.getInstance().displayImage(find.getIconUrl(), mSymbol);
        }
        // The item as tag lets the shared listener tell which entry was clicked.
        setTag(moreItem);
        setOnClickListener(cl);
        setBackgroundResource(R.drawable.btn_profile_bg);
        // The new-action marker is looked up only for layouts other than the vertical one.
        if (resId != R.layout.more_item_vertical) {
            findViewById(R.id.icon).setVisibility(moreItem.isNewAction() ? VISIBLE : GONE);
        }

        // With an empty tip the tip view keeps the layout's own visibility.
        if (!TextUtils.isEmpty(moreItem.getTip())) {
            mTipTv.setVisibility(VISIBLE);
            mTipTv.setText(moreItem.getTip());
        }
    }

    public String getTitle() {
        return mTitle.getText().toString();
    }

    public void onNightModeChanged() {
        mTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
    }

    public void showTip(String tip) {
        mTipTv.setVisibility(VISIBLE);
        mTipTv.setText(tip);
    }

    public void upatedmSymbol() {
        // Unlike init, this skips the isIconFromNet check, so any expand item reloads its icon
        // from the URL.
        if (mMoreItem instanceof ExpandMoreItem) {
            ExpandMoreItem temp = (ExpandMoreItem) mMoreItem;
            FindModule find = temp.getFindModule();
            // 显示网络图片
            ImageLoader.getInstance().displayImage(find.getIconUrl(), mSymbol);
        }
    }

    public void updateMsgImg(boolean isVisible) {
        ImageView imageView = (ImageView) mView.findViewById(R.id.ivNewMsg);
        imageView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void updatedTitle(String title, int drawId) {
        mSymbol.setImageDrawable(getResources().getDrawable(drawId));
        mTitle.setText(title);
    }

}
