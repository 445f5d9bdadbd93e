/*
 * Book-store module block: inflates a title, a "more" link and a RecyclerView into this layout,
 * then lets the caller attach a click listener, title, adapter and layout manager. Both
 * constructors inflate the same layout and look up the same three children, so the setters work
 * whichever one built the view. The RecyclerView shows items only once both an adapter and a
 * layout manager have been set, in either order.
 */
package cn.ralvonex.light.reader.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;

/**
 * 书城频道首页子频道模块的View     module_title:文本标题
 */
public class SubTypeModuleView extends RelativeLayout {
    private TextView tvMore;
    private TextView moduleTitle;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    public SubTypeModuleView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_bookstore_module, this);
        tvMore = (TextView) findViewById(R.id.tv_more);
        moduleTitle = (TextView) findViewById(R.id.module_title);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    }

    /**
     * Besides wiring the listener, this forces the "more" text visible, so the link shows only for
     * modules that have been given a handler.
     */
    public void setImageClickListener(View.OnClickListener listener){
        tvMore.setVisibility(VISIBLE);
        tvMore.setOnClickListener(listener);
    }

    /**
     * The adapter is kept in a field as well as handed to the RecyclerView.
     */
    public void setModuleDataAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    public void setModuleTitle(String title){
        moduleTitle.setText(title);
    }

    /**
     * RecyclerView needs a LayoutManager to measure and place children, so without this call the
     * module's items are not shown.
     */
    public void setRecyclerViewLayoutManager(RecyclerView.LayoutManager layoutManager){
        recyclerView.setLayoutManager(layoutManager);
    }

    public SubTypeModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_bookstore_module, this);
        tvMore = (TextView) findViewById(R.id.tv_more);
        moduleTitle = (TextView) findViewById(R.id.module_title);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    }
}
