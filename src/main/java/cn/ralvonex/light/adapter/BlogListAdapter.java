/*
 * Binds BlogItem entries to recycled rows that take one of two shapes: a short recommend row
 * showing only a title, or a full row with an optional picture, title, summary, time and an enter
 * button. Items of the official-activities type also get a panel of child rows built from the
 * item's children, each with a rounded head image, and a tap on one goes to onClick, which opens
 * that entry. In multiple-choice mode each row shows a checkbox, checked from a selection map
 * keyed by item id that doWithBlogItem toggles and the getSelect methods expose.
 */
package cn.ralvonex.light.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.BlogItem;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.RoundedImageView;
import cn.ralvonex.util.ImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 用于显示blog的list的adapter
 */

@SuppressLint("UseSparseArrays")
public class BlogListAdapter extends BaseAdapter implements View.OnClickListener {

	private static String TAG = "BlogListAdapter";
	private final Context mContext;
	private final List<BlogItem> mList;
	/**
	 * Read from the application controller in the constructor and passed along when onClick opens
	 * an entry.
	 */
	private final ConfigurationEx mConfiguration;

	/**
	 * Options for the main picture, falling back to dongtai_default on an empty URL or failed
	 * load; the rounded-head options below fall back to the logo drawable instead.
	 */
	private DisplayImageOptions mOptions;
	private DisplayImageOptions mRoundedImageOptions;
	private boolean mMultipleChoiceMode;
	/**
	 * 保存当前adapter被选中的数据
	 */
	private final HashMap<Integer, BlogItem> mSelectBlogMap = new HashMap<Integer, BlogItem>();
	/**
	 * Set from outside; when present it is attached to the title area of official-activities
	 * items, whose tag then holds the item.
	 */
	private View.OnClickListener mImageOnclickListener;
	/**
	 * Optional; when set it is attached to each child row of the activities panel.
	 */
	private View.OnLongClickListener mOnLongClickListener;

	public BlogListAdapter(Context context, List<BlogItem> list) {
		mContext = context;
		mList = list;

		onCreateDisplayImageOptions();
		mConfiguration = ApplicationController.getConfiguration(this.mContext);
	}

	private void onCreateDisplayImageOptions() {
		DisplayImageOptions.Builder mBuilder = new DisplayImageOptions.Builder();
		mBuilder.showImageForEmptyUri(R.drawable.dongtai_default);
		mBuilder.showImageOnFail(R.drawable.dongtai_default);
		mBuilder.cacheInMemory();
		mBuilder.cacheOnDisc();
		mBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		mOptions = mBuilder.build();

		DisplayImageOptions.Builder rBuilder = new DisplayImageOptions.Builder();
		rBuilder.showImageForEmptyUri(R.drawable.logo);
		rBuilder.showImageOnFail(R.drawable.logo);
		rBuilder.cacheInMemory();
		rBuilder.cacheOnDisc();
		rBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		mRoundedImageOptions = rBuilder.build();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Resets the view to the default picture, stores the URL's extension as a tag under key
	 * Integer.MAX_VALUE, starts loading only when options are given, and makes the view visible.
	 */
	private void setBlogImage(String url, ImageView imageView, DisplayImageOptions options) {
		imageView.setImageResource(R.drawable.dongtai_default);
		ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(mContext);
		final String ext = ImageUtils.getExtensionName(url);
		imageView.setTag(Integer.MAX_VALUE, ext);
		if (options != null) {
			imageLoader.displayImage(url, imageView, options);
		}
		imageView.setVisibility(View.VISIBLE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(mContext);
		int lineColor = this.mContext.getResources().getColor(StyleUtils.applyDrawableToView(mContext, R.color.blog_list_item_div_color, R.color.blog_list_item_div_night_color));
		int textColor = this.mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext));
		View v;
		// Rows are reused from convertView, so each visibility, listener, tag and panel child set
		// below has to be reset on every call, or a recycled row would keep a previous item's
		// state.
		if (convertView == null) {
			v = android.view.View.inflate(this.mContext, R.layout.blog_item, null);
		} else {
			v = convertView;
		}

		RelativeLayout titleLayout = (RelativeLayout) v.findViewById(R.id.title_layout);
		RelativeLayout mainLayout = (RelativeLayout) v.findViewById(R.id.blog_item_content);
		RelativeLayout recommandLayout = (RelativeLayout) v.findViewById(R.id.blog_item_recommand);
		RelativeLayout enterLayout = (RelativeLayout) v.findViewById(R.id.enter_content);

		LinearLayout yashuJingxuanPanel = (LinearLayout) v.findViewById(R.id.yashu_jinxuan_panel);

		TextView timeText = (TextView) v.findViewById(R.id.time);
		TextView btnText = (TextView) v.findViewById(R.id.btn);

		// ListView checkboxs
		final CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox);

		// Both content layouts start hidden and the children panel is emptied; the switch then
		// reveals the one that matches this item.
		recommandLayout.setVisibility(View.GONE);
		mainLayout.setVisibility(View.GONE);
		BlogItem item = mList.get(position);
		yashuJingxuanPanel.removeAllViews();
		if (item != null) {
			switch (item.getContentType()) {
			case BlogItem.BLOG_CONTENT_TYPE_RECOMMAND:
				recommandLayout.setVisibility(View.VISIBLE);
				TextView recommandTitle = (TextView) v.findViewById(R.id.recommand_title);
				recommandTitle.setTextColor(textColor);
				recommandTitle.setText(item.getTitle());
				break;
			default:
				// The title area's click handler and tag are cleared first, so after reuse only
				// official-activities items keep them.
				titleLayout.setOnClickListener(null);
				titleLayout.setClickable(false);
				titleLayout.setTag(null);
				if (item.getType() == BlogItem.BLOG_TYPE_OFFICIAL_ACTIVITIES) {
					if (this.mImageOnclickListener != null) {
						titleLayout.setOnClickListener(this.mImageOnclickListener);
						titleLayout.setTag(item);
					}
					yashuJingxuanPanel.setVisibility(View.VISIBLE);
					List<JsonParsable> childs = item.getChilds();
					List<BlogItem> allChilds = new ArrayList<BlogItem>();
					if (childs != null) {
						allChilds.addAll((Collection<BlogItem>) (Collection<?>) childs);
						// A picture-less item is put in front of its children and becomes the
						// first panel row: with two children, an item with a picture gives two
						// rows and one without gives three.
						if (!item.isHasMedia()) {
							allChilds.add(0, item);
						}

						for (int i = 0; i < allChilds.size(); i++) {
							BlogItem blog = allChilds.get(i);
							View childRow = android.view.View.inflate(this.mContext, R.layout.yashu_jinxuan_item, null);
							TextView textView = (TextView) childRow.findViewById(R.id.yashu_jinxuan_item_title);
							textView.setText(blog.getTitle());
							textView.setTextColor(textColor);
							RoundedImageView headImage = (RoundedImageView) childRow.findViewById(R.id.yashu_jin_xuan_head_icon);
							imageLoader.displayImage(blog.getMediaUrl(), headImage, this.mRoundedImageOptions);
							View divView = childRow.findViewById(R.id.yashu_jinxuan_item_div);
							divView.setBackgroundColor(lineColor);
							childRow.setOnClickListener(this);
							if (mOnLongClickListener != null) {
								childRow.setOnLongClickListener(this.mOnLongClickListener);
							}

							// The head image carries the row's own entry, which onClick reads
							// back, while the row's tag is the parent item.
							headImage.setTag(blog);
							childRow.setTag(item);
							yashuJingxuanPanel.addView(childRow);
							childRow.setBackgroundResource(StyleUtils.getListItemBgRalvonexJingXuanRes(mContext));
							// Only the first row of a picture-less item, which is the item itself,
							// hides its own divider and the main blog divider.
							if (!item.isHasMedia() && i == 0) {
								v.findViewById(R.id.blog_div).setVisibility(View.GONE);
								divView.setVisibility(View.GONE);
							}
						}
					} else {
						// itemBo是精选，但itembo.childs
						// 为空，需要设置三级查看帖子的点击事件,所以构造数据用于显示
						allChilds.add(0, item);
						// With no children the item alone fills the panel as one row, built the
						// same way as in the loop, with both dividers hidden.
						BlogItem blog = allChilds.get(0);
						View childRow = android.view.View.inflate(this.mContext, R.layout.yashu_jinxuan_item, null);
						TextView textView = (TextView) childRow.findViewById(R.id.yashu_jinxuan_item_title);
						textView.setText(blog.getTitle());
						textView.setTextColor(textColor);
						RoundedImageView headImage = (RoundedImageView) childRow.findViewById(R.id.yashu_jin_xuan_head_icon);
						imageLoader.displayImage(blog.getMediaUrl(), headImage, this.mRoundedImageOptions);
						View divView = childRow.findViewById(R.id.yashu_jinxuan_item_div);
						divView.setBackgroundColor(lineColor);
						childRow.setOnClickListener(this);
						if (mOnLongClickListener != null) {
							childRow.setOnLongClickListener(this.mOnLongClickListener);
						}
						headImage.setTag(blog);
						childRow.setTag(item);
						yashuJingxuanPanel.addView(childRow);
						childRow.setBackgroundResource(StyleUtils.getListItemBgRalvonexJingXuanRes(mContext));
						v.findViewById(R.id.blog_div).setVisibility(View.GONE);
						divView.setVisibility(View.GONE);
					}
				}
				mainLayout.setVisibility(View.VISIBLE);
				TextView titleText = (TextView) v.findViewById(R.id.title);
				TextView titleTextNoMedia = (TextView) v.findViewById(R.id.title_no_media);
				ImageView blogImage = (ImageView) v.findViewById(R.id.blog_image);
				TextView summaryText = (TextView) v.findViewById(R.id.summary);
				// Title backgrounds and visibilities are reset before the picture check so a
				// reused row drops the previous item's styling.
				titleText.setBackgroundColor(Color.TRANSPARENT);
				titleTextNoMedia.setBackgroundColor(Color.TRANSPARENT);
				titleLayout.setVisibility(View.GONE);
				titleTextNoMedia.setVisibility(View.GONE);
				// With a picture, the title sits on a half-transparent black band over it and the
				// summary is capped at 3 lines; without one, a separate title is shown with up to
				// 8 summary lines, and a picture-less item of type 4 gets neither title view.
				if (item.isHasMedia()) {// 有图

					titleLayout.setVisibility(View.VISIBLE);
					titleText.setBackgroundColor(Color.argb(128, 0, 0, 0));
					titleText.setTextColor(Color.WHITE);
					summaryText.setMaxLines(3);
					setBlogImage(item.getMediaUrl(), blogImage, this.mOptions);
					titleText.setText(item.getTitle());
				} else if (item.getType() != 4) {// 无图
					titleTextNoMedia.setVisibility(View.VISIBLE);
					titleTextNoMedia.setText(item.getTitle());
					summaryText.setMaxLines(8);
					titleTextNoMedia.setTextColor(textColor);
				}
				String content = item.getContent();
				// The summary view is hidden for empty or null content, though its text is still
				// set.
				if (TextUtils.isEmpty(content)) {
					summaryText.setVisibility(View.GONE);
				} else {
					summaryText.setVisibility(View.VISIBLE);
				}
				summaryText.setText(item.getContent());

				// Other item types show the enter area, labelled blog_info_more for content type 2
				// and blog_info_read_more otherwise; activities items hide it and only set the
				// label text.
				if (item.getType() != BlogItem.BLOG_TYPE_OFFICIAL_ACTIVITIES) {
					enterLayout.setVisibility(View.VISIBLE);
					int contentType = item.getContentType();
					if (contentType == 2) {
						btnText.setText(R.string.blog_info_more);
					} else {
						btnText.setText(R.string.blog_info_read_more);
					}
				} else {
					enterLayout.setVisibility(View.GONE);
					btnText.setText(mContext.getString(R.string.blog_info_activityes));
				}
				break;
			}

			if (mMultipleChoiceMode) {// 当为多选模式时，设置为显示，并且根据条件来判断是否选中
				checkBox.setVisibility(View.VISIBLE);
				// The checked state comes from whether this item's id is in the selection map, so
				// a selection survives row recycling.
				if (this.mSelectBlogMap.containsKey((item).getId())) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
			} else {
				checkBox.setVisibility(View.GONE);
			}
			timeText.setText(TimeUtil.getZhanDuanTime(mContext, item.getTimeStamp()));
			timeText.setVisibility(View.VISIBLE);

			// The checkbox and the row both carry the item, so their handlers can find which entry
			// they belong to.
			checkBox.setTag(item);
			v.setTag(item);
		}

		View blogView = v.findViewById(R.id.blog_div);
		blogView.setBackgroundColor(lineColor);
		View recommandView = v.findViewById(R.id.recommand_blog_div);
		recommandView.setBackgroundColor(lineColor);

		int resId = StyleUtils.getBlogListItemInfoBgRes(mContext);
		recommandLayout.setBackgroundResource(resId);
		mainLayout.setBackgroundResource(resId);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Only panel child rows get this listener; the head image's tag is that row's entry, so
		// its content URL is what gets opened after the event is counted.
		BlogItem itembo = (BlogItem) v.findViewById(R.id.yashu_jin_xuan_head_icon).getTag();
		UserEventStatistics.stateNewMicroBBSEvent(mContext, R.string.stat_new_microbbs_offical_item);
		String url = itembo.getContentUrl();
		ActivityBuilder.displayEntityByNoteUI(mContext, mConfiguration, itembo, url);
	}

	/**
	 * 添加选中的记录，如果选中列表中已经存在，则删除
	 * 
	 * @param item
	 */
	public synchronized void doWithBlogItem(BlogItem item) {
		// Toggles membership by id: an absent id is added and a present one removed, then the list
		// redraws so the checkboxes match. Two items with the same id share one slot.
		if (!mSelectBlogMap.containsKey(item.getId())) {
			mSelectBlogMap.put(item.getId(), item);
		} else {
			mSelectBlogMap.remove(item.getId());
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the map's live values view, not a copy, so later toggles or clear change what the
	 * caller holds.
	 */
	public synchronized Collection<BlogItem> getSelectItem() {
		// TODO 检测selectBlogMap中的单元和mList中的单元是否一致
		return mSelectBlogMap.values();
	}

	public synchronized Collection<Integer> getSelectItemForIds() {
		return mSelectBlogMap.keySet();
	}

	/**
	 * Empties the selection without redrawing; rows show the change at their next getView.
	 */
	public synchronized void clear() {
		mSelectBlogMap.clear();
	}

	public boolean getMultipleChoiceMode() {
		return mMultipleChoiceMode;
	}

	/**
	 * Rows pick up the new mode only when getView next runs; the setter does not notify.
	 */
	public void setMultipleChoiceMode(boolean multipleChoiceMode) {
		this.mMultipleChoiceMode = multipleChoiceMode;
	}

	/**
	 * 为图片添加点击事件处理程序
	 * 
	 * @param listener
	 */
	public void setImageOnclickListener(View.OnClickListener listener) {
		this.mImageOnclickListener = listener;
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		this.mOnLongClickListener = listener;
	}
}
