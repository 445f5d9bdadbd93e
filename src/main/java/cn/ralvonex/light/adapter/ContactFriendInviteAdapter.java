/*
 * Lists ContactBookInfo entries by contact name in contactfriendinvite_item rows. The name
 * TextView is cached in a ViewHolder stored as the row's tag. The background and text colour come
 * from StyleUtils on every bind, and setEntityList swaps the list and refreshes it.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.ContactBookInfo;
import cn.ralvonex.light.util.StyleUtils;

import java.util.List;

public class ContactFriendInviteAdapter extends BaseAdapter {
	private Context mContext;
	private List<ContactBookInfo> mContactBookList;

	public ContactFriendInviteAdapter(Context mContext,
			List<ContactBookInfo> mContactBookList) {
		this.mContext = mContext;
		this.mContactBookList = mContactBookList;
	}

	public int getCount() {
		// The list must not be null, since size() is called without a check.
		return mContactBookList.size();
	}

	public Object getItem(int position) {
		return mContactBookList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// 1、为convertView 创建一个容器
		ContactBookInfo entity = mContactBookList.get(position);
		// 2、如果说convertview是不存在的，那么就需要初始化，
		if (convertView == null) {
			// 初始化获取converView;
			convertView = View.inflate(mContext,
					R.layout.contactfriendinvite_item, null);
			// The holder is built only for newly inflated rows; recycled rows reuse the holder
			// from their tag.
			holder = new ViewHolder();
			// 获取convertView中的各个组件
			holder.name = (TextView) convertView.findViewById(R.id.tv_item);
			// 将容器放入到convertView
			convertView.setTag(holder);
		} else {
			// 4、使用过或者布局加载结束，就从convertView拿出容器，以后就可以直接使用
			holder = (ViewHolder) convertView.getTag();
		}
		// The background layout is looked up on every bind instead of being held in the holder.
		RelativeLayout rl_mainview = (RelativeLayout) convertView.findViewById(R.id.rl_mainview);
		rl_mainview.setBackgroundResource(StyleUtils.getInviteFriendListItemBgRes(mContext));
		holder.name.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
		// 6、更新UI
		holder.name.setText(entity.getContactName());
		return convertView;
	}

	static class ViewHolder {
		public TextView name;
	}

	public void setEntityList(List<ContactBookInfo> mContactBookList) {
		// Keeps the caller's list reference instead of copying it, then makes the list redraw
		// every row.
		this.mContactBookList = mContactBookList;
		notifyDataSetChanged();
	}

}
