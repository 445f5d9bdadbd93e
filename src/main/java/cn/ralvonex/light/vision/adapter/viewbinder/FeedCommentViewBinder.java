/*
 * Renders the reply preview under a feed item: up to three reply lines, plus a total-count line
 * when there are more than three replies. On each bind, if the FeedComment has not loaded its
 * replies yet, the lines show "..." placeholders matching the reply count and loading is handed to
 * VisionFeedReplyManager with the holder wrapped in ViewHolderAware. Otherwise the loaded list
 * goes straight to ViewHolder.setReplys, which fills or hides each line.
 */
package cn.ralvonex.light.vision.adapter.viewbinder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.NoteLikeReply;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.vision.adapter.bo.FeedComment;
import cn.ralvonex.light.vision.replymanager.ViewHolderAware;
import cn.ralvonex.light.vision.replymanager.VisionFeedReplyManager;

import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 评论区
 */

public class FeedCommentViewBinder extends ItemViewBinder<FeedComment, FeedCommentViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_visionfeed_commet, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull FeedComment commentData) {
        // The root view carries the bound item as its tag. It is reset on every bind because
        // RecyclerView reuses holders across rows.
        holder.itemView.setTag(commentData);

        Context context = holder.itemView.getContext();
        // The count line appears only when there are more replies than the three preview lines.
        // For example, 5 replies shows the formatted count and 3 hides it. The GONE branch clears
        // a count left over from a recycled row.
        if (commentData.getReplyCount() > 3) {
            holder.totalCountTv.setVisibility(View.VISIBLE);
            holder.totalCountTv.setText(context.getString(R.string.visionfeed_commentcount, commentData.getReplyCount()));
        } else {
            holder.totalCountTv.setVisibility(View.GONE);
        }

        if (!commentData.isLoaded()) {
            holder.commentTv1.setText("...");
            if (commentData.getReplyCount() > 1) {
                holder.commentTv2.setVisibility(View.VISIBLE);
                holder.commentTv2.setText("...");
            } else {
                holder.commentTv2.setVisibility(View.GONE);
                holder.commentTv3.setVisibility(View.GONE);
            }

            if (commentData.getReplyCount() > 2) {
                holder.commentTv3.setVisibility(View.VISIBLE);
                holder.commentTv3.setText("...");
            } else {
                holder.commentTv3.setVisibility(View.GONE);
            }

            // The application context, not the view's context, is passed to the loader. The holder
            // goes in wrapped in ViewHolderAware, and the placeholders stay on screen when this
            // bind returns.
            VisionFeedReplyManager.INSTANCE.loadReply(context.getApplicationContext(), new ViewHolderAware(holder), commentData);
        } else {
            // Replies are already present, so the placeholders are skipped and the lines are
            // filled directly.
            holder.setReplys(commentData.getCommets());
        }
    }

    /**
     * Caches the three reply lines and the count line, looked up once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView commentTv1;
        private final TextView commentTv2;
        private final TextView commentTv3;

        private final TextView totalCountTv;

        public ViewHolder(View itemView) {
            super(itemView);

            commentTv1 = (TextView) itemView.findViewById(R.id.comment1_tv);
            commentTv2 = (TextView) itemView.findViewById(R.id.comment2_tv);
            commentTv3 = (TextView) itemView.findViewById(R.id.comment3_tv);

            totalCountTv = (TextView) itemView.findViewById(R.id.totalcount_tv);
        }

        public void setReplys(List<Entity> replys) {
            NoteLikeReply reply1 = null;
            NoteLikeReply reply2 = null;
            NoteLikeReply reply3 = null;
            if (replys.size() > 0) {
                reply1 = (NoteLikeReply) replys.get(0);
            }

            if (replys.size() > 1) {
                reply2 = (NoteLikeReply) replys.get(1);
            }

            if (replys.size() > 2) {
                reply3 = (NoteLikeReply) replys.get(2);
            }

            // Text colour comes from the StyleUtils main colour resource and is reapplied on every
            // call.
            commentTv1.setTextColor(commentTv1.getContext().getResources().getColor(StyleUtils.getMainColorRes(commentTv1.getContext())));
            commentTv2.setTextColor(commentTv2.getContext().getResources().getColor(StyleUtils.getMainColorRes(commentTv2.getContext())));
            commentTv3.setTextColor(commentTv3.getContext().getResources().getColor(StyleUtils.getMainColorRes(commentTv3.getContext())));
            if (reply1 != null) {
                commentTv1.setVisibility(View.VISIBLE);
                commentTv1.setText(reply1.getAuthor() + ": " + reply1.getContent());
            } else {
                commentTv1.setVisibility(View.GONE);
            }

            if (reply2 != null) {
                commentTv2.setVisibility(View.VISIBLE);
                commentTv2.setText(reply2.getAuthor() + ": " + reply2.getContent());
            } else {
                commentTv2.setVisibility(View.GONE);
            }

            if (reply3 != null) {
                commentTv3.setVisibility(View.VISIBLE);
                commentTv3.setText(reply3.getAuthor() + ": " + reply3.getContent());
            } else {
                commentTv3.setVisibility(View.GONE);
            }

        }
    }


}
