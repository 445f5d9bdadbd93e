/*
 * Shows wallet transaction records, one per row. The query type given by the caller decides how
 * each Entity is read: types 101 and 102 are TybDetailBo amounts and balances, and types 103 and
 * 104 are DaShangDetailBo reward records. Each row formats its timestamp as month, day and 24-hour
 * time. When a record is flagged as starting a new time line, the row shows a header built from
 * that record's year. setEntityList swaps the list and the query type together and refreshes the
 * view.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.DaShangDetailBo;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.TybDetailBo;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;

import java.util.Calendar;
import java.util.List;

/**
 * 钱包记录列表的数据适配
 */
public class WalletRecordListAdapter extends BaseAdapter {

    /**
     * One Calendar is shared by all binds. getView sets its time before each read, so it carries
     * no row state from one call to the next.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    /**
     * The year at construction time, fixed for the adapter's life.
     */
    private final int mCurrentYear;
    private final Context mContext;
    private List<Entity> mRecordList;
    private int mQueryType;

    public WalletRecordListAdapter(Context context, List<Entity> recordList, int queryType) {
        mContext = context;
        mRecordList = recordList;
        mQueryType = queryType;
        mCurrentYear = mCalendar.get(Calendar.YEAR);
    }

    /**
     * The header inserts the same year into both placeholders of reward_query_timeline_text.
     * Hiding the header in the else branch matters because a recycled row may still show the
     * header of another record.
     */
    private void setNewTimeLine(ViewHolder holder, boolean newTimeLine, int year) {
        if (newTimeLine) {
            String timeLineText = mContext.getResources().getString(R.string.reward_query_timeline_text, year, year);
            TextView timeDesc = holder.newTimeLineLayout.findViewById(R.id.timeline_text);

            timeDesc.setText(timeLineText);
            timeDesc.setBackgroundResource(StyleUtils.getColorOrDrawable(mContext, R.drawable.bg_corners_night, R.drawable.bg_corners));
            holder.newTimeLineLayout.setVisibility(View.VISIBLE);
        } else {
            holder.newTimeLineLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        return mRecordList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.walletrecordlist_item, null);
            holder = new ViewHolder();
            holder.recorddate = convertView.findViewById(R.id.item_recorddate);
            holder.recordmidtype = convertView.findViewById(R.id.item_recordmidtype);
            holder.recordleftnum = convertView.findViewById(R.id.item_recordleftnum);
            holder.newTimeLineLayout = convertView.findViewById(R.id.timeline_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int year;
        // The casts require every entity in the list to match the query type; a mismatched entity
        // throws ClassCastException here.
        if (mQueryType == 101 || mQueryType == 102) {
            // TybDetailBo 类型的记录
            TybDetailBo tyb = (TybDetailBo) getItem(position);
            long createTime = tyb.getDeal_time();
            mCalendar.setTimeInMillis(createTime);
            year = mCalendar.get(Calendar.YEAR);
            setNewTimeLine(holder, tyb.isNewTimeLine(), year);
            String date = android.text.format.DateFormat.format("MM-dd kk:mm", createTime).toString();
            holder.recorddate.setText(date);
            // Concatenating with an empty string turns the number into text. Passed as a bare int,
            // setText would treat it as a resource id.
            holder.recordmidtype.setText("" + tyb.getTyb_amount());
            holder.recordleftnum.setText("" + tyb.getTyb_balance());
        }

        if (mQueryType == 103 || mQueryType == 104) {
            // 打赏记录
            DaShangDetailBo tyb = (DaShangDetailBo) getItem(position);
            long createTime = tyb.getCreateTime();
            mCalendar.setTimeInMillis(createTime);
            year = mCalendar.get(Calendar.YEAR);
            setNewTimeLine(holder, tyb.isNewTimeLine(), year);
            String date = android.text.format.DateFormat.format("MM-dd kk:mm", createTime).toString();
            holder.recorddate.setText(date);
            // Type 103 shows the user who gave the reward, and 104 the user who received it. Both
            // types put the reward amount in recordleftnum.
            if (mQueryType == 103) {
                // 显示打赏的用户
                holder.recordmidtype.setText(tyb.getDoUserName());
            } else if (mQueryType == 104) {
                // 显示接收打赏的用户
                holder.recordmidtype.setText(tyb.getGetUserName());
            }
            holder.recordleftnum.setText("" + tyb.getShang());
        }

        // Text colors are reapplied on every bind so rows follow the current main color.
        // recordleftnum keeps the color from its layout.
        holder.recorddate.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        holder.recordmidtype.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));

        return convertView;
    }

    /**
     * Replaces the list and the query type together, since getView reads each entity according to
     * the current type. notifyDataSetChanged then rebinds the visible rows.
     */
    public void setEntityList(List<Entity> list, int queryType) {
        mRecordList = list;
        this.mQueryType = queryType;
        this.notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView recorddate;

        TextView recordmidtype;

        TextView recordleftnum;
        LinearLayout newTimeLineLayout;
    }

}
