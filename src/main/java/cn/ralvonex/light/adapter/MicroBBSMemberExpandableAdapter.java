/*
 * Shows group members in an expandable list with two fixed groups: group 0 lists managers from
 * mManageList and group 1 lists ordinary members from mMemberList. Group headers are styled
 * TextViews whose text comes from the string ids in mGroupResIds. Child rows show the member's
 * avatar, display name, a badge, a relationship label and a highlighted background when the member
 * is checked. The lists and the avatar helper are supplied through setters and are read on every
 * count and bind.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MicrobbsMemberInfo;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;

import java.util.List;

/**
 * 小组成员适配adapter
 */
public class MicroBBSMemberExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Index order matters: getChild and getChildrenCount map index 0 to the manager list and any
     * other index to the member list.
     */
    private final int[] mGroupResIds = new int[] {R.string.new_microbbs_owner,
            R.string.blog_detail_info_owner_label};

    private List<Entity> mMemberList;

    private List<Entity> mManageList;

    private final Context mContext;

    /**
     * Left padding applied to each group header in getGroupView.
     */
    private final int paddingleft;

    private AvatarAdapterHelper avatarAdapterHelper;

    /**
     * setManageList, setMemberList and setAvatarAdapterHelper must be called before the list is
     * shown, because they are used without null checks.
     */
    public MicroBBSMemberExpandableAdapter(Context context) {

        this.mContext = context;
        paddingleft = mContext.getResources()
                .getDimensionPixelSize(R.dimen.template_7_8_marginleft);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Any group index other than 0 reads from the member list.
        if (groupPosition == 0) {
            return mManageList.get(childPosition);
        } else {
            return mMemberList.get(childPosition);
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.secret_microbbs_member_list_item, null);
        }
        bindView(convertView, groupPosition, childPosition);

        return convertView;
    }

    /**
     * Only MicrobbsMemberInfo entities are bound; any other entity leaves the row as it was
     * inflated or last bound.
     */
    private void bindView(View convertView, int groupPosition, int childPosition) {
        Entity entity = (Entity) getChild(groupPosition, childPosition);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);

        TextView memberName = (TextView) convertView.findViewById(R.id.member_name);
        if (entity instanceof MicrobbsMemberInfo) {
            TextView relationship = (TextView) convertView.findViewById(R.id.relationship);
            MicrobbsMemberInfo member = (MicrobbsMemberInfo) entity;
            // The default avatar is set before the helper loads the member's avatar, so a reused
            // row does not show a previous user's picture.
            avatar.setImageResource(R.drawable.useravatar);
            avatarAdapterHelper.showAvatar(avatar, member.getUserId());

            // The true name is shown when it is non-empty; otherwise the user name is shown.
            if (!TextUtils.isEmpty(member.getUserTrueName())) {
                memberName.setText(member.getUserTrueName());
            } else {
                memberName.setText(member.getUserName());
            }

            if (member.getPayType() == 1) {
                convertView.findViewById(R.id.dahao).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.dahao).setVisibility(View.GONE);
            }

            // Friend takes priority. Otherwise special == 1 or a positive follow value shows the
            // follow label, and anything else hides the label. For example, friend 0, special 0,
            // follow 3 shows the follow label.
            if (member.getFriend() == 1) {
                relationship.setVisibility(View.VISIBLE);
                relationship.setText(mContext.getString(R.string.microbbs_member_relationship_friend));
            } else if (member.getSpecial() != 1 && member.getFollow() <= 0) {
                relationship.setVisibility(View.GONE);
            } else {
                relationship.setVisibility(View.VISIBLE);
                relationship.setText(mContext.getString(R.string.microbbs_member_relationship_follow));
            }

            memberName.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
            relationship.setTextColor(mContext.getResources()
                    .getColor(StyleUtils.getSecondaryColorRes(mContext)));
            final int backgroundRes = StyleUtils.getListItemBgRes(mContext);
            // The normal background is set first so a reused row loses the selected background
            // when its member is no longer checked.
            convertView.setBackgroundResource(backgroundRes);
            if (member.isChecked()) {

                final int backgroundSelected = StyleUtils.getListItemSelectedBg(mContext);
                convertView.setBackgroundResource(backgroundSelected);
            }

            convertView.findViewById(R.id.divider).setBackgroundResource(StyleUtils.getSectionLine(mContext));

        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == 0) {
            return mManageList.size();
        } else {
            return mMemberList.size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupResIds[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return mGroupResIds.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        int resId = (Integer) getGroup(groupPosition);

        // A new header view is inflated and fully styled on every call, choosing between the night
        // and normal color resources through StyleUtils.
        TextView textView = (TextView) View.inflate(mContext, R.layout.microbbs_member_item, null);
        textView.setText(resId);

        textView.setPadding(paddingleft, 0, 0, 0);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setTextColor(mContext.getResources()
                .getColor(StyleUtils.getColorOrDrawable(mContext, R.color.text_white,
                        R.color.template_7_group_tv_textcolor)));

        textView.setBackgroundColor(mContext.getResources()
                .getColor(StyleUtils.getColorOrDrawable(mContext, R.color.sectionline_night_bg,
                        R.color.sectionline_normal_bg)));
        textView.setTextSize(13.0f);
        return textView;
    }

    @Override
    public boolean hasStableIds() {
        // Child ids are positions, so they are not stable across list changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public List<Entity> getMemberList() {
        return mMemberList;
    }

    public void setMemberList(List<Entity> memberList) {
        this.mMemberList = memberList;
    }

    public List<Entity> getManageList() {
        return mManageList;
    }

    public void setManageList(List<Entity> manageList) {
        this.mManageList = manageList;
    }

    public AvatarAdapterHelper getAvatarAdapterHelper() {
        return avatarAdapterHelper;
    }

    public void setAvatarAdapterHelper(AvatarAdapterHelper avatarAdapterHelper) {
        this.avatarAdapterHelper = avatarAdapterHelper;
    }

}
