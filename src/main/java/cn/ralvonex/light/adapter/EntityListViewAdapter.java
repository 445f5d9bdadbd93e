/*
 * Renders Entity objects as list rows: a PageEntity becomes a loading or load-failed footer row,
 * and any other entity becomes a titled row. Each inflated row gets the layout resource id as its
 * view id. A recycled view is reinflated only when it was built for the other kind of row. A title
 * comes from getTitle for the known entity types and, when that is empty, from the
 * OnEntityHolderListener. When an OnGetEntityListItemViewEventListener is set, it builds every
 * non-page row itself, and the themed background is still applied afterwards.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvonex.bo.Blog;
import cn.ralvonex.bo.Book;
import cn.ralvonex.bo.BookCategory;
import cn.ralvonex.bo.Chapter;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.PageEntity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;

import java.util.List;

public class EntityListViewAdapter<T extends Entity> extends BaseAdapter {
    private final List<T> entitys;
    private OnEntityHolderListener listener;
    private OnGetEntityListItemViewEventListener onItemListener;
    private final Context context;

    /**
     * The types are checked in this order and the matching name field is used. Any other type
     * returns null, which lets getView fall back to the holder listener.
     */
    private String getTitle(Entity entity) {
        if (entity instanceof ForumNote) {
            return ((ForumNote) entity).getTitle();
        } else if (entity instanceof Book) {
            return ((Book) entity).getTitle();
        } else if (entity instanceof BookCategory) {
            return ((BookCategory) entity).getName();
        } else if (entity instanceof Blog) {
            return ((Blog) entity).getTitle();
        } else if (entity instanceof Chapter) {
            return ((Chapter) entity).getChapterName();
        }
        return null;
    }

    public EntityListViewAdapter(Context c, List<T> entitys) {
        this.context = c;
        this.entitys = entitys;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView, which reads the list without a check, is not
        // reached for it.
        return entitys == null ? 0 : entitys.size();
    }

    @Override
    public Object getItem(int position) {
        return entitys == null ? null : entitys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Entity current = entitys.get(position);
        // 0 stands for "no recycled view". A view built here carries its layout id, which the
        // checks below compare against.
        final int convertViewId = convertView != null ? convertView.getId() : 0;
        if (current instanceof PageEntity) {
            // Reinflates when there is no recycled view or it was built as a normal item row, so a
            // footer never reuses item views.
            if (convertViewId != R.layout.listloaditem) {
                convertView = View.inflate(context, R.layout.listloaditem, null);
                convertView.setId(R.layout.listloaditem);
            }

            final PageEntity pageEntity = (PageEntity) current;

            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
            TextView textView = (TextView) convertView.findViewById(R.id.textview);

            // status 2: loading failed
            if (pageEntity.getStatus() == 2) {
                progressBar.setVisibility(View.GONE);
                textView.setText(R.string.loadfault);
                // Opaque red for the failure text. The branch below restores opaque black, because
                // a recycled footer may still carry the red.
                textView.setTextColor(0xffff0000);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                textView.setText(R.string.loading);
                textView.setTextColor(0xff000000);
            }
        } else {
            // With no custom row builder, the default listitem layout is used and tagged the same
            // way as the footer.
            if (onItemListener == null) {
                if (convertViewId != R.layout.listitem) {
                    convertView = View.inflate(context, R.layout.listitem, null);
                    convertView.setId(R.layout.listitem);
                }
                TextView titleTextView = (TextView) convertView.findViewById(R.id.title);
                String title = getTitle(current);
                if (TextUtils.isEmpty(title) && listener != null) {
                    // 如果没有找到title，则调用自定义的方法。
                    title = listener.OnSetHolderTitle(context, current, convertView);
                }
                // setText is called only when a title was found. An empty title leaves the
                // TextView's current text in place.
                if (!TextUtils.isEmpty(title)) {
                    titleTextView.setText(title);
                }
                titleTextView.setTextColor(context.getResources().getColor(StyleUtils.getMainColorRes(context)));
            } else {
                // The custom builder receives convertView as it came, which may be a footer row or
                // null, and must return the view to use.
                convertView = onItemListener.onGetEntityListItemView(context, convertView, current);
            }
            // Applied after both branches, so custom rows also follow the current theme
            // background.
            convertView.setBackgroundResource(StyleUtils.getListItemBgRes(context));
        }
        return convertView;
    }

    public void setEntityHolderListener(OnEntityHolderListener l) {
        listener = l;
    }

    /**
     * Callback that replaces the default row construction for every non-PageEntity entry.
     */
    public interface OnGetEntityListItemViewEventListener {
        View onGetEntityListItemView(Context c, View convertView, Entity entity);
    }

    public void setOnGetEntityListItemViewEventListener(OnGetEntityListItemViewEventListener onItemListener) {
        this.onItemListener = onItemListener;
    }
}
