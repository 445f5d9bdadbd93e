/*
 * Binds each video comment row: convert casts the item to NoteContent and fills in the author,
 * time, avatar, rich text, up to three images, a reward card, up to three sub-comments and the
 * like/score controls, then applies day or night colors. Comment text flows through dealContent,
 * which strips HTML, moves embedded images into the shared mImageList, keeps only the text after a
 * quote separator, and builds link spans and then @mention spans. initImageViews reads mImageList,
 * so dealContent must run earlier in the same convert call. Likes are remembered by reply id in
 * mLikedFloors, so a rebound row stays liked. Touches on link spans are timed through
 * mTouchDownTime and mTouchUpTime to tell a tap from a long press.
 */
package cn.ralvonex.light.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteComment;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.SwitchConfig;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.ui.NoteCommentActivity;
import cn.ralvonex.light.util.DefaultNoteUrlClickListener;
import cn.ralvonex.light.util.FenUtil;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.log.Log;
import cn.ralvonex.note.OnNoteOptionListener;
import cn.ralvonex.note.util.NoteUtil;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.adapter.image.MoodImageGetter;
import cn.ralvonex.twitter.util.FeedViewUtil;
import cn.ralvonex.url.OnUrlClickListener;
import cn.ralvonex.url.RalvonexClickableSpan;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.HtmlUtils;
import cn.ralvonex.util.NoteContentUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.sackcentury.shinebuttonlib.ShineButton;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The type parameter is nominal only: convert casts every item to NoteContent, so the data list
 * must hold NoteContent instances.
 */
public class VideoCommentAdapter<Entity> extends CommonAdapter<Entity> {

    /**
     * Application configuration, used to look up the logged-in user when a vote is sent.
     */
    ConfigurationEx configuration;
    /**
     * One handler serves both the link spans in comment text and the reward card's click.
     */
    DefaultNoteUrlClickListener mDefaultNoteUrlClickListener;
    /**
     * Times of the last release and press on any row's comment text; a single pair is shared by
     * all rows.
     */
    long mTouchUpTime;
    long mTouchDownTime;
    /**
     * Reply ids liked while this adapter lives. isZaned reads it and the vote success callback
     * adds to it, so a recycled view redraws the row as liked.
     */
    protected List<Integer> mLikedFloors;
    /**
     * Images of the comment that dealContent processed most recently; replaced only when that
     * content contains images.
     */
    private List<RalvonexImage> mImageList;
    private AvatarAdapterHelper mAvatarAdapterHelper;
    private Context mContext;
    /**
     * Page context passed to the vote call and to the sub-comment screen.
     */
    private ForumNotePageList mForumNotePageList;

    /**
     * The context is cast to Activity here and in several click handlers, so it must be an
     * Activity.
     */
    public VideoCommentAdapter(Context context, List<Entity> datas, ForumNotePageList forumNotePageList) {
        super(context, R.layout.videocomment_item, datas);
        this.mContext = context;
        this.mForumNotePageList = forumNotePageList;
        configuration = ApplicationController.getConfiguration(context);
        mDefaultNoteUrlClickListener = new DefaultNoteUrlClickListener((Activity) mContext, configuration);
        mLikedFloors = new ArrayList<>();
    }

    @Override
    protected void convert(final ViewHolder holder, Entity entity, final int position) {
        final NoteContent noteContent = (NoteContent) entity;
        holder.setText(R.id.tvname, noteContent.getAuthor());

        final TextView tvContent = holder.getView(R.id.tvcomment);
        tvContent.setTag(noteContent);
        // Handles taps on link spans by hand: it finds the span under the finger and decides
        // between a click and a long click from the press duration.
        tvContent.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                TextView widget = (TextView) v;
                CharSequence text = widget.getText();
                // A Spannable view of the current text is built so that its ClickableSpans can be
                // looked up by character offset.
                Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);

                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Converts the touch point into layout coordinates: padding is subtracted,
                    // scroll is added, and the result is mapped to a line and then to a character
                    // offset.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    // An empty range at the offset returns the spans that cover the touched
                    // character.
                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            mTouchUpTime = System.currentTimeMillis();
                            // A release within 500 ms of the last press is a tap and runs the
                            // first span's onClick. A longer hold goes to the item long-click
                            // listener instead; for example, 700 ms reports a long click.
                            if (mTouchUpTime - mTouchDownTime < 500) {
                                try {
                                    link[0].onClick(widget);
                                } catch (Exception e) {
                                    // failures in the span's click handler are ignored
                                }
                            } else {
                                //handle long click
                                mOnItemClickListener.onItemLongClick(tvContent, holder, position);
                            }

                        }
                        // Returning true consumes the event, so touches on a span skip the view's
                        // own click and long-click listeners. Touches elsewhere return false and
                        // reach them.
                        ret = true;
                    }
                    // Every press is timed, even one off a span, so the next release can measure
                    // how long the finger was down.
                    if (action == MotionEvent.ACTION_DOWN) {
                        mTouchDownTime = System.currentTimeMillis();
                    }

                }

                return ret;
            }
        });
        // Runs only for touches the listener above did not consume, that is, taps outside any
        // span.
        tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(tvContent, holder, position);
            }
        });
        tvContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mOnItemClickListener.onItemLongClick(tvContent, holder, position);
                return true;
            }
        });
        Log.v("videocommentadapter", noteContent.getContent());

        // An empty result hides the text view. The reward-card branch further down may override
        // this visibility.
        SpannableString spannableString = dealContent(noteContent);
        if (spannableString.toString().isEmpty()) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(spannableString);
        }

        Date noteContentTime = noteContent.getTime();
        // Rows without a time show a dash.
        String time = "-";
        if (noteContentTime != null) {
            time = DateUtils.getCustomizedDateString(noteContentTime);
        }

        holder.setText(R.id.tvtime, time);


        if (mAvatarAdapterHelper == null) {
            mAvatarAdapterHelper = new AvatarAdapterHelper(mContext);
        }
        final ImageView ivAvatar = holder.getView(R.id.ivavatar);
        // The view is reset to the default avatar before loading, so a recycled view does not keep
        // the previous author's picture while the new one loads.
        ivAvatar.setImageResource(R.drawable.useravatar);
        mAvatarAdapterHelper.showAvatar(ivAvatar, noteContent.getAuthorId());

        // Tapping the avatar or the name opens a profile for a User built from this comment's
        // author id and name.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String username = noteContent.getAuthor();
                User user = new User();
                user.setLoginId(noteContent.getAuthorId());
                user.setUserName(username);
                ActivityBuilder.showMyProfileActivity((Activity) mContext, user);

            }
        };
        holder.setOnClickListener(R.id.ivavatar, onClickListener);
        holder.setOnClickListener(R.id.tvname, onClickListener);

        // The like/score area appears only when the score switch is on and the comment's step
        // number is above zero.
        holder.setVisible(R.id.layout_fen_content, SwitchConfig.get().isFenAvailable() && noteContent.getStepNumber() > 0);


        final boolean isZaned = isZaned(noteContent);

        final int upCount = noteContent.getUpCount();
        // Below one like, the counter shows the label 赞 instead of a number; for example, 0 shows
        // 赞 and 12 shows FenUtil's formatted value.
        if (upCount < 1) {
            holder.setText(R.id.tv_zan_count, "赞");
        } else {
            holder.setText(R.id.tv_zan_count, FenUtil.parseToWan(upCount));
        }

        // An already liked row shows the checked button and has no click handler, so it cannot
        // vote again from this row.
        if (isZaned) {
            holder.setText(R.id.tv_zan_count, FenUtil.parseToWan(upCount));
            ((ShineButton) holder.getView(R.id.sb_zan)).setChecked(true);
            holder.setOnClickListener(R.id.layout_fen_content, null);
        } else {
            ((ShineButton) holder.getView(R.id.sb_zan)).setChecked(false);
            holder.setOnClickListener(R.id.layout_fen_content, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click does nothing while the score panel is showing; the long press
                    // below swaps the like and score panels.
                    if (holder.getView(R.id.layout_zan).getVisibility() != View.VISIBLE) {
                        return;
                    }
                    ((ShineButton) holder.getView(R.id.sb_zan)).setChecked(true, true);
                    FenUtil.doVote((Activity) mContext, LoginUserManager.getLoginUser(configuration), mForumNotePageList, noteContent, new OnNoteOptionListener.OnUpdateNum() {
                        @Override
                        public void onUpdateNum(NoteContent noteContent) {
                            // On success, the counts come from the NoteContent passed to the
                            // callback, and its reply id is stored so later binds treat the row as
                            // liked.
                            holder.setText(R.id.tv_zan_count, FenUtil.parseToWan(noteContent.getUpCount()));
                            holder.setText(R.id.tv_fen_count, parseToWan(noteContent.getTyf()));
                            mLikedFloors.add(noteContent.getReplyId());
                        }
                    }, false, new OnNoteOptionListener.OnUpdateNum() {
                        @Override
                        public void onUpdateNum(NoteContent noteContent) {
                            // On failure, the label goes back to the upCount captured at bind
                            // time.
                            if (upCount < 1) {
                                holder.setText(R.id.tv_zan_count, "赞");
                            } else {
                                holder.setText(R.id.tv_zan_count, FenUtil.parseToWan(upCount));
                            }
                            if (!isZaned) {
                                ((ShineButton) holder.getView(R.id.sb_zan)).setChecked(false);
                            }
                        }
                    });
                }
            });
        }

        holder.setText(R.id.tv_fen_count, parseToWan(noteContent.getTyf()));
        // A long press toggles which of the like and score panels is visible. The click handler
        // above checks this state.
        holder.setOnLongClickListener(R.id.layout_fen_content, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (holder.getView(R.id.layout_zan).getVisibility() == View.VISIBLE) {
                    holder.setVisible(R.id.layout_zan, false);
                    holder.setVisible(R.id.layout_fen, true);
                } else {
                    holder.setVisible(R.id.layout_zan, true);
                    holder.setVisible(R.id.layout_fen, false);
                }
                return true;
            }
        });

        final View imgs = holder.getView(R.id.imgs);
        // The image strip is shown only when the content reports pictures. In that case the
        // strip's long press and each image's taps go to the item listener.
        if (!noteContent.getHasPicture()) {
            imgs.setVisibility(View.GONE);
        } else {
            imgs.setVisibility(View.VISIBLE);
            imgs.setTag(noteContent);
            imgs.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(imgs, holder, position);
                    return true;
                }
            });
            // Relies on mImageList having been set by the dealContent call earlier in this method.
            initImageViews(holder, position);
        }
        View hongbaoView = holder.getView(R.id.tvcomment_hongbao);
        // Reward-card content swaps the text view for the card view. Any other content shows the
        // text view again when it has text.
        if (isHongbaoContent(noteContent.getContent())) {
            tvContent.setVisibility(View.GONE);
            hongbaoView.setVisibility(View.VISIBLE);
            showHongbaoView(hongbaoView, mDefaultNoteUrlClickListener, noteContent.getContent());
        } else {
            tvContent.setVisibility(spannableString.toString().isEmpty() ? View.GONE : View.VISIBLE);
            hongbaoView.setVisibility(View.GONE);
        }
        initSubComments(holder, noteContent);


        // Colors are applied last so they replace whatever the recycled view showed for its
        // previous row.
        setNightMode(holder);
    }

    /**
     * Zero is returned as "0" without calling FenUtil. Every other value, negatives included, is
     * formatted by FenUtil.parseToWan.
     */
    public String parseToWan(double number) {
        if (number == 0) {
            return "0";
        } else {
            return FenUtil.parseToWan(number);
        }
    }

    private SpannableString dealContent(NoteContent noteContent) {
        noteContent.filterContent();

        String str = noteContent.getContent();
        str = HtmlUtils.filterHtml(str);
        // For text-only content mImageList is not reassigned, so it keeps the list from an earlier
        // call.
        if (NoteContentUtils.hasContentImage(str)) {
            mImageList = NoteContentUtils.getNoteContentImage(str);
            str = NoteContentUtils.removeNoteContentImageUrl(str);
        }
        SpannableString ss = NoteContentUtils.handleContentWithoutImage(mDefaultNoteUrlClickListener, filterNoteContent(str));
        return parseAt(ss);
    }

    /**
     * 收集并过滤消息内容。
     */
    private String filterNoteContent(String content) {
        // Splits on a separator line: six or more hyphens, or four or more em dashes, then up to
        // two whitespace characters and a newline. For "quote\n------\nreply" the pieces are
        // "quote\n" and "reply".
        String[] arrStr = content
                .split("(?:-{6,}|——{3,})\\s{0,2}\n");
        String str = content;
        // Only the last piece is kept. With no separator there is one piece and the whole content
        // is returned. Because split drops trailing empty pieces, "text------\n" also yields one
        // piece and comes back unchanged.
        int i = arrStr.length - 1;
        if (i > 0) {
            str = arrStr[i];
        }
        return str;
    }

    /**
     * A comment counts as liked only if its reply id was recorded in mLikedFloors; a null list
     * means nothing is liked.
     */
    private boolean isZaned(NoteContent noteContent) {
        int replyId = noteContent.getReplyId();
        if (mLikedFloors != null && mLikedFloors.contains(replyId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lays out the images of mImageList in up to three square slots. The third slot sits inside a
     * container that also holds the total-count label.
     */
    private void initImageViews(final ViewHolder holder, final int position) {

        final ImageView img1 = holder.getView(R.id.img_pic1);
        final ImageView img2 = holder.getView(R.id.img_pic2);
        final ImageView img3 = holder.getView(R.id.img_pic3);
        // All three slots get the placeholder again, and the first two slots and the third
        // container are hidden, so a recycled row starts blank.
        img1.setImageResource(R.drawable.image_default_loading);
        img2.setImageResource(R.drawable.image_default_loading);
        img3.setImageResource(R.drawable.image_default_loading);
        View additionalInfoView = holder.getView(R.id.img_pic3_rl);
        TextView tvCount = holder.getView(R.id.tvpiccount);

        img1.setVisibility(View.GONE);
        img2.setVisibility(View.GONE);
        additionalInfoView.setVisibility(View.GONE);

        if (mImageList != null && !mImageList.isEmpty()) {

            // A single reward icon is shown alone from its large URI, with no sizing and no click
            // handlers.
            if (mImageList.size() == 1 && isDashangIcon(mImageList.get(0))) {

                loadImage(mImageList.get(0).getLargeUri(), img1);
                img1.setVisibility(View.VISIBLE);
                return;
            }


            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            // Each slot is a square one third of the screen width left after 75dp. On a
            // 1080px-wide screen where 75dp is 225px, each side is (1080 - 225) / 3 = 285px.
            int ivLength = (dm.widthPixels - ContextUtils.dip2px(mContext, 75)) / 3;


            LinearLayout.LayoutParams paramsImg1 = new LinearLayout.LayoutParams(ivLength, ivLength);
            LinearLayout.LayoutParams paramsImg2 = new LinearLayout.LayoutParams(ivLength, ivLength);
            // The same params object with its 4dp left margin is given to both the second image
            // and the third slot's container.
            paramsImg2.leftMargin = ContextUtils.dip2px(mContext, 4);

            RelativeLayout.LayoutParams paramsImg3 = new RelativeLayout.LayoutParams(ivLength, ivLength);

            img1.setLayoutParams(paramsImg1);
            img2.setLayoutParams(paramsImg2);
            additionalInfoView.setLayoutParams(paramsImg2);

            img3.setLayoutParams(paramsImg3);


            if (mImageList != null && !mImageList.isEmpty()) {
                // Only indices 0 to 2 fill a slot; any later image just adds to the count.
                for (int i = 0; i < mImageList.size(); i++) {
                    RalvonexImage image = mImageList.get(i);
                    String urlPath = image.getSmallUri();
                    switch (i) {
                        case 0:
                            loadImage(urlPath, img1);
                            img1.setVisibility(View.VISIBLE);
                            // The tag is set after loadImage, which tags the view with the URL.
                            // Click handlers therefore see the RalvonexImage, not the URL.
                            img1.setTag(image);
                            img1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mOnItemClickListener.onItemClick(img1, holder, position);
                                }
                            });
                            img1.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    mOnItemClickListener.onItemLongClick(img1, holder, position);
                                    return true;
                                }
                            });
                            break;
                        case 1:
                            loadImage(urlPath, img2);
                            img2.setVisibility(View.VISIBLE);
                            img2.setTag(image);
                            img2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mOnItemClickListener.onItemClick(img2, holder, position);
                                }
                            });
                            img2.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    mOnItemClickListener.onItemLongClick(img2, holder, position);
                                    return true;
                                }
                            });
                            break;
                        case 2:
                            loadImage(urlPath, img3);
                            additionalInfoView.setVisibility(View.VISIBLE);
                            img3.setVisibility(View.VISIBLE);
                            img3.setTag(image);
                            img3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mOnItemClickListener.onItemClick(img3, holder, position);
                                }
                            });
                            img3.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    mOnItemClickListener.onItemLongClick(img3, holder, position);
                                    return true;
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }

                // With more than three images, the total is shown on the third slot; for example,
                // 5 images show "5".
                if (mImageList.size() > 3) {
                    tvCount.setVisibility(View.VISIBLE);
                    tvCount.setText(String.valueOf(mImageList.size()));
                }
            }
        }
    }

    /**
     * A reward icon is recognised by "/dashang/" appearing in its small URI.
     */
    private boolean isDashangIcon(RalvonexImage image) {

        String imageUrl = image.getSmallUri();
        if (imageUrl.contains("/dashang/")) {
            return true;
        }
        return false;

    }


    /**
     * Shows up to three sub-comments under the row and a "more" line when there are more. Tapping
     * the block opens the full comment screen for this note.
     */
    private void initSubComments(final ViewHolder holder, NoteContent noteContent) {
        View subCommentLayout = holder.getView(R.id.subcomment);
        TextView tvSubComment1 = holder.getView(R.id.tvsubcomment1);
        TextView tvSubComment2 = holder.getView(R.id.tvsubcomment2);
        TextView tvSubComment3 = holder.getView(R.id.tvsubcomment3);
        View more = holder.getView(R.id.more);

        tvSubComment1.setVisibility(View.GONE);
        tvSubComment2.setVisibility(View.GONE);
        tvSubComment3.setVisibility(View.GONE);
        more.setVisibility(View.GONE);

        List<cn.ralvonex.bo.Entity> list = noteContent.getCommentList();
        // A null or empty list hides the whole block.
        if (list == null || list.size() <= 0) {
            subCommentLayout.setVisibility(View.GONE);
            return;
        }

        subCommentLayout.setVisibility(View.VISIBLE);
        // The note travels on the view's tag, so the click handler reads it from the tapped view
        // instead of a captured variable.
        subCommentLayout.setTag(noteContent);
        subCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoteContent note = (NoteContent) v.getTag();
                startMoreCommentActivity(note);
            }
        });

        for (int i = 0; i < list.size(); i++) {
            NoteComment noteComment = (NoteComment) list.get(i);
            // Each line is the author's name and a full-width colon, followed by the content
            // rendered by parse.
            CharSequence content = TextUtils.concat(noteComment.getAuthorName() + "：", parse(noteComment.getContent()));
            SpannableString spannableString = new SpannableString(content);
            setSubCommentNightUI(spannableString, noteComment);
            if (i == 0) {
                tvSubComment1.setVisibility(View.VISIBLE);
                tvSubComment1.setText(spannableString);
            } else if (1 == i) {
                tvSubComment2.setVisibility(View.VISIBLE);
                tvSubComment2.setText(spannableString);
            } else if (2 == i) {
                tvSubComment3.setVisibility(View.VISIBLE);
                tvSubComment3.setText(spannableString);
            } else {
                // The fourth comment stops the loop and shows "more" with the full count; for
                // example, 5 comments show three lines and a "more" line formatted with 5.
                more.setVisibility(View.VISIBLE);
                holder.setText(R.id.more, mContext.getString(R.string.video_comment_more, list.size()));
                break;
            }
        }
    }

    /**
     * Opens NoteCommentActivity with the note, the page list and its sub item. The result returns
     * to the hosting Activity's onActivityResult under request code 4101.
     */
    private void startMoreCommentActivity(NoteContent noteContent) {
        Intent intent = new Intent((Activity) mContext, NoteCommentActivity.class);
        intent.putExtra("constant_secretbbs_flag", false);
        intent.putExtra("constant_laiba_flag", false);
        intent.putExtra("boolean_value", true);
        intent.putExtra("constant_data", noteContent);
        intent.putExtra("constant_note", mForumNotePageList);
        intent.putExtra("constant_qa_sign", mForumNotePageList.getSubItem());
        ((Activity) mContext).startActivityForResult(intent, 4101);
    }

    /**
     * The view is tagged with the URL before loading. Callers that need the RalvonexImage on the
     * tag must set it after this call.
     */
    private void loadImage(String url, ImageView imageView) {

        imageView.setTag(url);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.image_default_loading);
        builder.showImageOnFail(R.drawable.image_default_loading);
        builder.cacheInMemory();
        builder.cacheOnDisc();
        // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, which halves bitmap
        // memory and drops transparency.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        DisplayImageOptions imageOptions = builder.build();
        NoteUtil.loadImage(mContext, url, imageView, imageOptions, null);
    }

    /**
     * Sub-comment text is rendered by FeedViewUtil, with MoodImageGetter supplying the inline
     * images.
     */
    private Spanned parse(String content) {
        return FeedViewUtil.buildSpanned(mContext, content, new MoodImageGetter(mContext), null, true, false);
    }

    private SpannableString parseAt(SpannableString spannableString){

        SparseIntArray atIndexArray = new SparseIntArray();
        String content = spannableString.toString();
        int atIndex = content.indexOf("@");
        // An '@' in the last position is never collected, because no name can follow it.
        if (atIndex != -1 && atIndex != content.length() - 1) {
            atIndexArray.put(atIndex, -1);
            int temp = atIndex + 1;
            while (true) {
                int index1 = content.indexOf("@", temp);
                if (index1 == -1 || index1 == content.length() - 1) {
                    break;
                }
                // temp advances one character at a time, so the same index can be put more than
                // once; SparseIntArray keeps each key once, in ascending order.
                atIndexArray.put(content.indexOf("@", temp), -1);
                temp += 1;
            }
        }

        if(atIndexArray.size() > 0){
            for (int i = 0; i < atIndexArray.size(); i++) {
                int start = atIndexArray.keyAt(i);
                // A name ends at the next space. Only the last '@' may run to the end of the text;
                // an earlier '@' with no space after it is skipped.
                int end = content.indexOf(" ", start);
                if(i == atIndexArray.size() - 1 && end == -1){
                    end = content.length();
                }
                if(end == -1){
                    continue;
                }
                String name;
                if(end == content.length()){
                    name = content.substring(start);
                }else{
                    name = content.substring(start, end);
                }
                // A lone "@" is skipped, and the text after '@' must pass validateTyhName.
                if(name.length() < 2)
                    continue;

                if(!validateTyhName(name.substring(1, name.length())))
                    continue;

                RalvonexClickableSpan textLinkSpan = new RalvonexClickableSpan(name, new OnUrlClickListener() {
                    @Override
                    public void onUrlClick(ClickableSpan span, View view, String url) {
                        Log.v("VideoComment", url);
                        // The click receives the span's text, and the leading '@' is removed to
                        // get the user name.
                        ActivityBuilder.showUserProfileActivity(mContext, url.substring(1,url.length()));
                    }
                }) {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // The span is drawn in a link color with no underline.
                        ds.setUnderlineText(false);
                        ds.setColor(mContext.getResources().getColor(R.color.color_4982b6));
                    }
                };

                spannableString.setSpan(textLinkSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }

        return spannableString;
    }

    /**
     * Accepts a name only if it is non-empty, at most 20 units by getWordCount, and made only of
     * CJK ideographs, ASCII letters, digits and underscores.
     */
    private boolean validateTyhName(String tyhName){
        if(TextUtils.isEmpty(tyhName))
            return false;
        if(getWordCount(tyhName) > 20)
            return false;
        // Repeated matching removes every run of allowed characters, so anything left is a
        // disallowed character: "小明_01" leaves "", while "bob!" leaves "!" and is rejected.
        String temp = tyhName.replaceAll("[\u4E00-\u9FA5]*[a-z]*[A-Z]*\\d*_*", "");
        if(temp.length() == 0){
            return true;
        }
        return false;
    }

    /**
     * Counts each character outside 0x00-0xFF as two units: "小明ab" becomes "****ab", length 6. Ten
     * CJK characters give 20 and pass; eleven give 22 and fail.
     */
    private int getWordCount(String s) {
        int length = 0;
        //将全角替换为**，在unicode编码中表现为长度为2，再使用正则表达式计长度
        s = s.replaceAll("[^\\x00-\\xff]", "**");
        length = s.length();
        return length;
    }

    private void setSubCommentNightUI(SpannableString spannableString, NoteComment noteComment) {
        RalvonexUserConfiguration userConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(mContext);
        if (userConfig != null && userConfig.isNightMode()) {
            // Only the author name and its colon (name length + 1) are colored.
            // EXCLUSIVE_INCLUSIVE lets the span extend over text inserted at its end.
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_afafaf)), 0, noteComment.getAuthorName().length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.black)), 0, noteComment.getAuthorName().length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * The comment background is set on every bind. Day or night colors for the row, texts and
     * divider are then chosen from the user configuration; a missing configuration means day
     * colors.
     */
    private void setNightMode(ViewHolder holder) {
        RalvonexUserConfiguration userConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(mContext);
        holder.getView(R.id.tvcomment).setBackgroundResource(StyleUtils.getCommentBackground(mContext));
        if (userConfig != null && userConfig.isNightMode()) {
            holder.getConvertView().setBackgroundColor(mContext.getResources().getColor(R.color.video_night_bg));
            ((TextView) holder.getView(R.id.tvname)).setTextColor(mContext.getResources().getColor(R.color.color_888888));
            ((TextView) holder.getView(R.id.tv_zan_count)).setTextColor(mContext.getResources().getColor(R.color.color_888888));
            ((TextView) holder.getView(R.id.tv_fen_count)).setTextColor(mContext.getResources().getColor(R.color.color_888888));
            ((TextView) holder.getView(R.id.tvcomment)).setTextColor(mContext.getResources().getColor(R.color.color_888888));
            ((TextView) holder.getView(R.id.tvtime)).setTextColor(mContext.getResources().getColor(R.color.color_reply_night));
            int dividerColor = mContext.getResources().getColor(R.color.listview_divider_night);
            holder.getView(R.id.divider).setBackgroundColor(dividerColor);
            holder.getView(R.id.subcomment).setBackgroundColor(mContext.getResources().getColor(R.color.video_night_bg));
        } else {
            holder.getConvertView().setBackgroundColor(mContext.getResources().getColor(R.color.video_light_bg));
            ((TextView) holder.getView(R.id.tvname)).setTextColor(mContext.getResources().getColor(R.color.color_aaaaaa));
            ((TextView) holder.getView(R.id.tv_zan_count)).setTextColor(mContext.getResources().getColor(R.color.color_444444));
            ((TextView) holder.getView(R.id.tv_fen_count)).setTextColor(mContext.getResources().getColor(R.color.color_444444));
            ((TextView) holder.getView(R.id.tvcomment)).setTextColor(mContext.getResources().getColor(R.color.color_444444));
            ((TextView) holder.getView(R.id.tvtime)).setTextColor(mContext.getResources().getColor(R.color.noteitem_time_font_color));
            int dividerColor = mContext.getResources().getColor(R.color.listview_divider);
            holder.getView(R.id.divider).setBackgroundColor(dividerColor);
        }
    }


    /**
     * Fills the reward card from content containing URLs. For each URL found, the text between the
     * previous match and this one is HTML-filtered and split on spaces into a main line and a sub
     * line, and a card click passes the URL to the listener with a null span.
     */
    private void showHongbaoView(View hongbaoView, final OnUrlClickListener onUrlClickListener, String content) {
        String regex = "(((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\.)).*?(?=(&nbsp;|\\s|　|<br />|$|，|,|[\u4E00-\u9FA5]|[<>]))";
        Pattern patternPostMulti = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = patternPostMulti.matcher(content);
        int offset = 0;
        while (matcher.find(offset)) {
            int end = matcher.end();
            final String url = matcher.group();
            String preHttpText = content.substring(offset, matcher.start());
            String filterHtml = HtmlUtils.filterHtml(preHttpText);
            String[] preTextArray = filterHtml.split("[ ]+");
            String mainText = "";
            String subText = "";
            if (preTextArray != null) {
                if (preTextArray.length > 1) {
                    mainText = preTextArray[0];
                }
                if (preTextArray.length > 2) {
                    subText = preTextArray[1];
                }
            }
            TextView mainContentTv = (TextView) hongbaoView.findViewById(R.id.main_content);
            mainContentTv.setText(mainText);
            TextView subContentTv = (TextView) hongbaoView.findViewById(R.id.sub_content);
            subContentTv.setText(subText);
            // Each match replaces the texts and the click listener, so the last URL in the content
            // decides what the card shows and opens.
            hongbaoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (onUrlClickListener != null) {
                        onUrlClickListener.onUrlClick(null, hongbaoView, url);
                    }
                }
            });
            // The next search starts after this URL, so the next prefix text excludes it.
            offset = end;
        }
    }


    /**
     * Detection is a plain substring test on the raw content for "hongbao.ralvonex.cn".
     */
    private boolean isHongbaoContent(String content) {
        if (content.contains("hongbao.ralvonex.cn")) {
            return true;
        }
        return false;
    }

}
