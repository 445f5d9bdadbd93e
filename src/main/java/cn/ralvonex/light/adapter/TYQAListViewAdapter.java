/*
 * Adds a question-and-answer selector header to a forum note list: position 0 holding a null item
 * shows a single QASelectView, and every other row is drawn by the parent adapter.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.view.QASelectView;

import java.util.List;

public class TYQAListViewAdapter extends ForumNoteListViewAdAdapter {

    private final Context mContext;

    private final ConfigurationEx mConfiguration;
    private QASelectView mHeaderView;

    public TYQAListViewAdapter(final Context context, final Configuration configuration, SparseArray<String> bars, List<Entity> lists) {
        super(context, configuration, bars, lists);
        this.mContext = context;
        // The configuration comes from ApplicationController, and the constructor's configuration
        // argument goes only to the parent.
        this.mConfiguration = ApplicationController.getConfiguration(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0 && getItem(position) == null) {
            // The header is built once and reused, while its night-mode refresh still runs on
            // every call.
            if (mHeaderView == null) {
                mHeaderView = new QASelectView(mContext, mConfiguration);
            }
            mHeaderView.onNightModeChanged();
            return mHeaderView;
        } else {
            return super.getView(position, convertView, parent);
        }
    }
}
