/*
 * List row for a user's article that shows only a title and a natural-language time, styled
 * through StyleUtils. bindView fills the texts when the entity is a TwitterBo and re-applies the
 * row background on every call.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.twitter.bo.TwitterBo;

public class TyUserArticleNormalItemView extends BaseConverView {
    View layoutItem;
    TextView tvTitle, tvTime;
    Context context;

    public TyUserArticleNormalItemView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void initView(Context context) {
        // The row layout is inflated into this view, then layoutItem is narrowed to the inner item
        // that the text lookups and the background use.
        layoutItem = LayoutInflater.from(context).inflate(R.layout.listview_item_ty_user_profile_article_normal, this);
        layoutItem = layoutItem.findViewById(R.id.layout_item);
        tvTitle = layoutItem.findViewById(R.id.tv_title);
        tvTime = layoutItem.findViewById(R.id.tv_time);
    }

    @Override
    public void bindView(Entity object, int pos) {
        // For entities that are not a TwitterBo the texts keep their previous values, and only the
        // background is updated.
        if (object instanceof TwitterBo) {
            TwitterBo twitterBo = (TwitterBo) object;
            tvTitle.setTextColor(context.getResources().getColor(StyleUtils.getDateColorRes(context)));
            tvTime.setTextColor(StyleUtils.getAuthTextInfoColor(context));
            tvTitle.setText(twitterBo.getTitle());
            tvTime.setText(TimeUtil.parseNatureTime(twitterBo.getTimeStamp()));
        }
        layoutItem.setBackgroundResource(StyleUtils.getListItemBgRes(context));
    }
}
