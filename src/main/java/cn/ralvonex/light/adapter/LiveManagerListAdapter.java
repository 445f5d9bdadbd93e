/*
 * Lists live managers with a name and an avatar. getView reuses convertView when one is given, but
 * looks up its child views again on every bind, and only LiveManagerBo items fill them. Avatars
 * load through an AvatarAdapterHelper created from the activity.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.LiveManagerBo;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;

import java.util.List;

public class LiveManagerListAdapter extends BaseAdapter {
    private final Activity mActivity;
    private List<Entity> entities;
    private final AvatarAdapterHelper imageAdapterHelper;

    public LiveManagerListAdapter(Activity activity, List<Entity> entities) {
        this.mActivity = activity;
        this.entities = entities;
        imageAdapterHelper = new AvatarAdapterHelper(activity);
    }

    @Override
    public int getCount() {
        // entities must be non-null, because there is no fallback for a missing list.
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fetched through getItem, so the same list index drives both the count and the row.
        Object object = getItem(position);
        View view = convertView;
        if (view == null) {
            view = View.inflate(mActivity, R.layout.live_manager_listitem, null);
        }
        ImageView iv_manager_avatar = (ImageView) view.findViewById(R.id.iv_manager_avatar);
        TextView tvName = (TextView) view.findViewById(R.id.tv_manager_name);
        ImageView iv_manager_gender = (ImageView) view.findViewById(R.id.iv_manager_gender);

        // Items of other types leave the row as it was inflated or last bound.
        if (object instanceof LiveManagerBo) {
            LiveManagerBo managerBo = (LiveManagerBo) object;
            if (managerBo != null) {
                tvName.setText(managerBo.getUserName());
                imageAdapterHelper.showAvatar(iv_manager_avatar, managerBo.getUserId(),true);
            }
        }
        return view;
    }
}
