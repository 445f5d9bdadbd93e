/*
 * Feeds a list view with two optional sections: stored users from entities, then accounts from
 * mAccountList, each preceded by a header row whose title comes from a string resource. getCount
 * and getItem share the same position arithmetic. getView relies on the type getItem returns to
 * pick one of three bindView overloads, which reuse a single row layout and switch between its
 * header part and its content part. Each content row tags its right-hand view with its data object
 * and gives it the shared click listener, so the listener identifies the row from the tag.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserAccount;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.pulltorefresh.SwipeListViewTouchListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.user.LoginUserManager;

import java.util.List;

public class AccountListAdapter extends BaseAdapter implements
        SwipeListViewTouchListener.IsAllowSwipeAtPosition {

    private final List<UserAccount> mAccountList;
    private final List<UserStoreBo> entities;
    private final View.OnClickListener mOncClickListener;
    private final Configuration configuration;
    private final Context mContext;
    private boolean mIsEditable = false;
    /**
     * Header titles, read once in the constructor; getItem returns them at the two header
     * positions, and getView binds them through the String overload.
     */
    private String loginedList = null;
    private String loginingList = null;

    public AccountListAdapter(Context context, final List<UserStoreBo> entities,
                              final List<UserAccount> accountList, Configuration configuration,
                              View.OnClickListener oncClickListener) {
        mContext = context;
        this.entities = entities;
        this.mAccountList = accountList;
        this.configuration = configuration;
        this.mOncClickListener = oncClickListener;
        loginedList = context.getString(R.string.account_logined);
        loginingList = context.getString(R.string.account_nologined);
    }

    @Override
    public int getCount() {
        // Each non-empty list adds one header row plus its items, while a null or empty list adds
        // nothing. Example: 2 stored users and 3 accounts give 1 + 2 + 1 + 3 = 7 rows.
        int count = 0;
        if (entities != null && entities.size() > 0) {
            count += 1;
            count += entities.size();
        }
        if (mAccountList != null && mAccountList.size() > 0) {
            count += 1;
            count += mAccountList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // loginCount is the size of the first section, header included, computed exactly as in
        // getCount so that both methods agree on positions.
        int loginCount = 0;
        if (entities != null && entities.size() > 0) {
            loginCount += 1;
            loginCount += entities.size();
        }
        if (position < loginCount) {
            if (position == 0) {
                return loginedList;
            }
            return entities.get(position - 1);
        } else {
            // Positions past the first section are rebased, and offset 0 is the second header.
            // With 2 stored users loginCount is 3, so position 5 gives count 2 and returns
            // mAccountList.get(1). With no stored users, position 0 lands here and yields the
            // second header.
            int count = position - loginCount;
            if (count == 0) {
                return loginingList;
            }
            return mAccountList.get(count - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row carries its ViewHolder in its tag, so the findViewById lookups run only
        // when a row is first inflated.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.account_list_item, null);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.title);
            holder.image = (ImageView) convertView.findViewById(R.id.icon);
            holder.group = convertView.findViewById(R.id.group);
            holder.grouptitle = (TextView) convertView.findViewById(R.id.grouptitle);
            holder.rightView = convertView.findViewById(R.id.right_view);
            holder.delete = (TextView) holder.rightView.findViewById(R.id.btn_delete);
            holder.sectionLine = convertView.findViewById(R.id.sectionline);
            holder.contentView = convertView.findViewById(R.id.contentview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The item type decides the binding: UserStoreBo and UserAccount rows show the content
        // part, and anything else is treated as a header title.
        Object object = getItem(position);
        if (object instanceof UserStoreBo) {
            bindView(holder, (UserStoreBo) object);
        } else if (object instanceof UserAccount) {
            bindView(holder, (UserAccount) object);
        } else {
            bindView(holder, object.toString());
        }
        convertView.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));

        return convertView;
    }

    @Override
    public boolean isAllowSwipeAtPosition(int position) {
        return false;
    }

    /**
     * Stored-user row: its right button shows the settings title. The row of the logged-in user,
     * matched case-insensitively on user name, shows the icon and link-coloured text.
     */
    private void bindView(ViewHolder holder, UserStoreBo accountBo) {
        String userName = accountBo.getUserName();
        String loginUserName = LoginUserManager.getLoginUserName(configuration);

        holder.group.setVisibility(View.GONE);
        holder.contentView.setVisibility(View.VISIBLE);
        holder.rightView.setTag(accountBo);
        holder.rightView.setOnClickListener(mOncClickListener);
        holder.delete.setText(R.string.main_menu_title_setting);

        if (loginUserName != null && loginUserName.equalsIgnoreCase(userName)) {
            holder.image.setVisibility(View.VISIBLE);
            holder.name.setTextColor(mContext.getResources().getColor(R.color.text_link_color));
        } else {
            holder.image.setVisibility(View.GONE);
            holder.name.setTextColor(mContext.getResources().getColor(
                    StyleUtils.getMainColorRes(mContext)));
        }
        User user = accountBo.getUser();
        // A mobile number longer than four characters is masked to its first three digits, so a
        // user with 12345678901 shows as name(123********).
        if (user != null && user.getMobileNumber() != null && user.getMobileNumber().length() > 4) {
            holder.name.setText(userName + "(" + user.getMobileNumber().substring(0, 3)
                    + "********" + ")");
        } else {
            holder.name.setText(userName);
        }
    }

    /**
     * Account row: no icon, main text colour, and a right button labelled delete; the tag carries
     * the UserAccount for the click listener.
     */
    private void bindView(ViewHolder holder, UserAccount accountBo) {
        String userName = accountBo.getUserName();

        holder.group.setVisibility(View.GONE);
        holder.contentView.setVisibility(View.VISIBLE);
        holder.image.setVisibility(View.GONE);
        holder.rightView.setTag(accountBo);
        holder.rightView.setOnClickListener(mOncClickListener);
        holder.delete.setText(R.string.delete);
        holder.name.setText(userName);
        holder.name.setTextColor(mContext.getResources().getColor(
                StyleUtils.getMainColorRes(mContext)));
    }


    /**
     * Header row: hides the content part and the section line, and shows the group title on the
     * app background colour.
     */
    private void bindView(ViewHolder holder, String logined) {
        holder.contentView.setVisibility(View.GONE);
        holder.sectionLine.setVisibility(View.GONE);

        holder.group.setVisibility(View.VISIBLE);
        holder.group.setBackgroundColor(StyleUtils.getAppBackgroundColor(mContext));
        holder.grouptitle.setText(logined);
        holder.grouptitle.setTextColor(mContext.getResources().getColor(
                StyleUtils.getSecondaryColorRes(mContext)));
    }

    /**
     * True when there are no stored users, a null list included, whatever the accounts section
     * holds.
     */
    public boolean isEmptyByLoginUser() {
        if (entities == null || entities.size() == 0) {
            return true;
        }
        return false;
    }

    public void setEditable(boolean isEditable) {
        mIsEditable = isEditable;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView name;
        ImageView image;
        View group;
        View rightView;
        TextView grouptitle;
        TextView delete;
        View divider;
        View sectionLine;
        View contentView;
    }

}
