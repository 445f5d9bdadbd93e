/*
 * Splits a flat list of emotion entries into pages of at most 24 and shows each page as a
 * six-column GridView backed by its own EmotionAdapter. The constructor does all the paging and
 * works out one square image size from the screen width. getView then gives every page that same
 * size and the same item click listener. A recycled page view keeps its spacing, padding and
 * listener and only gets a new inner adapter.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import cn.ralvonex.util.ContextUtils;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmotionViewFlowAdapter extends BaseAdapter {
    /**
     * Each element is one page of at most 24 entries. The list stays empty when the constructor
     * gets a null list, and getCount is then 0.
     */
    private final List<List<Map<String, Integer>>> list = new ArrayList<>();

    private final Context mContext;

    /**
     * Set in initList and shared by every page's EmotionAdapter. It stays null when the
     * constructor list is null.
     */
    private ImageSize imageSize;
    private final AdapterView.OnItemClickListener itemClickListener;
    /**
     * Used as the GridView's horizontal spacing and also in the item width calculation, so the two
     * always agree.
     */
    private int gridviewSpacinginPx;
    private static final int EMO_PAGE_SIZE = 24;

    public EmotionViewFlowAdapter(Context c, List<Map<String, Integer>> list, AdapterView.OnItemClickListener itemClickListener) {
        mContext = c;
        this.itemClickListener = itemClickListener;
        initList(list);
    }

    private void initList(List<Map<String, Integer>> list) {
        if (list == null) {
            return;
        }
        // The float division keeps the partial last page: 50 entries give ceil(50 / 24f) =
        // ceil(2.08) = 3 pages, and 0 entries give 0 pages. Integer division would drop the
        // partial page.
        int pageCount = (int) Math.ceil(list.size() / ((float) EMO_PAGE_SIZE));

        for (int i = 0; i < pageCount; i += 1) {
            List<Map<String, Integer>> subList = new ArrayList<>();
            int startIndex = i * EMO_PAGE_SIZE;
            int endIndex = startIndex + EMO_PAGE_SIZE;
            // The loop runs to the end of the list but only adds indices below endIndex. For 50
            // entries, page 2 starts at 48 and gets only entries 48 and 49.
            for (int j = startIndex; j < list.size(); j++) {
                if (j < endIndex) {
                    subList.add(list.get(j));
                }
            }
            this.list.add(subList);
        }

        gridviewSpacinginPx = ContextUtils.dip2px(mContext, 25);
        // Six columns have seven gaps. With a 1080 px wide screen and a spacing of 75 px, (1080 -
        // 525) / 6 = 92 after integer truncation.
        int itemWidth = ((mContext.getResources().getDisplayMetrics().widthPixels) - gridviewSpacinginPx * (6 + 1))
                / 6;

        // Caps the image side at 100 px, so the 92 in the example is kept while a wider result
        // would be cut to 100.
        int min = Math.min(itemWidth, 100);
        imageSize = new ImageSize(min, min);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // A recycled convertView is reused and given the emotions of the requested page.
        if (convertView == null) {
            List<Map<String, Integer>> item = list.get(index);
            GridView view = new GridView(mContext);

            // Each page gets its own EmotionAdapter over just that page's sublist, so positions
            // inside the grid are page-relative.
            view.setAdapter(new EmotionAdapter(mContext, item, imageSize));
            view.setNumColumns(6);
            view.setVerticalSpacing(ContextUtils.dip2px(mContext, 20));
            view.setHorizontalSpacing(gridviewSpacinginPx);
            view.setPadding(ContextUtils.dip2px(mContext, 20), ContextUtils.dip2px(mContext, 10),
                    ContextUtils.dip2px(mContext, 20), ContextUtils.dip2px(mContext, 20));
            view.setOnItemClickListener(itemClickListener);
            convertView = view;
        } else {
            ((GridView) convertView).setAdapter(new EmotionAdapter(mContext, list.get(index), imageSize));
        }
        return convertView;
    }
}
