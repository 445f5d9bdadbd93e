/*
 * Extends the top bar so its centre can show either a round avatar with a user name or the text
 * title. Centre visibility depends on two fields: the status decides whether anything shows, and
 * the type picks image or text. setCenterButtonStatus and setCenterButtonType both rerun the same
 * rule, so calling them in either order ends in the same state. The attribute constructor reads
 * the type, the status and an optional image from the upbar styleable, then applies the rule once.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.ralvonex.light.R;

/**
 * 顶部栏，中间可显示头像和用户名
 */
public class UpbarExView extends UpbarView implements View.OnClickListener, View.OnTouchListener {

    private CircleImageView ivCenterImgView;

    private View rlCenterImgView;

    private TextView userName;

    /**
     * Defaults to none, which hides all centre content until a status is set.
     */
    private UpbarView.UpbarButtonStatus centerButtonStatus = UpbarView.UpbarButtonStatus.none;

    /**
     * Only image and text change visibility; any other type leaves the current views as they are.
     */
    private UpbarView.UpbarButtonType centerButtonType = UpbarView.UpbarButtonType.text;


    public CircleImageView getCenterImgView() {
        return ivCenterImgView;
    }

    public UpbarExView(Context context) {
        super(context);
    }

    /**
     * 初始化
     */
    @Override
    protected void initView() {
        super.initView();
        // rlCenterImgView is the container that gets shown or hidden, not the avatar view itself.
        rlCenterImgView = findViewById(R.id.centerimgRL);
        ivCenterImgView = findViewById(R.id.avatar);
        userName = findViewById(R.id.useName);
    }

    /**
     * 设置中间图片
     *
     * @param image
     */
    public void setCenterButtonImage(Drawable image) {
        ivCenterImgView.setImageDrawable(image);
    }

    /**
     * 设置显示状态
     *
     * @param status
     */
    public void setCenterButtonStatus(UpbarView.UpbarButtonStatus status) {
        this.centerButtonStatus = status;
        // A null status is treated like none, so all four centre views are hidden; any other
        // status defers to the type rule.
        if (centerButtonStatus == null || centerButtonStatus == UpbarView.UpbarButtonStatus.none) {
            tvTitle.setVisibility(GONE);
            tvTitleCenter.setVisibility(GONE);
            btCenterTextButton.setVisibility(GONE);
            rlCenterImgView.setVisibility(GONE);
        } else {
            setCenterButtonType(centerButtonType);
        }
    }

    /**
     * 设置中间按钮的类型
     *
     * @param type
     */
    public void setCenterButtonType(UpbarView.UpbarButtonType type) {
        this.centerButtonType = type;
        if (centerButtonStatus == null || centerButtonStatus == UpbarView.UpbarButtonStatus.none) {
            tvTitle.setVisibility(GONE);
            tvTitleCenter.setVisibility(GONE);
            btCenterTextButton.setVisibility(GONE);
            rlCenterImgView.setVisibility(GONE);
        } else {
            // The centre content follows the type: the image view for image, the title for text.
            if (centerButtonType == UpbarView.UpbarButtonType.image) {
                // Only the image container and tvTitle are switched here; tvTitleCenter and
                // btCenterTextButton keep their visibility, for example still GONE after an
                // earlier none status.
                tvTitle.setVisibility(GONE);
                rlCenterImgView.setVisibility(VISIBLE);
            } else if (centerButtonType == UpbarView.UpbarButtonType.text) {
                rlCenterImgView.setVisibility(GONE);
                tvTitle.setVisibility(VISIBLE);
            }
        }
    }

    public void setUserName(String userName) {
        this.userName.setText(userName);
        // The name becomes visible on every call, even for an empty string, and nothing here hides
        // it again.
        this.userName.setVisibility(VISIBLE);
    }

    public UpbarExView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.upbar);

        // Attribute index 3 holds the centre type (default 0) and index 1 the status (default 1);
        // the enums' valueOf(int) maps both ints to values.
        int centerBtnTypeIndex = typedArray.getInt(3, 0);
        int centerBtnStatusIndex = typedArray.getInt(1, 1);

        this.centerButtonType = UpbarView.UpbarButtonType.valueOf(centerBtnTypeIndex);
        this.centerButtonStatus = UpbarView.UpbarButtonStatus.valueOf(centerBtnStatusIndex);

        // 设置中图
        Drawable centerImage = typedArray.getDrawable(0);
        // If no drawable is given, the avatar keeps whatever the layout set.
        if (centerImage != null) {
            setCenterButtonImage(centerImage);
        }

        // Applying the status here, after the type is stored, runs the full visibility rule once;
        // recycle() then releases the TypedArray after its last read.
        setCenterButtonStatus(centerButtonStatus);
        typedArray.recycle();
    }
}
