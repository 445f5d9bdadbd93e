/*
 * Shows SimpleUser entries with a name, an avatar and, unless isSelectFriend is set, a checkbox.
 * Checked users are collected in selectedUsers through onCheckedChanged, which finds each row's
 * user through the checkbox tag. Rows whose entity is not a SimpleUser are returned inflated but
 * unbound.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.SimpleUser;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.twitter.adapter.ArrayAdapterEx;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人adapter
 */
public class ContactListAdapter extends ArrayAdapterEx<Entity> implements
		CompoundButton.OnCheckedChangeListener {
	private final AvatarAdapterHelper avatarAdapterHelper;
	/**
	 * Membership tests in contains and remove rely on SimpleUser equality.
	 */
	private final List<SimpleUser> selectedUsers = new ArrayList<SimpleUser>();
	private final Context context;
	private final boolean isSelectFriend;

	/**
	 * ContactListAdapter constructor
	 */
	public ContactListAdapter(Context context, List<Entity> data,
			AvatarAdapterHelper avatarAdapterHelper) {
		// Defaults isSelectFriend to false, so checkboxes are shown.
		this(context, data, avatarAdapterHelper, false);
	}

	/**
	 * ContactListAdapter constructor
	 */
	public ContactListAdapter(Context context, List<Entity> data,
			AvatarAdapterHelper avatarAdapterHelper, boolean isSelectFriend) {
		super(context, R.layout.contact_listitem, R.id.txt_name, data);
		this.context = context;
		this.avatarAdapterHelper = avatarAdapterHelper;
		this.isSelectFriend = isSelectFriend;
	}

	/**
	 * 返回选中的用户列表
	 */
	public List<SimpleUser> getSelectUser() {
		// Returns the live list, so later checks and unchecks still change what the caller holds.
		return selectedUsers;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Entity entity = getItem(position);
		if (convertView == null) {
			convertView = View
					.inflate(getContext(), R.layout.contact_listitem, null);
		}
		if (!(entity instanceof SimpleUser)) {
			return convertView;
		}

		SimpleUser user = (SimpleUser) entity;
		TextView userName = (TextView) convertView
				.findViewById(R.id.txt_name);
		userName.setText(user.getUserName());
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
		//isSelectFriend 为 true 时不显示checkbox
		if (!isSelectFriend) {
			CheckBox box = (CheckBox) convertView.findViewById(R.id.selected);
			box.setTag(user);
			box.setVisibility(View.VISIBLE);
			// The listener is detached first, so restoring the checked state on a recycled row
			// does not fire onCheckedChanged and add or remove a user.
			box.setOnCheckedChangeListener(null);
			box.setChecked(selectedUsers.contains(user));
			box.setOnCheckedChangeListener(this);
		}
		
		// The default avatar is reset on every bind. The real avatar is requested only when
		// avatars are enabled in the user configuration and a helper was supplied.
		avatar.setImageResource(R.drawable.useravatar);
		if (UserConfigurationUtils.getConfig(context).isDisplayAvatar()
				&& avatarAdapterHelper != null) {
			avatarAdapterHelper.showAvatar(avatar, user.getUserId());
		}
		
		userName.setTextColor(context.getResources().getColor(StyleUtils.getMainColorRes(context)));
		convertView.setBackgroundResource(StyleUtils.getListItemBgRes(context));
		return convertView;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The checkbox tag holds the row's user, as set in getView.
		SimpleUser user = (SimpleUser) buttonView.getTag();
		if (isChecked) {
			selectedUsers.add(user);
		} else {
			selectedUsers.remove(user);
		}
	}
}
