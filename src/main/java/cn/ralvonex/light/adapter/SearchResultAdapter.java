/*
 * Builds the grouped search-result list for an ExpandableListView from a SearchResult and routes
 * taps on result items to the matching screens. init() turns the result into an ordered list of
 * group keys plus a map from each key to its child entities. The ExpandableListView callbacks read
 * both of these. For user, micro-forum and module results, the whole list object is the group's
 * only child, and getChildView lays out up to four of its entries side by side. Notes are shown
 * one per row. Tapping a side-by-side entry reaches onClick through the view tag, and tapping a
 * group's more icon calls ClickMoreSearchItemListener with that group's title resource id.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.BlogBo;
import cn.ralvonex.bo.BuLuo;
import cn.ralvonex.bo.BuLuoList;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumModuleList;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNoteList;
import cn.ralvonex.bo.ModuleTypeEnum;
import cn.ralvonex.bo.PeopleBo;
import cn.ralvonex.bo.PeopleList;
import cn.ralvonex.bo.SearchResult;
import cn.ralvonex.bo.TyAccountBo;
import cn.ralvonex.bo.TyAccountList;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.StateListDrawableEnum;
import cn.ralvonex.light.module.StateListDrawableHelper;
import cn.ralvonex.light.util.OnClickUserListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.CircleAvatarImageView;
import cn.ralvonex.light.view.RoundedImageView;
import cn.ralvonex.light.view.VerticalImageSpan;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter and shared click handler for the side-by-side entries. The Context passed in is cast to
 * Activity when a note row is built and when an entry is tapped, so it must be an Activity.
 */
public class SearchResultAdapter extends BaseExpandableListAdapter implements
		View.OnClickListener {
	/**
	 * Source of the groups; replacing it with setResult has no visible effect until init()
	 * rebuilds groupList and map.
	 */
	private SearchResult mResult;
	private final Context mContext;
	/**
	 * Keyed by the same string resource id that is stored in groupList and shown as the group
	 * title, so every key in groupList must also be present here.
	 */
	private final HashMap<Integer, List<? extends Entity>> map;
	/**
	 * Group order, filled by init as users, micro forums, modules, notes, then the more-notes
	 * footer group; a position in this list is the group position the list view uses.
	 */
	private final ArrayList<Integer> groupList;
	private final AvatarAdapterHelper avatarAdapterHelper;
	private final ConfigurationEx configuration;
	/**
	 * Left inset in pixels, shared by the group titles and the blog rows so they line up.
	 */
	private final int paddingleft;
	private ClickMoreSearchItemListener moreSearchItemListener;
	private DisplayImageOptions forumOption;
	/**
	 * Built once in the constructor, with the blog placeholder for the loading, failed and
	 * empty-URL cases; RGB_565 uses two bytes per pixel instead of four.
	 */
	private final DisplayImageOptions blogImageOptions;
	/**
	 * The four slots of the side-by-side row layout; any entries after the fourth are not drawn,
	 * which is why showClickMore uses 4 as its threshold.
	 */
	private final int[] horizontalIds = { R.id.item1, R.id.item2, R.id.item3,
			R.id.item4 };

	/**
	 * Receives the title resource id of the group whose more icon was tapped, for example
	 * R.string.result_user, not a group position.
	 */
	public interface ClickMoreSearchItemListener {
		public void clickMore(int type);
	}

	/**
	 * Builds the fixed image options and then calls init(), so the groups are ready before the
	 * list view first asks for counts.
	 */
	public SearchResultAdapter(final Context context, final SearchResult result,
			ClickMoreSearchItemListener moreSearchItemListener) {
		this.mResult = result;
		this.mContext = context;
		this.moreSearchItemListener = moreSearchItemListener;
		map = new HashMap<Integer, List<? extends Entity>>();
		avatarAdapterHelper = new AvatarAdapterHelper(context);
		configuration = ApplicationController.getConfiguration(mContext);
		groupList = new ArrayList<Integer>();
		paddingleft = context.getResources().getDimensionPixelSize(
				R.dimen.template_7_8_marginleft);
		Builder builder = new Builder();
		builder.cacheInMemory(true);
		builder.showImageOnLoading(R.drawable.ic_p_blog);
		builder.showImageOnFail(R.drawable.ic_p_blog);
		builder.showImageForEmptyUri(R.drawable.ic_p_blog);
		builder.cacheOnDisk(true);
		builder.bitmapConfig(Config.RGB_565);
		blogImageOptions = builder.build();
		init();
	}

	/**
	 * Rebuilds both collections from mResult and then notifies the list view. It must run after
	 * setResult for a new result to show. A null mResult, or a result with only empty lists,
	 * leaves zero groups.
	 */
	public void init() {
		groupList.clear();
		map.clear();
		if (mResult != null) {
			PeopleList peopleList = mResult.getPeopleList();
			if (peopleList != null) {
				// The list object itself becomes the single child; the group is added only when
				// the list inside it has entries.
				ArrayList<Entity> entities = getEntityList(peopleList);
				if (peopleList.getList() != null
						&& peopleList.getList().size() > 0) {
					map.put(R.string.result_user, entities);
					groupList.add(R.string.result_user);
				}
			}
			BuLuoList buLuoList = mResult.getBuLuoList();
			if (buLuoList != null && buLuoList.getList() != null
					&& buLuoList.getList().size() > 0) {
				// 论坛
				ArrayList<Entity> bulous = getEntityList(buLuoList);
				map.put(R.string.result_microbbs, bulous);
				groupList.add(R.string.result_microbbs);
			}

			ForumModuleList moduleList = mResult.getForumModuleList();
			if (moduleList != null) {
				ArrayList<Entity> entities = getEntityList(moduleList);
				if (moduleList.getList() != null
						&& moduleList.getList().size() > 0) {
					map.put(R.string.result_module, entities);
					groupList.add(R.string.result_module);
				}
			}

			// Notes, unlike the other groups, are added as one child per note.
			ForumNoteList formuNoteList = mResult.getFormuNoteList();
			if (formuNoteList != null) {
				List<Entity> fList = formuNoteList.getList();
				if (fList != null && fList.size() > 0) {
					// Caps the group at ten rows; subList returns a view over the same list rather
					// than a copy, so with 25 notes the rows are items 0 to 9.
					List<Entity> list = fList.size() > 10 ? fList.subList(0, 10)
							: fList;
					map.put(R.string.result_note, list);
					// Footer group with no children; it exists only so that getGroupView draws a
					// header with a more icon below the notes.
					map.put(R.string.result_more_note, new ArrayList<Entity>());
					groupList.add(R.string.result_note);
					groupList.add(R.string.result_more_note);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Wraps a single entity in a one-element list, or returns an empty list for null, so that a
	 * whole list object can sit in the map as one child.
	 */
	private ArrayList<Entity> getEntityList(Entity entity) {
		ArrayList<Entity> entities = new ArrayList<Entity>();
		if (entity != null) {
			entities.add(entity);
		}
		return entities;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Chooses the layout from the runtime type of the child. Each known type inflates a fresh
	 * view, so the recycled layoutView is used only when no branch matches.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View layoutView, final ViewGroup parent) {
		Object obj = getChild(groupPosition, childPosition);
		View view = layoutView;
		if (obj instanceof PeopleList) {
			PeopleList pList = (PeopleList) obj;
			// Side-by-side row; every slot that gets filled is tagged with its entity and sent to
			// onClick.
			view = View.inflate(mContext,
					R.layout.search_result_horizontal_layout, null);
			// Stops at whichever is smaller, the list size or the four slots; with two users, only
			// item1 and item2 are filled and made visible.
			for (int i = 0; i < pList.getList().size()
					&& i < horizontalIds.length; i++) {
				View item = view.findViewById(horizontalIds[i]);
				PeopleBo pBo = (PeopleBo) pList.getList().get(i);
				ImageView imageView = (ImageView) item
						.findViewById(R.id.avatar);
				avatarAdapterHelper.showAvatar(imageView, pBo.getUserId());
				TextView title = (TextView) item.findViewById(R.id.title);
				title.setText(pBo.getUserName());
				title.setTextColor(mContext.getResources().getColor(
						StyleUtils.getColorOrDrawable(mContext,
								R.color.text_white, R.color.font_maincolor)));
				item.setTag(pBo);
				item.setOnClickListener(this);
				item.setVisibility(View.VISIBLE);
			}
		} else if (obj instanceof ForumModuleList) {
			ForumModuleList moduleList = (ForumModuleList) obj;
			view = View.inflate(mContext,
					R.layout.search_result_horizontal_layout, null);
			for (int i = 0; i < moduleList.getList().size()
					&& i < horizontalIds.length; i++) {
				View item = view.findViewById(horizontalIds[i]);
				ForumModule forumModule = (ForumModule) moduleList.getList().get(i);
				ImageView avatar = (ImageView) item.findViewById(R.id.avatar);
				// Only LAIBA modules that have an icon URL load a remote image; every other module
				// gets a local state-list drawable chosen by its id.
				if (ModuleTypeEnum.LAIBA == forumModule.getType()
						&& !TextUtils.isEmpty(forumModule.getIconImageUrl())) {
					ImageLoader
							.getInstance()
							.displayImage(forumModule.getIconImageUrl(),
									avatar);
				} else {
					avatar.setImageDrawable(StateListDrawableHelper
							.getStateListDrawable(mContext,
									StateListDrawableEnum.from(forumModule
											.getId())));

				}

				TextView title = (TextView) item.findViewById(R.id.title);
				title.setTextColor(mContext.getResources().getColor(
						StyleUtils.getColorOrDrawable(mContext,
								R.color.text_white, R.color.font_maincolor)));
				title.setText(forumModule.getName());
				item.setTag(forumModule);
				item.setOnClickListener(this);
				item.setVisibility(View.VISIBLE);
			}
		} else if (obj instanceof BuLuoList) {
			view = View.inflate(mContext,
					R.layout.search_result_horizontal_layout, null);
			BuLuoList buLuoList = (BuLuoList) obj;
			List<? extends Entity> bList = buLuoList.getList();
			for (int i = 0; i < bList.size() && i < horizontalIds.length; i++) {
				View item = view.findViewById(horizontalIds[i]);
				BuLuo b = (BuLuo) bList.get(i);
				ImageView avatar = (ImageView) item.findViewById(R.id.avatar);
				// An empty icon URL falls back to the theme's default micro-forum icon instead of
				// starting a load.
				if (!TextUtils.isEmpty(b.getIconImageUrl())) {
					ImageLoader.getInstance()
							.displayImage(b.getIconImageUrl(), avatar);
				} else {
					avatar.setImageResource(StyleUtils
							.getDefaultMicrobbsIconRes(mContext));
				}
				TextView title = (TextView) item.findViewById(R.id.title);
				title.setTextColor(mContext.getResources().getColor(
						StyleUtils.getColorOrDrawable(mContext,
								R.color.text_white, R.color.font_maincolor)));
				title.setText(b.getName());
				item.setTag(b);
				item.setOnClickListener(this);
				item.setVisibility(View.VISIBLE);
			}
		} else if (obj instanceof BlogBo) {
			BlogBo blog = (BlogBo) obj;

			view = View.inflate(mContext, R.layout.search_recommend_blog_item,
					null);
			view.setPadding(paddingleft, 0, 0, 0);
			TextView textView = (TextView) view
					.findViewById(R.id.blog_name_tv);
			String blogName = blog.getBlogName();
			// Removes the em highlight tags that come with the search match, so "a<em>b</em>"
			// shows as "ab".
			textView.setText(blogName.replace("<em>", "").replace("</em>", ""));
			textView.setTextColor(mContext.getResources().getColor(
					StyleUtils.getColorOrDrawable(mContext,
							R.color.text_white, R.color.font_maincolor)));
			view.setTag(blog);

			textView = (TextView) view.findViewById(R.id.blog_rss_count);
			textView.setText(mContext.getString(R.string.rsscount,
					blog.getRssCount()));
			textView.setTextColor(mContext.getResources().getColor(
					StyleUtils.getColorOrDrawable(mContext,
							R.color.text_white,
							R.color.template_11_subtitle_textcolor)));

			ImageView thumbView = (RoundedImageView) view.findViewById(R.id.avatar);
			// The blog's url value is used as its thumbnail address; a null or empty value shows
			// the blog placeholder without a load.
			String imageUrl = blog.getUrl();
			if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {

				ImageLoader
						.getInstance()
						.displayImage(imageUrl, thumbView, blogImageOptions);
			} else {
				thumbView.setImageResource(R.drawable.ic_p_blog);
			}
		} else if (obj instanceof TyAccountList) {
			TyAccountList list = (TyAccountList) obj;
			view = View.inflate(mContext,
					R.layout.search_result_horizontal_layout, null);
			for (int i = 0; i < list.getList().size()
					&& i < horizontalIds.length; i++) {
				View item = view.findViewById(horizontalIds[i]);
				TyAccountBo pBo = (TyAccountBo) list.getList().get(i);
				ImageView imageView = (ImageView) item
						.findViewById(R.id.avatar);
				// Text placeholder over the logo that shows the account name's first character
				// when there is no logo.
				final TextView headerText = (TextView) item.findViewById(R.id.tvAvatarText);
				TextView title = (TextView) item.findViewById(R.id.title);
				final String name = pBo.getName();
				title.setText(name);
				title.setTextColor(mContext.getResources().getColor(
						StyleUtils.getColorOrDrawable(mContext,
								R.color.text_white, R.color.font_maincolor)));
				final String url = pBo.getLogo();
				Builder builder=new Builder();
				builder.cacheInMemory();
				builder.showImageOnLoading(StyleUtils
					.getDefaultNewMicrobbsIconRes(mContext));
				builder.cacheOnDisc();
				builder.bitmapConfig(Config.RGB_565);
				DisplayImageOptions logoOptions = builder.build();
				// Cleared first so that no letter shows while the load runs; the listener below
				// fills or clears it once the outcome is known.
				headerText.setVisibility(View.VISIBLE);
				headerText.setText(null);
				// An empty logo URL skips the load and shows the first character straight away, as
				// long as the name is non-empty.
				if (!TextUtils.isEmpty(url)) {
					ImageLoaderUtils.createImageLoader(mContext).
						displayImage(url,
							imageView,
							logoOptions,
								new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									// A failed load shows the first character of the name, so
									// "abc" shows "a".
									if (!TextUtils.isEmpty(name)) {
										headerText.setText("" + name.charAt(0));
									}
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
									// A successful bitmap hides the letter so that the logo shows
									// through.
									if (bitmap != null) {
										headerText.setText(null);
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {

								}
							});
				}else if (!TextUtils.isEmpty(name)) {
						headerText.setText("" + name.charAt(0));
				}
				item.setTag(pBo);
				item.setOnClickListener(this);
				item.setVisibility(View.VISIBLE);
			}
		} else if (obj instanceof ForumNote) {
			ForumNote note = (ForumNote) obj;
			// Note row: the title row and meta row both exist in the layout, and later steps hide
			// everything except the title text and the meta row.
			view = View.inflate(mContext, R.layout.recommend_list_item, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			FrameLayout imgLayout = (FrameLayout) view
					.findViewById(R.id.img_layout);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			ImageView imgVideo = (ImageView) view.findViewById(R.id.img_video);
			ImageView image1 = (ImageView) view.findViewById(R.id.image_1);
			ImageView image2 = (ImageView) view.findViewById(R.id.image_2);
			ImageView image3 = (ImageView) view.findViewById(R.id.image_3);
			ImageView imgVideo1 = (ImageView) view
					.findViewById(R.id.img_video1);
			ImageView imgVideo2 = (ImageView) view
					.findViewById(R.id.img_video2);
			ImageView imgVideo3 = (ImageView) view
					.findViewById(R.id.img_video3);
			LinearLayout picsLayout = (LinearLayout) view
					.findViewById(R.id.pics_layout);
			RelativeLayout ll_forum_module = (RelativeLayout) view
					.findViewById(R.id.ll_forum_module);

			CircleAvatarImageView avatar = (CircleAvatarImageView) ll_forum_module
					.findViewById(R.id.avartar);
			TextView writer = (TextView) ll_forum_module
					.findViewById(R.id.writer);
			TextView timeText = (TextView) ll_forum_module
					.findViewById(R.id.time_tv);
			TextView brower_count_tv = (TextView) ll_forum_module
					.findViewById(R.id.brower_count_tv);
			ImageView hot_note_iv = (ImageView) ll_forum_module
					.findViewById(R.id.hot_note_iv);
			TextView reply_count_tv = (TextView) ll_forum_module
					.findViewById(R.id.reply_count_tv);
			RelativeLayout title_forum_module = (RelativeLayout) view
					.findViewById(R.id.title_forum_module);
			CircleAvatarImageView title_avatar = (CircleAvatarImageView) title_forum_module
					.findViewById(R.id.avartar);
			TextView title_writer = (TextView) title_forum_module
					.findViewById(R.id.writer);
			TextView title_time_text = (TextView) title_forum_module
					.findViewById(R.id.time_tv);
			TextView title_brower_count_tv = (TextView) title_forum_module
					.findViewById(R.id.brower_count_tv);
			TextView title_reply_count_tv = (TextView) title_forum_module
					.findViewById(R.id.reply_count_tv);
			ImageView title_hot_note_iv = (ImageView) title_forum_module
					.findViewById(R.id.hot_note_iv);
			View divider = view.findViewById(R.id.divider);
			View time_div = ll_forum_module.findViewById(R.id.time_div);
			View title_time_div = title_forum_module.findViewById(R.id.time_div);

			// Rebuilt into the shared field on every note row.
			Builder builder = new DisplayImageOptions.Builder();
			builder.showImageForEmptyUri(R.drawable.image_default_loading);// 设置图片在加载期间显示的图片、加载错误的时候显示的图片
			builder.showImageOnFail(R.drawable.image_default_loading);
			builder.cacheInMemory();
			builder.cacheOnDisc();
			builder.bitmapConfig(Config.RGB_565);
			forumOption = builder.build();

			// Picture size comes from the screen width rather than from the parent's measured
			// width.
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			// Three pictures share the width that is left after a 42 dp margin, at a 3:2 ratio.
			// For example, on a 1080 px screen where 42 dp comes to 126 px, each picture is (1080
			// - 126) / 3 = 318 px wide and 318 * 2 / 3 = 212 px tall.
			int picwidth = (dm.widthPixels - ContextUtils.dip2px(mContext, 42)) / 3;
			int picheight = picwidth * 2 / 3;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					picwidth, picheight);
			FrameLayout.LayoutParams img_lp = new FrameLayout.LayoutParams(
					picwidth, picheight);
			// The gap is added only between pictures: image1 takes lp with no margin, while img,
			// image2 and image3 each sit 9 dp after their neighbour.
			img_lp.leftMargin = ContextUtils.dip2px(mContext, 9);
			img.setLayoutParams(img_lp);
			image1.setLayoutParams(lp);
			image2.setLayoutParams(img_lp);
			image3.setLayoutParams(img_lp);

			// An empty author name makes the poster's id and name replace both author values
			// together, so the id and name shown always come from the same person.
			int authorId = note.getAuthorId();
			String author = note.getAuthor();
			// 作者为空时使用发帖用户
			if (TextUtils.isEmpty(author)) {
				authorId = note.getUserId();
				author = note.getUserName();
			}
			// Both avatar copies get the same user, and OnClickUserListener reads the id and name
			// set on the view.
			AvatarImageUtils.showAvatar(mContext, avatar, authorId);
			avatar.setUserId(authorId);
			avatar.setUserName(author);
			avatar.setOnClickListener(new OnClickUserListener(
					(Activity) mContext));

			AvatarImageUtils.showAvatar(mContext, title_avatar, authorId);
			title_avatar.setUserId(authorId);
			title_avatar.setUserName(author);
			title_avatar.setOnClickListener(new OnClickUserListener(
					(Activity) mContext));
			// 如果帖子title为空
			String titleText = note.getTitle();
			// An empty title falls back to the original title.
			if (TextUtils.isEmpty(titleText)) {
				titleText = note.getOriginTitle();
			}
			// A note type containing the Q&A marker shows the Q&A badge in both header copies; any
			// other type, or null, hides both badges.
			if (note.getNoteType() != null
					&& note.getNoteType().contains("问答")) {
				hot_note_iv.setImageResource(R.drawable.ic_wenda_note_sign);
				title_hot_note_iv
						.setImageResource(R.drawable.ic_wenda_note_sign);
				hot_note_iv.setVisibility(View.VISIBLE);
				title_hot_note_iv.setVisibility(View.VISIBLE);
			} else {
				hot_note_iv.setVisibility(View.GONE);
				title_hot_note_iv.setVisibility(View.GONE);
			}

			StringBuilder builderr = new StringBuilder();
			builderr.append(titleText);
			SpannableString sarticleSpannableString = new SpannableString(
					builderr);
			// Articles get the article label plus a space in front of the title. The image span
			// then covers exactly the label's characters, so the icon replaces the label text
			// while the title stays readable.
			if (note.isArticle()) {
				SpannableString articleSpannableString = new SpannableString(
						mContext.getResources().getString(R.string.article)
								+ " " + sarticleSpannableString);
				Drawable drawable = mContext.getResources().getDrawable(
						R.drawable.tyh);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getMinimumHeight());
				articleSpannableString.setSpan(
						new VerticalImageSpan(drawable), 0, mContext
								.getResources().getString(R.string.article)
								.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				title.setText(articleSpannableString);
			} else {
				title.setText(titleText);
			}

			UserConfigurationUtils.getConfig(mContext).getViewPicMode();

			// Every picture area and the title-row copy are hidden, so a note row shows only its
			// text and the meta row.
			img.setVisibility(View.GONE);
			imgLayout.setVisibility(View.GONE);
			title_forum_module.setVisibility(View.GONE);
			ll_forum_module.setVisibility(View.VISIBLE);
			picsLayout.setVisibility(View.GONE);
			// OnClickUserListener is attached to the author names, which carry the author id as an
			// Integer tag.
			writer.setTag(Integer.valueOf(authorId));
			writer.setText(author);
			writer.setOnClickListener(new OnClickUserListener(
					(Activity) mContext));
			title_writer.setTag(Integer.valueOf(authorId));
			title_writer.setText(author);
			title_writer.setOnClickListener(new OnClickUserListener(
					(Activity) mContext));
			String composeTime = DateUtils.getEventMsgTime(note
					.getComposetime());

			timeText.setText(composeTime);
			title_time_text.setText(composeTime);
			brower_count_tv.setText(StringUtils.bigNumberFormat(note
					.getClickCount()));
			title_brower_count_tv.setText(StringUtils.bigNumberFormat(note
					.getClickCount()));
			reply_count_tv.setText(StringUtils.bigNumberFormat(note
					.getReplyCount()));
			title_reply_count_tv.setText(StringUtils.bigNumberFormat(note
					.getReplyCount()));
			// 文字第一次被点击后 颜色变为正常灰黑
			if (note.isReaded()) {
				// Notes already read use the theme's read colour; unread notes use the main text
				// colour.
				title.setTextColor(mContext.getResources().getColor(
						StyleUtils.getIsReadedColorRes(mContext)));
			} else {
				title.setTextColor(mContext.getResources().getColor(
						StyleUtils.getMainColorRes(mContext)));
			}

			divider.setBackgroundResource(StyleUtils
					.getSectionLine(mContext));
			time_div.setBackgroundResource(StyleUtils
					.getCommenColore0e0e0e0(mContext));
			title_time_div.setBackgroundResource(StyleUtils
					.getCommenColore0e0e0e0(mContext));
			// 第一条不显示分隔线
			if (childPosition == 0) {
				// The divider above the first note in the group is hidden, and every later note
				// shows it.
				divider.setVisibility(View.GONE);
			} else {
				divider.setVisibility(View.VISIBLE);
			}

			view.setTag(note);
		}
		// Applied to every child view, including the recycled one when no branch matched.
		view.setBackgroundResource(StyleUtils.getColorOrDrawable(mContext,
				R.drawable.listitem_bg_night, R.drawable.listitem_bg));
		return view;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Group position maps to a resource key and then to its list. For side-by-side groups
		// child 0 is the whole list object, which is why getChildView and showClickMore test for
		// list types.
		return map.get(groupList.get(groupPosition)).get(childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// This gives 1 for user, micro-forum and module groups, 1 to 10 for notes, and 0 for the
		// more-notes footer.
		return map.get(groupList.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View layoutView, ViewGroup parent) {
		// A new header view is inflated on every call; the recycled layoutView is ignored.
		LinearLayout view = (LinearLayout) View.inflate(mContext,
				R.layout.search_group_tv_item, null);
		View divide = view.findViewById(R.id.view1);
		View divide2 = view.findViewById(R.id.view2);
		TextView title = (TextView) view.findViewById(R.id.text1);
		TextPaint tp = title.getPaint();
		tp.setFakeBoldText(true);
		LinearLayout layout_text = (LinearLayout) view
				.findViewById(R.id.layout_text);
		ImageView iv_more = (ImageView) view.findViewById(R.id.iv_more);
		// The group object is the title resource id, so it serves as the text to show and as the
		// value passed to clickMore.
		final Integer titleRes = (Integer) getGroup(groupPosition);
		boolean isMoreNote = titleRes == R.string.result_more_note;
		title.setText(titleRes);
		iv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (moreSearchItemListener != null) {
					moreSearchItemListener.clickMore(titleRes);
				}
			}
		});

		title.setPadding(paddingleft, 0, 0, 0);
		title.setGravity(android.view.Gravity.CENTER_VERTICAL
				| android.view.Gravity.LEFT);
		// The footer uses its own link colour and drops the top divider so that it reads as part
		// of the notes group.
		if (isMoreNote) {
			title.setTextColor(mContext.getResources().getColor(
					R.color.color_6183a8));
		} else {
			title.setTextColor(mContext.getResources().getColor(
					StyleUtils.getMainColorRes(mContext)));
		}
		layout_text.setBackgroundResource(StyleUtils.getColorOrDrawable(
				mContext, R.drawable.listitem_bg_night, R.drawable.listitem_bg));
		divide.setVisibility(isMoreNote ? View.GONE : View.VISIBLE);
		divide.setBackgroundColor(mContext.getResources().getColor(
				StyleUtils.getCommenColorefefef(mContext)));
		// The footer check comes first, so the footer's empty child list is never handed to
		// showClickMore, which reads child 0. The notes header never shows the icon, and every
		// other header shows it only when showClickMore reports more results than are shown.
		if (isMoreNote
				|| (titleRes != R.string.result_note && showClickMore(groupPosition))) {
			iv_more.setVisibility(View.VISIBLE);
		} else {
			iv_more.setVisibility(View.GONE);
		}
		view.findViewById(R.id.divider).setBackgroundResource(
				StyleUtils.getSectionLine(mContext));
		view.setBackgroundResource(StyleUtils.getColorOrDrawable(mContext,
				R.drawable.listitem_bg_night, R.drawable.listitem_bg));
		return view;
	}

	/**
	 * Decides from the group's first child whether more results exist than the row shows. It must
	 * only be called for groups that have at least one child.
	 */
	private boolean showClickMore(int groupPosition) {
		boolean showMore = false;
		Object object = getChild(groupPosition, 0);
		if (object != null) {
			if (object instanceof PeopleList) {
				PeopleList list = (PeopleList) object;
				// For users, accounts and modules, the server total is compared with the four
				// visible slots, so a total of 5 shows the icon and 4 does not.
				showMore = list.getTotal() > CLICK_MORE_COUNT;
			} else if (object instanceof TyAccountList) {
				TyAccountList list = (TyAccountList) object;
				showMore = list.getTotal() > CLICK_MORE_COUNT;
			} else if (object instanceof ForumModuleList) {
				ForumModuleList list = (ForumModuleList) object;
				showMore = list.getTotal() > CLICK_MORE_COUNT;
			} else if (object instanceof ForumNote) {
				// For notes, the limit is the total held in the current result being above 20,
				// rather than the number of rows shown.
				ForumNoteList formuNoteList = mResult.getFormuNoteList();
				if (formuNoteList != null) {
					showMore = formuNoteList.getTotal() > 20;
				}
			} else if (object instanceof BuLuoList) {
				BuLuoList list = (BuLuoList) object;
				// Micro forums compare the number of entries actually loaded, not a server total,
				// against the four slots.
				showMore = list.getList() != null && list.getList().size() > CLICK_MORE_COUNT;
			}
		}
		return showMore;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions and change whenever init rebuilds the groups, so they are reported as
		// unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public SearchResult getResult() {
		return mResult;
	}

	@Override
	public void onClick(View v) {
		// Handles taps on the side-by-side entries; the tag set in getChildView decides the
		// target, and any other tag type does nothing.
		Object obj = v.getTag();
		if (obj instanceof PeopleBo) {
			PeopleBo p = (PeopleBo) obj;
			User user = new User();
			user.setLoginId(p.getUserId());
			user.setUserName(p.getUserName());
			UserEventStatistics.stateBaiduEvent(mContext, R.string.stat_search_user_item);
			// The user is opened with both login id and name, after the search-user statistics
			// event has been recorded.
			ActivityBuilder.showMyProfileActivity((Activity) mContext, user);
		} else if (obj instanceof ForumModule) {
			ForumModule m = (ForumModule) obj;
			// LAIBA modules open as a micro forum that carries only the module id; other modules
			// open the forum module screen with the whole object.
			if (m.getType() == ModuleTypeEnum.LAIBA) {
				MicrobbsBo bo = new MicrobbsBo();
				bo.setId(m.getId());
				ActivityBuilder.showMicroBBSActivity(mContext, bo, null);
			} else {
				ActivityBuilder.showForumModuleActivity((Activity) mContext, m);
			}
			UserEventStatistics.stateBaiduEvent(mContext, R.string.stat_search_module_item);
		} else if (obj instanceof BuLuo) {
			BuLuo b = (BuLuo) obj;
			// The cast requires the tagged BuLuo to also be a MicrobbsBo at run time, or the tap
			// throws ClassCastException.
			ActivityBuilder.showMicroBBSActivity(mContext, (MicrobbsBo) b, null);
		} else if (obj instanceof TyAccountBo) {
			TyAccountBo p = (TyAccountBo) obj;
			User user = new User();
			user.setLoginId(p.getUserId());
			// Account taps open the profile with only the login id set, unlike user taps, which
			// also pass the name.
			ActivityBuilder.showMyProfileActivity((Activity) mContext, user);
		}
	}

	/**
	 * Only swaps the reference; call init() afterwards to rebuild the groups and refresh the list.
	 */
	public void setResult(SearchResult result) {
		this.mResult = result;
	}

	/**
	 * Matches the four side-by-side slots in horizontalIds.
	 */
	private static final int CLICK_MORE_COUNT = 4;

	/**
	 * Starts an image load and reports through the listener when the loaded bitmap is too small to
	 * be worth showing. Failures and cancellations are ignored.
	 */
	private void LoadImage(final String imageUrl, ImageView imgView,
			final DisplayImageOptions options, Entity item,
			final ImageCheckListener listener) {

		// Ads and videos tag the view with their entity, and everything else is tagged with the
		// URL, so code that reads the tag later must handle both kinds.
		if (item instanceof CYAdvertisement) {
			imgView.setTag(item);
		} else if (item instanceof VideoInfo) {
			imgView.setTag(item);
		} else {
			imgView.setTag(imageUrl);
		}
		ImageLoaderUtils.createImageLoader(mContext).
			displayImage(imageUrl,
		    		imgView,
		    		options,
		    		new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
							// A load that finishes without a bitmap is not checked.
							if (bitmap == null) {
								return;
							}
							// Memory size comes from the allocation on KitKat and later, and from
							// row bytes times height before that. A 200 by 200 RGB_565 bitmap
							// comes to 400 * 200 = 80000 bytes, well over 3 KB.
							int bytes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? bitmap.getAllocationByteCount() : bitmap.getRowBytes()
									* bitmap.getHeight();
							// 检测图片宽度
							if (bitmap.getWidth() < 160 || bitmap.getHeight() < 160 || bytes < 3 * 1024) {
								// Fires when either side is under 160 px or the bitmap uses under
								// 3 KB; a 150 by 400 image trips it on width alone.
								if (listener != null) {
									listener.OnImageSizeTooSmall();
								}
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
	}

	/**
	 * Callback for LoadImage, called at most once per load, when the bitmap fails the size check.
	 */
	protected interface ImageCheckListener {
		public void OnImageSizeTooSmall();
	}

}
