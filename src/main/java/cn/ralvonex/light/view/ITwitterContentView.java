/*
 * Declares the contract for a view that shows one twitter post: callers fill it from an Entity
 * using image, avatar and display-option helpers, attach listeners for images, footer buttons,
 * avatar and delete, and notify it when night mode changes.
 */
package cn.ralvonex.light.view;

import android.view.View;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.adapter.image.MoodImageGetter;
import cn.ralvonex.twitter.bo.TwitterBo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public interface ITwitterContentView {
    interface OnUpdateTwitterCommentEventListener {
        /**
         * 更新海贴的一条回复事件
         *
         * @param twitter        海贴
         * @param twitterComment 海贴评论
         */
        void onUpdateTwitterComment(TwitterBo twitter, String twitterComment);
    }

    void setUpdateTwitterCommentListener(OnUpdateTwitterCommentEventListener listener);

    /**
     * 填充数据
     */
    void fillData(Entity entity, MoodImageGetter imageGetter, AvatarAdapterHelper helper, DisplayImageOptions option);

    /**
     * 设置图片点击事件
     */
    void setImageClickListener(View.OnClickListener listener);

    /**
     * 设置底部导航按钮事件
     */
    void setFooterButtonClickListener(View.OnClickListener listener);

    /**
     * 用户头像点击事件
     */
    void setAvatarClickListener(View.OnClickListener listener);

    /**
     * 删除
     */
    void setDeleteClickListener(View.OnClickListener listener);

    void setMobilePicUrlBase(String versionName, String mobilePicUrl);

    /**
     * 日/夜间模式更改时调用
     */
    void onNightModeChanged();

    /**
     * Returns the Android view that displays the post, for callers to place in their layout.
     */
    View getView();
}
