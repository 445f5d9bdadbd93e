/*
 * Binds a list of mood posts to rows that show a mood icon with its text, a colored bubble, the
 * publish time, and a like count with a like-state image. Every item in datas is cast to
 * TwitterBo, so the list must hold only that type. getView reuses rows through ViewHolder and
 * rebinds every view on each call. setPraiseList marks the posts the user has liked and refreshes
 * the list, and a tap on a row's like area is passed to the OnMoodPraiseListener.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.HongDingBo;
import cn.ralvonex.light.R;
import cn.ralvonex.light.profile.UserMoodHelper;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户心情adapter
 *
 */


public class UserMoodListAdapter extends BaseAdapter {
    /**
     * Only the reference is stored, so changes the caller makes to this list appear after
     * notifyDataSetChanged, and setPraiseList changes its items in place.
     */
    List<Entity> datas;
    Context context;
    /**
     * May be null; the click handler checks for that before each call.
     */
    OnMoodPraiseListener onMoodPraiseListener;

    public UserMoodListAdapter(Context context, List<Entity> datas, OnMoodPraiseListener onMoodPraiseListener) {
        this.datas = datas;
        this.context = context;
        this.onMoodPraiseListener = onMoodPraiseListener;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it does not follow an item when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        // A new row is inflated and its child views are looked up once; recycled rows get them
        // back from the tag set below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.listview_item_user_mood, parent, false);
            viewHolder.tvPublishTime = (TextView) view.findViewById(R.id.tv_publish_time);
            viewHolder.tvContent = (TextView) view.findViewById(R.id.tv_content);
            // Read before any mood background is applied, so it holds the layout's own background
            // and can restore rows whose mood has no special color.
            viewHolder.tvContentDefaultBg = viewHolder.tvContent.getBackground();
            viewHolder.tvPraiseCount = (TextView) view.findViewById(R.id.tv_praise_count);
            viewHolder.layoutPraise = (LinearLayout) view.findViewById(R.id.layout_praise);
            viewHolder.ivMood = (ImageView) view.findViewById(R.id.iv_mood);
            viewHolder.ivIspraise = (ImageView) view.findViewById(R.id.iv_ispraise);
            viewHolder.vLeft = view.findViewById(R.id.v_left);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Mode-dependent colors are applied on every bind, so a recycled row follows the current
        // display mode.
        viewHolder.vLeft.setBackgroundColor(StyleUtils.getColorOnMode(context, R.color.color_e0e0e0));
        viewHolder.layoutPraise.setBackground(context.getDrawable(StyleUtils.getTopDrawableOnMode(context,R.drawable.bg_mood_praise_border)));
        final TwitterBo mood = (TwitterBo) datas.get(position);

        // The helper's list holds the icon drawable id at index 0 and the mood text at index 1.
        // When it returns null, the initial mood is built into the same two-element shape, so the
        // reads below always succeed.
        List<Object> moodIcon = UserMoodHelper.getMoodIcon(mood.getoTitle());
        if(moodIcon == null) {
            moodIcon = new ArrayList<>();
            String initMood = UserMoodHelper.getInitMood();
            moodIcon.add(UserMoodHelper.getIcon(initMood));
            moodIcon.add(initMood);
        }
        viewHolder.ivMood.setImageResource((int)moodIcon.get(0));
        viewHolder.tvContent.setText(((String) moodIcon.get(1)));

        // The bubble is chosen by comparing the icon id. Every path sets a background, including
        // the last branch, so a recycled row never keeps the previous mood's color.
        if((int)moodIcon.get(0) == R.drawable.ic_angry) {
            viewHolder.tvContent.setBackground(context.getDrawable(R.drawable.bg_mood_angry_corners));
        } else if((int)moodIcon.get(0) == R.drawable.ic_laughing) {
            viewHolder.tvContent.setBackground(context.getDrawable(R.drawable.bg_mood_laughing_corners));
        } else if((int)moodIcon.get(0) == R.drawable.ic_heartbreak) {
            viewHolder.tvContent.setBackground(context.getDrawable(R.drawable.bg_mood_heartbreak_corners));
        } else if((int)moodIcon.get(0) == R.drawable.ic_wow) {
            viewHolder.tvContent.setBackground(context.getDrawable(R.drawable.bg_mood_wow_corners));
        } else {
            viewHolder.tvContent.setBackground(viewHolder.tvContentDefaultBg);
        }

        viewHolder.tvPublishTime.setText(DateUtils.convertDateToFullString(mood.getTimeStamp()));
        viewHolder.tvPraiseCount.setText(String.valueOf(mood.getLikeCount()));
        // A new listener is attached on each bind so that it captures this position's mood, which
        // replaces any listener left from a recycled row.
        viewHolder.layoutPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMoodPraiseListener != null) {
                    onMoodPraiseListener.onPraise(mood);
                }
            }
        });
        // Both states are set explicitly, so a recycled row does not keep a liked icon.
        viewHolder.ivIspraise.setImageResource(mood.isPraisedByUser() ? R.drawable.ic_blue_like : R.drawable.ic_like);
        return view;
    }

    /**
     * Holds the child views of one row, stored as that row's tag.
     */
    class ViewHolder {
        TextView tvPublishTime;
        TextView tvContent;
        Drawable tvContentDefaultBg;
        TextView tvPraiseCount;
        LinearLayout layoutPraise;
        ImageView ivMood;
        ImageView ivIspraise;
        View vLeft;
    }

    /**
     * For each post, scans the praise list for an entry whose id equals the post id and marks the
     * post liked on the first match. Flags are only set here, never cleared. The cost is posts
     * times praises; for example, 20 posts and 50 praises take up to 1000 comparisons.
     */
    public void setPraiseList(List<HongDingBo> list) {
        for (Entity entity : datas) {
            TwitterBo twitterBo = (TwitterBo) entity;
            for (HongDingBo hongDingBo : list) {

                // If the id string is not a number, the value stays 0, so that entry can only
                // match a post whose id is 0.
                int beiDingWeiboId = 0;
                try{
                    beiDingWeiboId = Integer.valueOf(hongDingBo.getBeiDingWeiboId());
                }catch (NumberFormatException e){ /* ignore */}
                if (twitterBo.getId() == beiDingWeiboId) {
                    twitterBo.setPraisedByUser(true);
                    break;
                }
            }
        }
        // Makes the list call getView again so that the like icons show the new flags.
        notifyDataSetChanged();
    }

    public interface OnMoodPraiseListener {
        void onPraise(TwitterBo twitterBo);
    }
}
