/*
 * Shows one user's posts, comments and replies as a paged list, with the user's name and avatar in
 * the upbar. getListItemView builds every row and picks one of four layouts from the note's post
 * type, note type and image count. While rows are built it also moves the paging cursor mNextId
 * forward, and sendRequestData sends that cursor with the next getUserPosts request. onReloadData
 * resets the cursor to start from the first page again. Rows use the image loader and display
 * options that initView creates, and clicks are routed by post type in onListItemClick.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarExView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.util.DateUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 用户主页-我的发帖和回复
 *
 */
public class UserPostListActivity extends BaseListActivity {
    /**
     * Taken from the "ralvonex_account_id" extra, which defaults to 0 when absent.
     */
    private Integer mUserId;
    /**
     * Shown as the name in the upbar; it is null when the "ralvonex_account_title" extra is
     * absent.
     */
    private String mUserName;
    /**
     * Paging cursor passed to getUserPosts. It is reset to 0 for the first load and on reload.
     * getListItemView sets it to the id of the row at the highest position built so far.
     */
    private Integer mNextId;
    /**
     * Highest row position built since the first load or the last reload.
     */
    private int mLastBuiltPosition = -1;
    /**
     * 加载图片
     */
    private ImageLoader mImageLoader = null;
    /**
     * Built once in initView: an empty URI or a failed load shows image_default_loading, images
     * are scaled EXACTLY, and they are decoded as RGB_565, which uses 2 bytes per pixel instead of
     * the 4 of ARGB_8888.
     */
    private DisplayImageOptions mOptions;

    @Override
    protected View getListItemView(int position, View view, ViewGroup parent, Object o) {
    	// A new row is inflated on every call and the recycled view argument is not used, so each
    	// row starts from the layout XML defaults and the visibility set below affects only this
    	// row.
    	View itemView = View.inflate(this, R.layout.item_list_user_post, null);
        itemView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this, R.color.white));
    	final ForumNote forumNote = (ForumNote) o;
    	// 通用参数
        TextView textViewTimer = (TextView) itemView.findViewById(R.id.timer);
    	// The time shown is the reply time, for every post type.
    	textViewTimer.setText(DateUtils.getEventMsgTime(forumNote.getReplytime()));
        textViewTimer.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_308ee3));
    	// 布局A
    	LinearLayout linearLayoutA = (LinearLayout) itemView.findViewById(R.id.layout_a);
        LinearLayout linearLayoutA1 = (LinearLayout) itemView.findViewById(R.id.layout_a1);
    	// 1个相关标题
        TextView textViewTitleA = (TextView) itemView.findViewById(R.id.title_a);
        TextView textViewTitle = (TextView) itemView.findViewById(R.id.title);
        textViewTitleA.setBackground(StyleUtils.getDrawable(this,R.drawable.bg_radius_user_post_list_title,R.drawable.bg_radius_user_post_list_title_ninght));
        textViewTitleA.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_aaaaaa));
    	// 布局B
        // 图片1个
    	LinearLayout linearLayoutB = (LinearLayout) itemView.findViewById(R.id.layout_b);
    	TextView textViewTitleB = (TextView) itemView.findViewById(R.id.title_b);
    	ImageView imageView1 = (ImageView) itemView.findViewById(R.id.imageView1);
    	ImageView imageIcon = (ImageView) itemView.findViewById(R.id.imageIcon);
    	textViewTitleB.setText(forumNote.getTitle());
    	textViewTitleB.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_000000));
    	// Layout B is prepared only for one or two images and loads only the first; its icon is
    	// hidden here and shown again below only for short-video posts.
    	if (forumNote.getImageList().size() == 1 || forumNote.getImageList().size() == 2) {
    	    imageIcon.setVisibility(View.GONE);
    	    mImageLoader.displayImage(
            forumNote.getImageList().get(0),imageView1, mOptions, null);
        }
    	// 布局C
        // 图片3个
    	LinearLayout linearLayoutC = (LinearLayout) itemView.findViewById(R.id.layout_c);
        // 3个图片
    	ImageView imageView_1 = (ImageView) itemView.findViewById(R.id.image_1);
    	ImageView imageView_2 = (ImageView) itemView.findViewById(R.id.image_2);
    	ImageView imageView_3 = (ImageView) itemView.findViewById(R.id.image_3);
    	TextView textViewTitleC = (TextView) itemView.findViewById(R.id.title_c);
    	textViewTitleC.setText(forumNote.getTitle()); 
        textViewTitleC.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_000000)); 
    	// Layout C gets the first three images and ignores any further ones; layouts B and C are
    	// filled before the code decides which layout is shown.
    	if (forumNote.getImageList().size() >= 3) {
            mImageLoader.displayImage(forumNote.getImageList().get(0),imageView_1, mOptions, null);
            mImageLoader.displayImage(forumNote.getImageList().get(1),imageView_2, mOptions, null);
            mImageLoader.displayImage(forumNote.getImageList().get(2),imageView_3, mOptions, null);
        }
    	// 布局D
    	LinearLayout linearLayoutD = (LinearLayout) itemView.findViewById(R.id.layout_d);
    	TextView textViewSectionName = (TextView) itemView.findViewById(R.id.sectionName);
    	TextView textViewType = (TextView) itemView.findViewById(R.id.type);
    	TextView textViewViews = (TextView) itemView.findViewById(R.id.views);
    	TextView textViewReplies = (TextView) itemView.findViewById(R.id.replies);
    	TextView textViewTitleD = (TextView) itemView.findViewById(R.id.title_d);
    	textViewSectionName.setText(forumNote.getCategoryName());
    	textViewViews.setText(Integer.toString(forumNote.getClickCount()));
    	textViewReplies.setText(Integer.toString(forumNote.getReplyCount()));
    	textViewTitleD.setText(forumNote.getTitle());
    	// Moves the paging cursor forward. For example, if the first page builds positions 0 to
    	// 19, the cursor becomes the id of row 19; scrolling back then rebuilds position 5, and
    	// since 5 is not above 19 the cursor stays. The next getUserPosts call receives that id.
    	if (position > mLastBuiltPosition) {
    	    mLastBuiltPosition = position;
    	    mNextId = forumNote.getId();
    	}
    	RelativeLayout relativeLayoutF = (RelativeLayout) itemView.findViewById(R.id.layout_f);
    	// Layout F is visible by default; the comment and reply branches hide it.
    	relativeLayoutF.setVisibility(View.VISIBLE);
    	// 默认
    	textViewSectionName.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_aaaaaa));
        textViewType.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_308ee3));
        textViewType.setBackground(StyleUtils.getDrawable(this, R.drawable.bg_radius_user_post_list_type,R.drawable.bg_radius_user_post_list_type_ninght));
        textViewViews.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_aaaaaa));
        textViewReplies.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_aaaaaa));
        textViewTitleD.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_000000));
    	// A note of type "文章" takes this branch whatever its post type. Inside, three or more
    	// images select layout C, one or two select B, and none selects D. Rows of any other post
    	// type keep the visibility from the layout XML.
    	if (forumNote.getPostType().equals("发表") || forumNote.getPostType().equals("传播贴") || "文章".equals(forumNote.getNoteType()) ) {
    	    if (forumNote.getImageList().size() >= 3) {
                // 布局C 3个图片
                linearLayoutA.setVisibility(View.GONE);
                linearLayoutB.setVisibility(View.GONE);
                linearLayoutC.setVisibility(View.VISIBLE);
                linearLayoutD.setVisibility(View.GONE);
            } else if(forumNote.getImageList().size() > 0){
                // 布局B 少于3个图片
                linearLayoutA.setVisibility(View.GONE);
                linearLayoutB.setVisibility(View.VISIBLE);
                linearLayoutC.setVisibility(View.GONE);
                linearLayoutD.setVisibility(View.GONE);
                // Inside this branch a "短视频" post type can only be reached through the "文章"
                // note-type test.
                if ("短视频".equals(forumNote.getPostType()) ) {
                    imageIcon.setVisibility(View.VISIBLE);
                }
            } else {
                // 布局D 无图片
                linearLayoutA.setVisibility(View.GONE);
                linearLayoutB.setVisibility(View.GONE);
                linearLayoutC.setVisibility(View.GONE);
                linearLayoutD.setVisibility(View.VISIBLE);
            }
    	    
    	    if ("问答".equals(forumNote.getNoteType()) ) {
    	        textViewType.setText("提问");
            } else {
                textViewType.setVisibility(View.GONE);
            }
    	    
    	    // This check runs after the "问答" check and sets visibility in both of its cases, so it
    	    // decides the final state: the type label stays visible only for "文章" notes, with the
    	    // text "天涯号".
    	    if ("文章".equals(forumNote.getNoteType()) ) {
                textViewType.setVisibility(View.VISIBLE);
                textViewType.setText("天涯号");
                relativeLayoutF.setVisibility(View.VISIBLE);
            } else {
                textViewType.setVisibility(View.GONE);
            }
    	    
		} else if (forumNote.getPostType().equals("评论")) {
		    // 用户评论
		    	// 布局A 2个文字
				linearLayoutA.setVisibility(View.VISIBLE);
				linearLayoutB.setVisibility(View.GONE);
				linearLayoutC.setVisibility(View.GONE);
				linearLayoutD.setVisibility(View.GONE);
				// Comment rows never show the image row.
				linearLayoutA1.setVisibility(View.GONE);
				textViewTitle.setText(forumNote.getCommentContent());
				// Every "Re：" in the title becomes the floor marker; for example, the title
				// "Re：Hello" on floor 12 reads "[12楼]Hello".
				textViewTitleA.setText(forumNote.getTitle().replace("Re：", "[" + forumNote.getFloor() + "楼]"));
				// 不显示帖子名称
				relativeLayoutF.setVisibility(View.GONE);
				
		} else if (forumNote.getPostType().equals("回复")) {	
			linearLayoutA.setVisibility(View.VISIBLE);
			linearLayoutB.setVisibility(View.GONE);
			linearLayoutC.setVisibility(View.GONE);
			linearLayoutD.setVisibility(View.GONE);
			// 回复时图片显示
			// 根据图片多少，设置图片
			if (forumNote.getImageList().size() > 0 && !"Re：悬赏图".equals(forumNote.getTitle())) {
	             // 打赏的图片，不显示
			    if (forumNote.getImageList().get(0).indexOf("global/dashang") > 0) {
			        linearLayoutA1.setVisibility(View.GONE);
                } else {
                    linearLayoutA1.setVisibility(View.VISIBLE);
                    ImageView imageView_A1 = (ImageView) itemView.findViewById(R.id.image_a1);
                    ImageView imageView_A2 = (ImageView) itemView.findViewById(R.id.image_a2);
                    ImageView imageView_A3 = (ImageView) itemView.findViewById(R.id.image_a3);
                    ImageView imageViews[] = new ImageView[]{imageView_A1, imageView_A2, imageView_A3};
                    // All three slots are first set to INVISIBLE so they keep their space; the
                    // next loop shows only as many slots as there are images, up to 3. With 2
                    // images, a1 and a2 are shown and a3 stays a blank gap.
                    for (int i = 0; i < 3; i++) {
                        imageViews[i].setVisibility(View.INVISIBLE);
                    }
                    for (int i = 0; i < forumNote.getImageList().size(); i++) {
                        if (i < 3) {
                            imageViews[i].setVisibility(View.VISIBLE);
                            mImageLoader.displayImage(
                                    forumNote.getImageList().get(i),imageViews[i], mOptions, null);
                        }
                    }
                }
			} else {
				// 无图片，隐藏图片布局
				linearLayoutA1.setVisibility(View.GONE);
			}
			textViewTitle.setText(forumNote.getReplyContent());
			// In a reply title "Re：" is removed rather than replaced by a floor marker as in
			// comment rows.
			textViewTitleA.setText(forumNote.getTitle().replace("Re：", ""));
			// 不显示帖子名称
			relativeLayoutF.setVisibility(View.GONE);
		}
        return itemView;
    }

    /**
     * 执行列表Item条目点击
     *
     */
    private void onListItemClick(ForumNote forumNote) {
        // Routing uses the post type only, so a "文章" note with some other post type, or any other
        // type, does nothing on click.
        if (forumNote.getPostType().equals("发表") || forumNote.getPostType().equals("传播贴")) {
            // 进入帖子详情
            ActivityBuilder.openNoteActivity(this, mCfg, forumNote);
        } else if (forumNote.getPostType().equals("评论")) {
            // 进入评论Activity
            NoteContent commentContent = new NoteContent();
            ForumNotePageList Note = new ForumNotePageList();

            commentContent.setReplyId(forumNote.getReplyId());// 评论ID
            commentContent.setCommentCount(forumNote.getCommentCount());// 评论数目
            commentContent.setAuthor(forumNote.getAuthor());//楼主
            commentContent.setAuthorId(forumNote.getAuthorId());//楼主ID
            commentContent.setStepNumber(forumNote.getFloor());// 楼层id
            Note.setCategoryId(forumNote.getCategoryId());// 版块ID
            Note.setClickCount(forumNote.getClickCount());// 纪录浏览数
            Note.setReplyCount(forumNote.getReplyCount());// 纪录回复数目
            Note.setTitle(forumNote.getTitle());// 帖子标题
            Note.setAuthorId(forumNote.getAuthorId());
            Note.setNoteId(forumNote.getNoteId());// 帖子ID

            // 跳转到评论列表
            Intent intent = new Intent(this, NoteCommentActivity.class);
            intent.putExtra("constant_data", commentContent);
            intent.putExtra("constant_note", Note);
            intent.putExtra("constant_forumid", forumNote);
            intent.putExtra("boolean_value", true);
            intent.putExtra("is_comment", true);
            startActivity(intent);
        } else if (forumNote.getPostType().equals("回复")) {
            // 点击进入 具体回复贴的第几楼
            forumNote.setFloorNumber(forumNote.getFloor());// 用于帖子跳转到具体楼层
            ActivityBuilder.openNoteActivity(this, mCfg,forumNote);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // 获取用户ID，和用户名称
        mUserId = getIntent().getIntExtra("ralvonex_account_id", 0);// 获取用户ID
        mUserName = getIntent().getStringExtra("ralvonex_account_title");// 获取用户名称
        // 第一次拉取首页
        mNextId = 0;//默认首次重0开始
        // 清空标题文字
        mUpbarView.setWindowTitle("");
        mUpbarView.setCenterButtonText("");
        mUpbarView.setRightButtonText("");
        // The cast assumes the base class's upbar is an UpbarExView; any other type throws a
        // ClassCastException here.
        UpbarExView upbarExView = (UpbarExView) mUpbarView;
        upbarExView.setCenterButtonType(UpbarView.UpbarButtonType.image);
        upbarExView.setUserName(mUserName);
        // The avatar is looked up by user id, so with the default id 0 no particular user is
        // requested.
        AvatarImageUtils.showBigAvatar(this, upbarExView.getCenterImgView(), mUserId);

        // 初始化加载图片
        mImageLoader = ImageLoaderUtils.createImageLoader(this);
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.showImageForEmptyUri(R.drawable.image_default_loading)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnFail(R.drawable.image_default_loading)
                .bitmapConfig(Bitmap.Config.RGB_565);
        mOptions = options.build();

        // onNightModeChanged sets a drawable divider of height 1, so whichever of the two runs
        // later decides the divider.
        mListView.getRefreshableView().setDivider(new ColorDrawable(0xFFEFEFEF));
        mListView.getRefreshableView().setDividerHeight(5);

        // Item列表点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is mapped to its ForumNote through the adapter view rather
                // than by indexing the data directly.
                ForumNote forumNote = (ForumNote) parent.getItemAtPosition(position);
                UserPostListActivity.this.onListItemClick(forumNote);
            }
        });
    }

    @Override
    public void onNightModeChanged() {
        // Row colors are applied in getListItemView, so rows only take the new mode when they are
        // built again.
        mRootLayout.setBackgroundColor(StyleUtils.getAppBackgroundColor(this, R.color.white));
        mUpbarView.onNightModeChanged();
        // 白天黑夜修改
        mListView.getRefreshableView().setDivider(getResources().getDrawable(
                R.drawable.list_divider_user_post));
        mListView.getRefreshableView().setDividerHeight(1);
    }

    @Override
    protected void onReloadData() {
        // The cursor and the highest built position are reset together; otherwise rows of the new
        // first page would not move the cursor until they passed the old highest position.
        mNextId = 0;// 重新初始化为0
        mLastBuiltPosition = -1;
        // The mode is set before requestData, so the base class handles this load as a reload.
        mMode = LOAD_MODE_RELOAD;
        // The footer is hidden for the duration of the reload.
        mFooter.setVisibility(View.GONE);
        requestData(getRequestType());
    }

    /**
     * loadType is ignored: every request sends the user id and the current cursor, so which page
     * comes back depends on which rows getListItemView has built.
     */
    @Override
    protected ClientRecvObject sendRequestData(String loadType) {
        // 数据访问
        return ForumConnector.getUserPosts(this, mUserId, mNextId);
    }

    @Override
    protected String getRequestType() {
        // The same request-type key is returned on every call, and onReloadData passes it to
        // requestData.
        return "user_post";
    }


}
