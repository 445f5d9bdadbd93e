/*
 * Binds a list of entities to rows that show a name and an avatar, and handles two entity kinds:
 * ModuleManager and BlogAdminInfo. getView builds each row from scratch. It picks the full or the
 * simple layout from the mIsSimpleView flag that setIsSimpleView sets, then fills the row
 * according to the entity's runtime type. Avatars load through an AvatarAdapterHelper owned by the
 * adapter, except on simple ModuleManager rows, which use the static AvatarImageUtils.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ModuleManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.BlogAdminInfo;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;

import java.util.List;

public class HorizontalListViewAdapter extends BaseAdapter {

    private final List<Entity> mEntities;
    /**
     * Held as an Activity, so the constructor throws ClassCastException unless the given Context
     * is one.
     */
    private final Activity mContext;
    private final AvatarAdapterHelper mAvatarAdapterHelper;
    /**
     * Read on every getView call, but setIsSimpleView does not notify observers, so rows already
     * on screen keep their old layout until the list asks for them again.
     */
    private boolean mIsSimpleView;

    public HorizontalListViewAdapter(List<Entity> entities, Context context) {
        mEntities = entities;
        mContext = (Activity) context;
        mAvatarAdapterHelper = new AvatarAdapterHelper(context);
    }

    @Override
    public int getCount() {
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
        // A new row is inflated on every call, and in simple mode the simple layout replaces the
        // full one before any view lookup. The ids read below must therefore exist in whichever
        // layout is chosen.
        View view = View.inflate(mContext, R.layout.moderators_item, null);

        if (mIsSimpleView) {
            view = View.inflate(mContext, R.layout.moderators_item_simple, null);
        }

        Entity entity = mEntities.get(position);

        if (entity instanceof ModuleManager) {
            ModuleManager moduleManager = (ModuleManager) entity;
            // The name is set only on the full layout; a simple row shows just an avatar or the
            // three-point marker.
            if (!mIsSimpleView) {
                TextView txtName = (TextView) view.findViewById(R.id.name);
                txtName.setTextColor(mContext.getResources().getColor(R.color.font_secondarycolor));
                txtName.setText(moduleManager.getUserName());
            }
            TextView txtThreePoints = (TextView) view.findViewById(R.id.three_point);
            ImageView picture = (ImageView) view.findViewById(R.id.picture);
            picture.setImageResource(R.drawable.useravatar);
            if (mIsSimpleView) {
                // A ModuleManager whose user name is the literal "three_points" is shown as a
                // marker: the text view appears in place of the avatar and no image is loaded.
                if ("three_points".equals(moduleManager.getUserName())) {
                    txtThreePoints.setVisibility(View.VISIBLE);
                    picture.setVisibility(View.GONE);
                } else {
                    txtThreePoints.setVisibility(View.GONE);
                    picture.setVisibility(View.VISIBLE);
                    AvatarImageUtils.showAvatar(mContext, picture, moduleManager.getUserId());
                }
            } else {
                mAvatarAdapterHelper.showAvatar(picture, moduleManager.getUserId());
            }
        }

        // BlogAdminInfo rows ignore the simple flag and fill both name and avatar, so in simple
        // mode they rely on R.id.name being present in the simple layout. An entity of any other
        // type gets the layout's defaults unchanged.
        if (entity instanceof BlogAdminInfo) {
            BlogAdminInfo circleAdminInfo = (BlogAdminInfo) entity;
            TextView txtName = (TextView) view.findViewById(R.id.name);
            ImageView picture = (ImageView) view.findViewById(R.id.picture);
            txtName.setTextColor(mContext.getResources().getColor(R.color.font_secondarycolor));
            txtName.setText(circleAdminInfo.getUserName());
            picture.setImageResource(R.drawable.useravatar);
            mAvatarAdapterHelper.showAvatar(picture, circleAdminInfo.getUserId());
        }

        return view;
    }

    public void setIsSimpleView(boolean isSimpleView) {
        mIsSimpleView = isSimpleView;
    }

}
