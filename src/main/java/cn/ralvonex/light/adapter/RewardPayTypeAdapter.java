/*
 * Supplies list rows for a set of reward payment options, showing only the first option while
 * collapsed and every option once extended. The caller hands in the option list through
 * setPayTypeList, and it must be set before the list draws, because getCount and getView read it
 * with no null check. Choosing a type stores it, tells the registered listener and refreshes the
 * list, so each row redraws its check mark against the stored type. Rows whose option is not
 * available get a gray background and a gray title.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.RewardPayTypeBo;
import cn.ralvonex.light.bo.RewardPayTypeBo.RewardPayType;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WidgetUtils;

import java.util.ArrayList;

public class RewardPayTypeAdapter extends BaseAdapter {

    private final Activity mAct;
    
    private RewardPayTypeChangedListener rewardPayTypeChangedListener;
    
    /**
     * Owned by the caller and replaced by setPayTypeList without a refresh, so a new list appears
     * only after something calls notifyDataSetChanged, such as setExtended or
     * setSelectedRewardPayType.
     */
    private ArrayList<RewardPayTypeBo> payTypeList;

    /**
     * Starts false, so getCount reports a single row until setExtended(true) is called.
     */
    private boolean isExtended;

    /**
     * Compared by identity with each row's type in getView; while it is null no row shows the
     * mark.
     */
    private RewardPayType selectedRewardPayType;
    
    public RewardPayTypeAdapter(Activity activity) {
        this.mAct = activity;
        isExtended = false;
    }

    
    /**
     * For the two listed types, the title must contain "(" before ")", or substring throws; other
     * types show the plain title.
     */
    private void setTitle(TextView mTextView , RewardPayTypeBo payTypeBo) {
        RewardPayType mRewardPayType = payTypeBo.getPayType();
        String title = payTypeBo.getTitle();
        
        switch(mRewardPayType) {
        case TIANYABEI:
        case TIANTASHANG:
            // Takes the text from "(" up to but not including ")", e.g. "A(bc)" gives "(bc", which
            // is drawn at the smaller size while the rest keeps the normal size.
            String subStr = title.substring(title.indexOf("("), title.indexOf(")"));
            WidgetUtils.setTextInDeffirentTextSize(mAct, new String[] { subStr }, title, new int[] { R.dimen.reward_confirm_plus_listviewitem_title_small_textsize }, null, mTextView);
            break;
        default:
            mTextView.setText(title);
            break;
        }
    }
    
    @Override
    public int getCount() {
        // With four options this returns 1 while collapsed and 4 once extended.
        return isExtended() ? payTypeList.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        return payTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<RewardPayTypeBo> getPayTypeList() {
        return payTypeList;
    }

    public RewardPayTypeChangedListener getRewardPayTypeChangedListener() {
        return rewardPayTypeChangedListener;
    }

    public RewardPayType getSelectedRewardPayType() {
        return selectedRewardPayType;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        RewardPayTypeBo mRewardPayTypeBo;
        
        
        // Inflates and caches the four child views only for a new row; a recycled row gets them
        // back from its tag.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mAct).inflate(R.layout.listview_item_rewardconfirmplus_listview, null);
            holder.icon = (ImageView)convertView.findViewById(R.id.img);
            holder.title = (TextView)convertView.findViewById(R.id.title);
            holder.subTitle = (TextView)convertView.findViewById(R.id.subtitle);
            holder.mark = (ImageView)convertView.findViewById(R.id.mark);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        // 确定其他数据
        mRewardPayTypeBo = payTypeList.get(position);
        
        holder.icon.setImageResource(mRewardPayTypeBo.getIconResId());
        setTitle(holder.title, mRewardPayTypeBo);
        
        // Set on every bind because unavailable rows turn the title gray below, and a recycled row
        // would otherwise keep that gray.
        holder.title.setTextColor(mAct.getResources().getColor(StyleUtils.getMainColorRes(mAct))); //这个哪儿都是统一的，也统一来吧
        
        RewardPayType mRewardPayType = mRewardPayTypeBo.getPayType();
        
        holder.subTitle.setVisibility(View.GONE);
        
        if (mRewardPayType == selectedRewardPayType) {
            holder.mark.setVisibility(View.VISIBLE);
        } else {
            holder.mark.setVisibility(View.GONE);
        }
        
        // Both branches set the background so a recycled row never keeps the look of the option it
        // showed before.
        if (mRewardPayTypeBo.isAvailable()) {
            convertView.setBackgroundResource(StyleUtils.getListItemBgRes(mAct));
        } else {
            convertView.setBackgroundResource(StyleUtils.getColorOrDrawable(mAct, R.color.upbarview_night_bg, R.color.common_light_gray));
            holder.title.setTextColor(mAct.getResources().getColor(R.color.color_aaaaaa));
        }

        return convertView;
    }

    public boolean isExtended() {
        return isExtended;
    }

    public void setExtended(boolean isExtended) {
        this.isExtended = isExtended;
        // Refresh is needed so the list asks getCount again and grows or shrinks.
        notifyDataSetChanged();
    }
    
    public void setPayTypeList(ArrayList<RewardPayTypeBo> payTypeList) {
        this.payTypeList = payTypeList;
    }
    
    public void setRewardPayTypeChangedListener(RewardPayTypeChangedListener rewardPayTypeChangedListener) {
        this.rewardPayTypeChangedListener = rewardPayTypeChangedListener;
    }

    /**
     * The listener fires before the refresh and fires even when the same type is chosen again.
     */
    public void setSelectedRewardPayType(RewardPayType selectedRewardPayType) {
        this.selectedRewardPayType = selectedRewardPayType;
        if (null != rewardPayTypeChangedListener) {
            rewardPayTypeChangedListener.onRewardPayTypeChanged(selectedRewardPayType);
        }
        notifyDataSetChanged();
    }
    
    public void setSelectedRewardPayTypeAndRefresh() {
        // Selects the first option, so the list must hold at least one entry.
        setSelectedRewardPayType(payTypeList.get(0).getPayType());
    }
    
    public interface RewardPayTypeChangedListener {
        public void onRewardPayTypeChanged(RewardPayType rewardPayType);
    }
    
    class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView subTitle;
        public ImageView mark;
    }
}
