/*
 * Backs a list of entities in which advertisement entries can be placed at chosen positions, and
 * draws every row as a ClassicalListItemView bound to the entity and its position. insertAd and
 * deleteAd change the list passed to the constructor in place. Each change that reaches the list
 * is followed by notifyDataSetChanged.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementManager;
import cn.ralvonex.light.module.AdCloseListener;
import cn.ralvonex.light.view.BaseConverView;
import cn.ralvonex.light.view.ClassicalListItemView;
import cn.ralvonex.log.Log;

import java.util.List;

/**
 *  列表adapter，可在指定位置插入广告
 */
public class ClassicalListAdapter extends BaseAdapter implements AdCloseListener {
    private List<Entity> list;
    private Context mContext;
    private ConfigurationEx configuration;



    public ClassicalListAdapter(Context mContext, List<Entity> list, ConfigurationEx configuration) {
        this.list = list;
        this.mContext = mContext;
        this.configuration = configuration;
    }

    /**
     * Records a close time and a statistics event for the fixed advertisement id given to both
     * manager calls, then removes the row. Positions at or past the end are ignored.
     */
    private void deleteAd(int position) {
        if (list != null && position < list.size()) {
            CyAdvertisementManager.setCyAdCloseTime(ApplicationController.getConfiguration(mContext), 10030115);
            CyAdvertisementManager.statEvent(mContext, 10030115);
            list.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d("getview first ", position + "");
        Entity entity = (Entity) getItem(position);
        BaseConverView baseConverView;
        // A new row view is stored as its own tag, so a recycled view yields the same
        // ClassicalListItemView to bind again.
        if (convertView == null) {
            baseConverView = new ClassicalListItemView(mContext, this);
            convertView = baseConverView;
            convertView.setTag(baseConverView);
        } else {
            baseConverView = (BaseConverView) convertView.getTag();
        }
        if (baseConverView != null) {
            baseConverView.bindView(entity, position);
        }
        return convertView;
    }

    /**
     * Accepts positions from 0 up to the list size, so a position equal to the size appends. An
     * advertisement already at that position is replaced rather than pushed down. Example: with 5
     * items, position 5 appends, while position 6 changes nothing but still notifies.
     */
    public void insertAd(final CYAdvertisement cyAdvertisement, int position) {
        if (list != null) {
            if (list.size() >= position) {
                if (position < list.size() && list.get(position) instanceof CYAdvertisement) {
                    list.remove(position);
                }
                list.add(position, cyAdvertisement);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onCloseClick() {
    }
}
