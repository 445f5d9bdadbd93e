/*
 * Grid span lookup that gives header and footer positions a configured span width and every other
 * item a span of one.
 */
package cn.ralvonex.light.reader.view.recyclerview;

import android.support.v7.widget.GridLayoutManager;

public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private int mSpanSize = 1;
    private HeaderAndFooterRecyclerViewAdapter adapter;

    public HeaderSpanSizeLookup(HeaderAndFooterRecyclerViewAdapter adapter, int spanSize) {
        this.adapter = adapter;
        mSpanSize = spanSize;
    }


    /**
     * With spanSize 3, header and footer rows each take three columns, while normal items take one
     * column each.
     */
    @Override public int getSpanSize(int position) {
        return adapter.isHeader(position) || adapter.isFooter(position) ? mSpanSize : 1;
    }
}
