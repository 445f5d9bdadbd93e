/*
 * Splits a list of entities into pages of grid cells, one GridView per page, for a reward picker.
 * Public getView sizes the page from the screen and orientation (columns times rows), cuts the
 * list into sublists, wraps each sublist in its own adapter, and inflates one GridView per adapter
 * with the shared click listener. The adapters are kept in adapterList so that setSelection can
 * push one selection index to every page. setSelection acts only on the adapters built by the most
 * recent getView call, and each getView call replaces them.
 */
package cn.ralvonex.light.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.RewardPropTypeAdapter;

import java.util.ArrayList;

public class RewardSettingHelper {

    // 礼物选择gridview的行数，横屏时为1行
    private static final int GRIDVIEW_LINE_NUM = 2;
    private static final int GRIDVIEW_LINE_NUM_LANDSCAPE = 1;

    private final Activity act;
    private ArrayList<RewardPropTypeAdapter> adapterList;

    public RewardSettingHelper(Activity act) {
        this.act = act;
    }

    private ArrayList<RewardPropTypeAdapter> getAdapters(ArrayList<ArrayList<Entity>> separatedList, RewardPropTypeAdapter.PropType type) {
        ArrayList<RewardPropTypeAdapter> rewardPropTypeAdapters = new ArrayList<>();
        for (ArrayList<Entity> seperatedbo : separatedList) {
            RewardPropTypeAdapter rewardPropTypeAdapter = new RewardPropTypeAdapter(act, seperatedbo, type);
            rewardPropTypeAdapters.add(rewardPropTypeAdapter);
        }
        return rewardPropTypeAdapters;
    }

    /**
     * Width 480 px or less gives 3 columns and wider screens give 4, but orientation 0 is treated
     * as landscape and forces 6 columns whatever the width.
     */
    private int getGridViewColumnsNum(int orientation) {
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int columnsNum;
        if (dm.widthPixels <= 480) {
            columnsNum = 3;
        } else {
            columnsNum = 4;
        }
        // orientation 为 0 时按横屏处理
        if (orientation == 0) {
            columnsNum = 6;
        }
        return columnsNum;
    }

    /**
     * Rounds up, so a partial last page still counts; for example, 13 items at 8 per page give 2
     * pages, and 0 items give 0 pages and an empty result.
     */
    private int getPageNum(int count, int pagesize) {
        return (int) Math.ceil(count / (double) pagesize);
    }

    private ArrayList<ArrayList<Entity>> getSeparateList(ArrayList<Entity> propBoList, int pagesize) {
        ArrayList<ArrayList<Entity>> separatedList = new ArrayList<>();
        int count = propBoList.size();
        int pages = getPageNum(count, pagesize);
        for (int pagenum = 0; pagenum < pages; pagenum++) {
            // The end index is clamped to the list size; for example, page 1 of 13 items at size 8
            // covers 8 up to 16, which is cut to 13, giving 5 items.
            int maxPosition = (pagenum + 1) * pagesize;
            if (maxPosition > count) {
                maxPosition = count;
            }
            ArrayList<Entity> seperatedBoList = new ArrayList<>();
            // subList is only a view of the source list, so its elements are copied into a fresh
            // list that each adapter owns.
            seperatedBoList.addAll(propBoList.subList(pagenum * pagesize, maxPosition));
            separatedList.add(seperatedBoList);
        }
        return separatedList;
    }

    private ArrayList<View> getView(ArrayList<RewardPropTypeAdapter> adapterList, int columnsNum, OnItemClickListener onItemClickListener, int orientation) {
        ArrayList<View> viewList = new ArrayList<>();
        for (RewardPropTypeAdapter rewardPropTypeAdapter : adapterList) {
            GridView view = (GridView) View.inflate(act, R.layout.reward_gridview, null);
            view.setNumColumns(columnsNum);
            view.setAdapter(rewardPropTypeAdapter);
            if (orientation == 0) {
                // In landscape, each column gets a fixed width from a dimension resource; in
                // portrait, the layout's own width is kept.
                view.setColumnWidth(act.getResources().getDimensionPixelOffset(R.dimen.view_live_reward_window_item_width_land));
            }

            view.setOnItemClickListener(onItemClickListener);
            viewList.add(view);
        }
        return viewList;
    }

    public void setSelection(int selection) {
        if (!WidgetUtils.isListEmpty(adapterList)) {
            for (RewardPropTypeAdapter rewardPropTypeAdapter : adapterList) {
                // Each page gets the same index, and notifyDataSetChanged makes its grid redraw.
                rewardPropTypeAdapter.setSeclection(selection);
                rewardPropTypeAdapter.notifyDataSetChanged();
            }
        }
    }

    public ArrayList<View> getView(ArrayList<Entity> propBoList, OnItemClickListener onItemClickListener, RewardPropTypeAdapter.PropType type, int orientation) {
        int columnsNum = getGridViewColumnsNum(orientation);
        // For example, a 720 px portrait screen gives 4 columns times 2 rows, so 8 items per page;
        // landscape gives 6 times 1, so 6.
        int count = columnsNum * getLineNum(orientation);
        ArrayList<ArrayList<Entity>> separatedList = getSeparateList(propBoList, count);
        // Kept in the field so that later setSelection calls reach these pages.
        adapterList = getAdapters(separatedList, type);
        return getView(adapterList, columnsNum, onItemClickListener, orientation);
    }

    private int getLineNum(int orientation) {
        if (orientation == 0) {
            return GRIDVIEW_LINE_NUM_LANDSCAPE;
        }
        return GRIDVIEW_LINE_NUM;
    }
}
