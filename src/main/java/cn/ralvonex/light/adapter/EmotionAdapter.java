/*
 * Shows emoticon images, one ImageView per position, each drawn from a drawable resource id held
 * in that position's map.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;
import java.util.Map;

public class EmotionAdapter extends BaseAdapter {
    private Context mContext;

    private List<Map<String, Integer>> mList;

    private final ImageSize imageSize;

    public EmotionAdapter(Context context, List<Map<String, Integer>> list, ImageSize imageSize) {
        this.mContext = context;
        this.mList = list;
        this.imageSize = imageSize;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = new ImageView(mContext);
        // Layout params are set only when an imageSize was given; both dimensions wrap the image.
        if (imageSize != null) {
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }

        Map<String, Integer> map = mList.get(position);
        // The id is the value of the last key the map's iteration returns, so a one-entry map
        // yields its only value and an empty map leaves 0.
        int id = 0;
        for (String key : map.keySet()) {
            id = map.get(key);
        }
        view.setImageResource(id);
        return view;
    }
}
