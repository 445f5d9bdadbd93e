/*
 * Lists contacts alphabetically, with letter headers and, unless isSelectFriend is set, a checkbox
 * on each row for picking several users. getView binds only RalvonexUserBo entries. initItemView
 * fills the name and avatar, restores the checkbox from selectedUsers, and shows a catalog header
 * on the row whose position equals the first position of its section. Checkbox changes arrive in
 * onCheckedChanged, which adds or removes the tagged user, and getSelectUser returns that same
 * list. The header logic needs the entries sorted by their sort letters.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.twitter.adapter.ArrayAdapterEx;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表
 *
 */
public class MultiContactListAdapter extends ArrayAdapterEx<Entity> implements CompoundButton.OnCheckedChangeListener,
        SectionIndexer {
    private final Context context;
    private final AvatarAdapterHelper avatarAdapterHelper;
    /**
     * Kept across view recycling, and checkboxes are restored from it. contains and remove rely on
     * RalvonexUserBo equality.
     */
    private final List<RalvonexUserBo> selectedUsers = new ArrayList<RalvonexUserBo>();
    private final boolean isSelectFriend;
    /**
     * This is the same list handed to the superclass; the section lookups index it directly, up to
     * the count getCount reports.
     */
    private final List<Entity> entities;

    public MultiContactListAdapter(Context context, List<Entity> mEntitys, AvatarAdapterHelper avatarAdapterHelper) {
        this(context, mEntitys, avatarAdapterHelper, false);
    }


    public MultiContactListAdapter(Context context, List<Entity> mEntitys, AvatarAdapterHelper avatarAdapterHelper, boolean isSelectFriend) {
        super(context, R.layout.multi_contact_listitem, R.id.txt_name, mEntitys);
        this.context = context;
        this.avatarAdapterHelper = avatarAdapterHelper;
        this.isSelectFriend = isSelectFriend;
        entities = mEntitys;
    }

    private void initItemView(int position, Entity item, View convertView) {

        RalvonexUserBo user = (RalvonexUserBo) item;
        TextView name = (TextView) convertView.findViewById(R.id.txt_name);
        name.setText(user.getName());

        ImageView avatarImg = (ImageView) convertView.findViewById(R.id.avatar);

        // In friend-select mode the checkbox is neither shown nor bound, so no selection is
        // collected.
        if (!isSelectFriend) {
            CheckBox cb = (CheckBox) convertView.findViewById(R.id.selected);
            cb.setTag(user);
            cb.setVisibility(View.VISIBLE);
            // The listener is detached before setChecked, so restoring a recycled checkbox does
            // not fire onCheckedChanged and add or remove the wrong user.
            cb.setOnCheckedChangeListener(null);
            cb.setChecked(selectedUsers.contains(user));
            cb.setOnCheckedChangeListener(this);
        }
        //设置头像
        avatarImg.setImageResource(R.drawable.useravatar);
        // A remote avatar replaces the default only when the user config allows avatars and a
        // helper was supplied.
        if (UserConfigurationUtils.getConfig(context).isDisplayAvatar()) {
            if (this.avatarAdapterHelper != null)
                avatarAdapterHelper.showAvatar(avatarImg, user.getUserId());
        }
        name.setTextColor(context.getResources().getColor(
                StyleUtils.getMainColorRes(context)));
        convertView.setBackgroundResource(StyleUtils.getCommenColorfffff(context));
        TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
        catalog.setBackgroundResource(StyleUtils.getCommenColorefefef(context));
        // Example: with sort letters A, A, B on rows 0 to 2, rows 0 and 1 give section 65, and
        // getPositionForSection(65) is 0, so only row 0 shows the A header and row 2 shows B.
        int section = getSectionForPosition(position);
        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(user.getSortLetters());
            catalog.setTextColor(context.getResources().getColor(StyleUtils.getMainColorRes(context)));
            View divider1 = convertView.findViewById(R.id.divider1);
            divider1.setBackgroundResource(StyleUtils.getCommenColore0e0e0e0(context));
            divider1.setVisibility(View.VISIBLE);
        } else {
            catalog.setVisibility(View.GONE);
            // Hiding divider1 on non-first rows stops a recycled header row's divider from
            // carrying over.
            WidgetUtils.setGone(convertView, R.id.divider1);
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // This is a linear scan that returns the first row whose upper-cased initial equals the
        // section, so each getView repeats it.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = ((RalvonexUserBo) entities.get(i)).getSortLetters();
            if (TextUtils.isEmpty(sortStr)) {
                // The scan stops with -1 at the first row with empty sort letters, so matches
                // after such a row are not reached.
                return -1;
            }
            char sortchar = sortStr.toUpperCase().charAt(0);
            if (sortchar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the first char as an int, e.g. "A" gives 65. Null or empty sort letters give -1.
        RalvonexUserBo content = (RalvonexUserBo) entities.get(position);
        if (!TextUtils.isEmpty(content.getSortLetters())) {
            return content.getSortLetters().charAt(0);
        }
        return -1;
    }

    /**
     * Returns the adapter's own list, so later checks change what the caller holds.
     */
    public List<RalvonexUserBo> getSelectUser() {
        return selectedUsers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Entity entity = (Entity) getItem(position);
        View view;
        if (convertView == null) {
            view = View.inflate(getContext(), R.layout.multi_contact_listitem, null);
        } else {
            view = convertView;
        }
        // Entries that are not RalvonexUserBo get the layout without any data bound.
        if (entity instanceof RalvonexUserBo) {
            initItemView(position, entity, view);
        }
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        RalvonexUserBo user = (RalvonexUserBo) buttonView.getTag();
        if (isChecked) {
            selectedUsers.add(user);
        } else {
            // remove drops only the first user equal to the tagged one.
            selectedUsers.remove(user);
        }
    }

}
