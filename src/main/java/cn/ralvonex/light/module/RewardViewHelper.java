/*
 * Shows or hides the reward section of a forum note page, which is inflated on demand from a
 * ViewStub. fillReward hides the section when the page has no rewarders. Otherwise it inflates the
 * section on the first call or re-shows the view from an earlier call, then colours the title for
 * day or night mode and fills it with the rewarder count and the reward total. Callers must keep
 * the returned view and pass it back as rewardView, because a ViewStub can be inflated only once.
 */
package cn.ralvonex.light.module;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.RewarderBo;
import cn.ralvonex.bo.RewarderList;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.view.CatchClickableLinearLayout;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;

public class RewardViewHelper {
    private Activity mActivity;

    public RewardViewHelper(Activity activity) {
        mActivity = activity;
    }

    public View fillReward(ForumNotePageList forumNotePageList, ViewStub rewardViewStub, View rewardView) {
        if (rewardViewStub == null) {
            return null;
        }
        RewarderList rewarderList = forumNotePageList.getRewarderList();
        // A missing RewarderList, a null list and an empty list all count as no rewarders. In that
        // case the section is hidden if it already exists, it stays uninflated otherwise, and the
        // possibly null rewardView is returned unchanged.
        if (rewarderList == null || rewarderList.getList() == null || rewarderList.getList().size() <= 0) {
            if (rewardView != null) {
                rewardView.setVisibility(View.GONE);
            }
            return rewardView;
        }

        if (rewardView == null) {
            rewardView = rewardViewStub.inflate();
        } else {
            rewardView.setVisibility(View.VISIBLE);
        }

        if (rewardView instanceof CatchClickableLinearLayout) {
            ((CatchClickableLinearLayout) rewardView).setIsIntercept(true);
        }

        UserConfiguration userConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(mActivity);
        // The title is looked up in the whole activity rather than inside rewardView, so the
        // inflated layout must already be part of the activity's view hierarchy.
        TextView tvrewardtitle = (TextView) mActivity.findViewById(R.id.tvrewardtitle);
        if (userConfig != null && userConfig.isNightMode()) {
            tvrewardtitle.setTextColor(mActivity.getResources().getColor(R.color.noteitem_content_text_night));
        } else {
            tvrewardtitle.setTextColor(mActivity.getResources().getColor(R.color.noteitem_content_text));
        }

        // The same strings serve as format arguments and as the substrings to highlight; for
        // example, totals of 3 and 50 give "3" and "50", and both are drawn in the reward button
        // colour.
        String userCount = String.valueOf(rewarderList.getTotal());
        String rewardCount = String.valueOf(rewarderList.getTotalShang());

        String rewardNoteTitle = mActivity.getString(R.string.reward_note_title_text, userCount, rewardCount);
        WidgetUtils.setTextInDeffirentColors(mActivity, new String[]{userCount, rewardCount}, rewardNoteTitle, new int[]{R.color.reward_button_color,
                R.color.reward_button_color}, tvrewardtitle);
        return rewardView;
    }

    private void addRewarderAvatar(LinearLayout rewarderListLayoutView, Entity entity) {
        View rewarder = View.inflate(mActivity, R.layout.rewarderlist_item, null);
        ImageView iv = (ImageView) rewarder.findViewById(R.id.iv);
        // The entity must be a RewarderBo or this cast throws ClassCastException. The placeholder
        // image is set before showAvatar is asked to load the avatar for the user id.
        final RewarderBo rewarderinfo = (RewarderBo) entity;
        AvatarAdapterHelper avatarHelper = new AvatarAdapterHelper(mActivity);
        iv.setImageResource(R.drawable.useravatar);
        avatarHelper.showAvatar(iv, rewarderinfo.getDoUserId());
        rewarder.setBackgroundResource(StyleUtils.getListItemBgRes(mActivity));
        rewarderListLayoutView.addView(rewarder);
    }

}
