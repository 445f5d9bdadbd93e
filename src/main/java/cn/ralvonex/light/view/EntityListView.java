/*
 * A ListView that holds either a list of Entity or a list of Chapter items, each backed by its own
 * EntityListViewAdapter, together with static helpers that apply the app's background colour and
 * divider to any ListView. setEntitys and setChapters build a new adapter only when given a
 * different list instance; otherwise they refresh the existing one. Colours and divider drawables
 * come from StyleUtils, so calling a helper again after a style change restyles the list.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListView;

import cn.ralvonex.bo.Chapter;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.EntityListViewAdapter;
import cn.ralvonex.light.util.StyleUtils;

import java.util.List;

public class EntityListView extends ListView {
    private List<Entity> listEntitys;
    private List<Chapter> listChapters;
    private EntityListViewAdapter<Entity> adapter;
    private EntityListViewAdapter<Chapter> chapterAdapter;

    public EntityListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EntityListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EntityListView(Context context) {
        super(context);
    }

    /**
     * Takes the app background colour from StyleUtils and passes it to the two-argument overload.
     */
    public static void changeBackColor(ListView view) {
        int bgColor = StyleUtils.getAppBackgroundColor(view.getContext());
        changeBackColor(view, bgColor);
    }

    public static void changeDivider(ListView listView) {
        Drawable way_list_div_day = listView.getResources().getDrawable(StyleUtils.getListDivRes(listView.getContext()));
        listView.setDivider(way_list_div_day);
        // A fixed 2 pixels, not scaled by screen density.
        listView.setDividerHeight(2);
    }

    /**
     * Every initList overload ends in the three-argument version. The colour defaults to the app
     * background and the divider defaults to shown.
     */
    public static void initList(ListView listView) {
        int bgColor = StyleUtils.getAppBackgroundColor(listView.getContext());
        initList(listView, bgColor);
    }

    public static void initList(ListView listView, boolean showDivider) {
        int bgColor = StyleUtils.getAppBackgroundColor(listView.getContext());
        initList(listView, bgColor, showDivider);
    }

    public static void initList(ListView listView, int bgColor) {
        initList(listView, bgColor, true);
    }

    public static void initList(ListView listView, int bgColor, boolean showDivider) {
        // A cache colour hint of 0 is transparent, so scrolling does not paint a solid colour over
        // the background set next.
        listView.setCacheColorHint(0);
        listView.setBackgroundColor(bgColor);
        if (showDivider) {
            Drawable list_div = listView.getResources().getDrawable(StyleUtils.getListDivRes(listView.getContext()));
            listView.setDivider(list_div);
        } else {
            listView.setDivider(null);
        }
        // The 2-pixel height is set even when the divider has just been removed.
        listView.setDividerHeight(2);
    }

    /**
     * Uses the fixed application_bg colour instead of StyleUtils, and shows no divider.
     */
    public static void initListDayStyle(ListView listView) {
        listView.setCacheColorHint(0);
        listView.setBackgroundColor(listView.getResources().getColor(R.color.application_bg));
        listView.setDivider(null);
        listView.setDividerHeight(2);
    }

    public static void changeBackColor(ListView listView, int bgres) {
        listView.setCacheColorHint(0);
        listView.setBackgroundColor(bgres);
    }

    /**
     * Same effect as the static changeBackColor(ListView), applied to this list.
     */
    public void changeBackColor() {
        super.setCacheColorHint(0);
        int resid = StyleUtils.getAppBackgroundColor(getContext());
        super.setBackgroundColor(resid);
    }

    public void changeDivider() {
        changeDivider(this);
    }

    public List<Entity> getEntityList() {
        return listEntitys;
    }

    public EntityListViewAdapter<Entity> getEntityListViewAdapter() {
        return adapter;
    }

    public void initDivider() {
        initList(this);
    }

    /**
     * When both adapters exist, only the Entity adapter is refreshed.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) adapter.notifyDataSetChanged();
        else if (chapterAdapter != null) chapterAdapter.notifyDataSetChanged();
    }

    /**
     * Works like setEntitys but for chapters. The two adapters are kept in separate fields, and
     * installing either one replaces whatever adapter the list is showing.
     */
    public void setChapters(List<Chapter> listChapters) {
        if (listChapters == null) {
            this.setAdapter(null);
            return;
        }
        // Lists are compared by reference. Passing the same list object again, even after changing
        // its contents, only refreshes the existing adapter. An equal but different list object
        // gets a new adapter.
        if (chapterAdapter == null || this.listChapters == null || this.listChapters != listChapters) {
            this.listChapters = listChapters;
            chapterAdapter = new EntityListViewAdapter<>(getContext(), this.listChapters);
            this.setAdapter(chapterAdapter);
        } else {
            if (this.getAdapter() == null) this.setAdapter(chapterAdapter);
            chapterAdapter.notifyDataSetChanged();
        }
    }

    public void setEntitys(List<Entity> listEntitys) {
        if (listEntitys == null) {
            // A null list detaches the adapter but keeps the stored list and adapter. A later call
            // with that same list therefore takes the else branch and reattaches the old adapter
            // instead of building a new one.
            this.setAdapter(null);
            return;
        }
        if (adapter == null || this.listEntitys == null || this.listEntitys != listEntitys) {
            this.listEntitys = listEntitys;
            adapter = new EntityListViewAdapter<>(getContext(), this.listEntitys);
            this.setAdapter(adapter);
        } else {
            if (this.getAdapter() == null) this.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
}
