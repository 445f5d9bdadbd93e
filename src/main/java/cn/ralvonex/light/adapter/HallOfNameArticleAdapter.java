/*
 * Fills a ListView with article entries, showing each as a user name, category, avatar and
 * formatted summary. Theme colours and backgrounds from StyleUtils are applied on every bind.
 * Through HistoryNoteRecordable, a row's title can later be recoloured to the read colour.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvonex.bo.CMSArticleBo;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class HallOfNameArticleAdapter extends BaseAdapter implements HistoryNoteRecordable {
    /**
     * Held by reference; a null list makes the adapter report zero rows.
     */
    private final List<Entity> mEntitys;
    private final Context mContext;
    private final DisplayImageOptions options;

    public HallOfNameArticleAdapter(Context context, List<Entity> entities) {
        mEntitys = entities;
        mContext = context;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.considerExifParams(true);
        builder.showImageForEmptyUri(StyleUtils.getDefaultMicrobbsIconRes(mContext));
        builder.cacheInMemory();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();
    }

    @Override
    public int getCount() {
        return mEntitys != null ? mEntitys.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mEntitys != null ? mEntitys.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Entity item = mEntitys.get(position);

        // The view id is set to the layout's resource id as a marker, so only views inflated here
        // are reused; any other convertView is replaced.
        if (convertView == null || convertView.getId() != R.layout.hallofname_list_item) {
            convertView = View.inflate(mContext, R.layout.hallofname_list_item, null);
            convertView.setId(R.layout.hallofname_list_item);
        }

        final TextView textViewTitle = convertView.findViewById(R.id.title);
        TextView textViewDate = convertView.findViewById(R.id.category);
        TextView textViewNumbers = convertView.findViewById(R.id.articleSummary);
        RoundedImageView imageView = convertView.findViewById(R.id.avatar);
        // Every entity is cast to CMSArticleBo, so any other subtype throws ClassCastException
        // here.
        CMSArticleBo articleBo = (CMSArticleBo) item;
        textViewTitle.setText(articleBo.getUserName());
        textViewDate.setText(articleBo.getCategoryName());
        String url = articleBo.getPicIndex();
        ImageLoaderUtils.createImageLoader(mContext).displayImage(url, imageView);
        textViewNumbers.setText(mContext.getString(R.string.articleSummary, articleBo.getArticleSummary()));

        // 主题色
        textViewTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
        textViewDate.setTextColor(mContext.getResources().getColor(StyleUtils.getSecondaryColorRes(mContext)));
        textViewNumbers.setTextColor(mContext.getResources().getColor(StyleUtils.getSecondaryColorRes(mContext)));
        convertView.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));

        View dividerView = convertView.findViewById(R.id.divider);
        dividerView.setVisibility(View.VISIBLE);
        dividerView.setBackgroundResource(StyleUtils.getSectionLine(mContext));
        return convertView;
    }

    @Override
    public void onNoteReaded(View infoView, ForumNote note) {
        TextView textViewTitle = infoView.findViewById(R.id.title);
        if (textViewTitle != null) {
            textViewTitle.setTextColor(mContext.getResources().getColor(StyleUtils.getIsReadedColorRes(mContext)));
        }
    }


}
