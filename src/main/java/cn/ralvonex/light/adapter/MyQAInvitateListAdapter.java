/*
 * Shows the questions the user has been invited to answer, one row per QAInvitateMeInfo. Each row
 * has the question title, read count, relative time, an optional invitation fee, and an
 * answer-state button. getView inflates rows once, caches their child views in a ViewHolder stored
 * as the view tag, and then rebinds every field on each call so recycled rows carry no stale
 * state. The row's price and flag together choose what the fee and deadline views show and how the
 * button looks. Tapping the row opens the question's note. Tapping the avatar or author name goes
 * through one OnClickUserListener shared by all rows.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.QAInvitateMeInfo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.util.OnClickUserListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.light.view.CircleAvatarImageView;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Qa邀请列表数据项Adapter
 *
 */
public class MyQAInvitateListAdapter extends BaseAdapter {
    private List<Entity> list;
    private Context mContext;
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;
    /**
     * Options for the image loader: a flat colour placeholder for empty, loading and failed
     * images, caching in memory and on disk, and RGB_565 bitmaps to halve memory per pixel
     * compared with ARGB_8888.
     */
    private DisplayImageOptions mOptions;
    private final OnClickUserListener mOnClickUserListener;
    private ConfigurationEx configuration;
    private UserConfiguration mUserConfiguration;

    public MyQAInvitateListAdapter(List<Entity> list, Context context, ConfigurationEx configurationEx) {
        this.list = list;
        this.mContext = context;
        this.configuration = configurationEx;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri( context.getResources().getDrawable(R.color.color_c6cacc));
        builder.showImageOnLoading(context.getResources().getDrawable(R.color.color_c6cacc));
        builder.showImageOnFail(context.getResources().getDrawable(R.color.color_c6cacc));
        builder.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565);
        mOptions = builder.build();
        mImageLoader = ImageLoaderUtils.createImageLoader(context);
        mInflater = LayoutInflater.from(context);
        mUserConfiguration = UserConfigurationUtils.getConfig(context);
        // The context is cast to Activity here, so the adapter must be built with an Activity,
        // otherwise construction throws ClassCastException.
        mOnClickUserListener = new OnClickUserListener((Activity) mContext);
    }

	@Override
	public int getCount() {
		// A null list is treated as empty, so getView is not called for it.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.myqa_list_item_invitation, null, false);
			viewHolder = new ViewHolder();
			viewHolder.avartar = (CircleAvatarImageView) convertView
					.findViewById(R.id.avartar);
			viewHolder.tv_writer = (TextView) convertView
					.findViewById(R.id.tv_writer);
			viewHolder.tv_invite_tip = (TextView) convertView
					.findViewById(R.id.tv_invite_tip);
			viewHolder.tv_time_tip = (TextView) convertView
					.findViewById(R.id.tv_time_tip);
			viewHolder.tv_questionname = (TextView) convertView
					.findViewById(R.id.tv_questionname);
			viewHolder.tv_readnum = (TextView) convertView
					.findViewById(R.id.tv_readnum);
			viewHolder.tv_point = (TextView) convertView
					.findViewById(R.id.tv_point);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.tv_answerbtn = (TextView) convertView
					.findViewById(R.id.tv_answerbtn);
			viewHolder.tv_invitatefee = (TextView) convertView
					.findViewById(R.id.tv_invitatefee);
			viewHolder.divider = convertView
					.findViewById(R.id.divider);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// getView reads the list directly and assumes every entry is a QAInvitateMeInfo.
		final QAInvitateMeInfo qaInvitateMeInfo = (QAInvitateMeInfo) list.get(position);
		convertView.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
		String questionName = qaInvitateMeInfo.getArtTitle();
		viewHolder.tv_questionname.setText(questionName);
		viewHolder.tv_readnum.setText(String.format(mContext.getString(R.string.my_qa_info1_read),qaInvitateMeInfo.getArtClick()));
		String time = qaInvitateMeInfo.getCreateTime();
		viewHolder.tv_time.setText(TimeUtil.parseNatureTime(time));
		// Both fee-related views are made visible or hidden here on every bind. This undoes any
		// GONE left by the status switch below when a view is recycled.
		if( qaInvitateMeInfo.getPrice() > 0){// 有邀请费用
				viewHolder.tv_time_tip.setVisibility(View.VISIBLE);
				viewHolder.tv_invitatefee.setVisibility(View.VISIBLE);
				// The price is truncated to an int for display; for example, a price of 5.8 is
				// shown as 5.
				viewHolder.tv_invitatefee.setText(String.format(mContext.getString(R.string.question_invite_fee),(int)qaInvitateMeInfo.getPrice()));
		}else{// 无邀请费用
				viewHolder.tv_time_tip.setVisibility(View.GONE);
				viewHolder.tv_invitatefee.setVisibility(View.GONE);
		}
		int status = qaInvitateMeInfo.getFlag(); // 0：有效 1：已回答 2：已过期 3：已采纳

		// With no price this switch is skipped, so the deadline and fee views stay hidden from the
		// branch above whatever the flag is.
		if(qaInvitateMeInfo.getPrice()>0){ // 有使用时间的状态限制
			switch (status) {
			case 0:
				if (!TextUtils.isEmpty(qaInvitateMeInfo.getExpiredTime())) {
					// The deadline text is set only when an expiry time is present; the fee badge
					// then uses the normal drawable and black text.
					viewHolder.tv_time_tip.setText(String.format(
							mContext.getString(R.string.invitate_time_end),
							TimeUtil.getNoteShowTime(qaInvitateMeInfo
									.getExpiredTime())));
				}
				viewHolder.tv_invitatefee
						.setBackgroundResource(R.drawable.invitatefee);
				viewHolder.tv_invitatefee.setTextColor(mContext.getResources()
						.getColor(R.color.color_000000));
				break;
			case 1:
				viewHolder.tv_time_tip
						.setVisibility(View.GONE);
				viewHolder.tv_invitatefee
						.setBackgroundResource(R.drawable.invitatefee);
				viewHolder.tv_invitatefee.setTextColor(mContext.getResources()
						.getColor(R.color.color_000000));
				break;
			// For an expired invitation the deadline line shows a fixed ended message, and the fee
			// badge switches to the gray drawable and gray text.
			case 2:
				viewHolder.tv_time_tip
						.setText(mContext.getString(R.string.invitate_end));
				viewHolder.tv_invitatefee
						.setBackgroundResource(R.drawable.invitatefee_gray);
				viewHolder.tv_invitatefee.setTextColor(mContext.getResources()
						.getColor(R.color.color_aaaaaa));
				break;
			// This is the only status that hides the fee badge even though a price exists.
			case 3:// 已採纳 不显示 费用和时间
				viewHolder.tv_time_tip
						.setVisibility(View.GONE);
				viewHolder.tv_invitatefee.setVisibility(View.GONE);
				break;
			default:
				break;

			}
		}

		// Flags 0 and 2 share the blue answer style. Flag 1, flag 3 and any unknown value fall
		// into the gray responded style.
		if (qaInvitateMeInfo.getFlag() == 0 || qaInvitateMeInfo.getFlag() == 2) {// 0为未回答
			viewHolder.tv_answerbtn
					.setBackgroundResource(R.drawable.bg_blue_3dp_cornors);
			viewHolder.tv_answerbtn.setText(mContext
					.getString(R.string.question_invite_to));
			viewHolder.tv_answerbtn.setTextColor(mContext.getResources()
					.getColor(StyleUtils.getCommenColorfffff(mContext)));
		} else {// 已回答
			viewHolder.tv_answerbtn
					.setBackgroundResource(R.drawable.bg_efefef_3dp_cornors);
			viewHolder.tv_answerbtn.setText(mContext
					.getString(R.string.question_invite_responded));
			viewHolder.tv_answerbtn.setTextColor(mContext.getResources()
					.getColor(StyleUtils.getCommenColoraaaaaa(mContext)));
		}
		// A new listener is attached on each bind and captures this row's info. The tapped row
		// therefore opens the note built from its article id, with its item value used as the
		// category id.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ForumNote qaNote = new ForumNote();
				qaNote.setNoteId(qaInvitateMeInfo.getArticleId());
				qaNote.setCategoryId(qaInvitateMeInfo.getItem());
				ActivityBuilder.openNoteActivity(mContext, configuration, qaNote);
			}
		});
		// The shared user listener is reconfigured on every bind; the avatar and author views both
		// use this one instance.
		mOnClickUserListener.setToProfile(true, 2);

		// 头像点击与跳转
		AvatarImageUtils.showAvatar(mContext, viewHolder.avartar, qaInvitateMeInfo.getUserId());
		viewHolder.avartar.setUserId(qaInvitateMeInfo.getUserId());
		viewHolder.avartar.setUserName(qaInvitateMeInfo.getUserName());
		viewHolder.avartar.setOnClickListener(mOnClickUserListener);

		// The author view carries the user id as its tag, while the avatar receives the id and
		// name through its own setters.
		viewHolder.tv_writer.setTag(qaInvitateMeInfo.getUserId());
		viewHolder.tv_writer.setText(qaInvitateMeInfo.getUserName());
		viewHolder.tv_writer.setOnClickListener(mOnClickUserListener);

		// Text colours come from StyleUtils on each bind, so rows follow the current style
		// whenever they are redrawn.
		viewHolder.tv_writer.setTextColor(mContext.getResources().getColor(
				StyleUtils.getCommenColor00000(mContext)));
		viewHolder.tv_invite_tip.setTextColor(mContext.getResources().getColor(
				StyleUtils.getCommenColoraaaaaa(mContext)));
		viewHolder.tv_time_tip.setTextColor(mContext.getResources().getColor(
				StyleUtils.getCommenColoraaaaaa(mContext)));
		viewHolder.tv_questionname.setTextColor(mContext.getResources()
				.getColor(StyleUtils.getCommenColor00000(mContext)));
		viewHolder.tv_readnum.setTextColor(mContext.getResources().getColor(
				StyleUtils.getCommenColoraaaaaa(mContext)));
		viewHolder.tv_point.setTextColor(mContext.getResources().getColor(
				StyleUtils.getCommenColoraaaaaa(mContext)));
		viewHolder.tv_time.setTextColor(mContext.getResources().getColor(
				StyleUtils.getCommenColoraaaaaa(mContext)));
		viewHolder.divider.setBackgroundResource(StyleUtils.getSectionLine(mContext));
		return convertView;
	}

	/**
	 * Child views are looked up once per inflated row and stored on it through setTag, which
	 * avoids repeated findViewById calls when rows are reused.
	 */
	class ViewHolder {
		CircleAvatarImageView avartar;
		TextView tv_writer;
		TextView tv_invite_tip;
		TextView tv_time_tip;
		TextView tv_questionname;
		TextView tv_readnum;
		TextView tv_point;
		TextView tv_time;
		TextView tv_answerbtn;
		TextView tv_invitatefee;
		View divider;
	}
}
