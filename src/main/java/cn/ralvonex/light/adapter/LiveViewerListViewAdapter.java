/*
 * Shows a list of live viewers as avatar images, each with a crown badge whose image depends on
 * the viewer's crown level. Every call to getView inflates a fresh row. Only LiveViewer entries
 * are filled in: the avatar starts as the default drawable and AvatarAdapterHelper loads the real
 * avatar by login id.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.LiveViewer;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;

import java.util.List;

public class LiveViewerListViewAdapter extends BaseAdapter {
    private final List<Entity> mEntities;
    private final Activity mContext;
    private final AvatarAdapterHelper mAvatarAdapterHelper;

    public LiveViewerListViewAdapter(List<Entity> entities, Context context) {
        mEntities = entities;
        // The context is cast to Activity, so a constructor call with any other Context throws
        // ClassCastException.
        mContext = (Activity) context;
        mAvatarAdapterHelper = new AvatarAdapterHelper(context);
    }

    @Override
    public int getCount() {
        // The list must be non-null; unlike the other adapters here, there is no null check.
        return mEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return mEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every row is a new inflation and no leftover state from
        // another viewer can appear.
        View view = View.inflate(mContext, R.layout.live_viewer_list_item, null);
        Entity entity = mEntities.get(position);
        // An entry that is not a LiveViewer is returned as the unfilled inflated layout.
        if(entity instanceof LiveViewer) {
            LiveViewer liveViewer = (LiveViewer) entity;
            ImageView iconImageView = (ImageView) view.findViewById(R.id.picture);
            ImageView iconCrown = (ImageView) view.findViewById(R.id.live_crown);
            // Levels 1, 2 and 3 each pick a crown drawable. A level above 3 shows the crown view
            // with the image the layout defines, and 0 or a negative level hides it.
            if (liveViewer.getCrownLevel() > 0) {
                iconCrown.setVisibility(View.VISIBLE);
                if (liveViewer.getCrownLevel() == 1) {
                    iconCrown.setImageResource(R.drawable.live_crown_1);
                }
                if (liveViewer.getCrownLevel() == 2) {
                    iconCrown.setImageResource(R.drawable.live_crown_2);
                }
                if (liveViewer.getCrownLevel() == 3) {
                    iconCrown.setImageResource(R.drawable.live_crown_3);
                }
            } else {
                iconCrown.setVisibility(View.GONE);
            }
            // get avatar photo
            iconImageView.setImageResource(R.drawable.useravatar);
            // The placeholder set just above stays until the helper supplies the avatar for this
            // login id.
            mAvatarAdapterHelper.showAvatar(iconImageView, liveViewer.getLoginId());
        }
        return view;
    }
}
