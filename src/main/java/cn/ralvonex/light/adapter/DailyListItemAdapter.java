/*
 * Shows a list of entities in two row layouts: NewDailyMoodBo entries get a DailyMoodView, and all
 * others get a DailyItemView that loads images through one loader and one option set built in the
 * constructor. getItemViewType and getViewTypeCount tell the list which layout a position needs. A
 * recycled convertView handed to getView is therefore already the right BaseConverView subclass
 * and only needs rebinding. onNoteReaded lets callers recolor a row's title once its note is read.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.NewDailyMoodBo;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.BaseConverView;
import cn.ralvonex.light.view.DailyItemView;
import cn.ralvonex.light.view.DailyMoodView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DailyListItemAdapter extends BaseAdapter implements HistoryNoteRecordable {

  /**
   * Values returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1.
   */
  private static final int TYPE_DAILYMOOD = 0;
  private static final int TYPE_FOCUS = 1; 
  private List<Entity> mList;
  private Context context;
  private DisplayImageOptions options;
  private ImageLoader imageLoader;

  public DailyListItemAdapter(Context context, ListView lv, List<Entity> list) {
      this.context = context;
      mList = list;
      // Images are cached in memory and on disk and decoded as RGB_565, two bytes per pixel
      // instead of the four of ARGB_8888.
      DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
      builder.cacheInMemory(true);
      builder.cacheOnDisk(true);
      builder.bitmapConfig(Bitmap.Config.RGB_565);
      options = builder.build();
      imageLoader = ImageLoaderUtils.createImageLoader(context);
  }

  public int getCount() {
      if (mList == null) {
          return 0;
      }
      return mList.size();
  }

  public Object getItem(int position) {
      return mList == null ? null : mList.get(position);
  }

  public long getItemId(int position) {
      return position;
  }

  @Override
  public int getViewTypeCount() {
      return 2;
  }

  @Override
  public int getItemViewType(int position) {
      Entity entity = (Entity)mList.get(position);
      if(entity instanceof NewDailyMoodBo){
          return TYPE_DAILYMOOD;
      }
      return TYPE_FOCUS;
  }
  
  public View getView(int position, View convertView, ViewGroup parent) {
      final BaseConverView bcv;
      View v;
      if (convertView == null) { 
          if (getItemViewType(position) == TYPE_DAILYMOOD) {
              
              DailyMoodView dailyMoodView = new DailyMoodView(context);
              bcv = dailyMoodView;
              v = bcv;
          } else {
             
              DailyItemView dailyItemView = new DailyItemView(context,imageLoader,options);
              bcv = dailyItemView;
              v = bcv;
          }
      } else {
          // The list passes back only a view of the same item type, so this cast yields the
          // matching row class.
          bcv = (BaseConverView) convertView;
          v = convertView;
      }
      Entity bo = (Entity) getItem(position);
      // Binding runs for both fresh and recycled rows, and the entity is kept as the view's tag.
      bcv.bindView(bo, position);
      bcv.setTag(bo);
      // 设置背景
      v.setBackgroundResource(StyleUtils.getListItemBgRes(context));
      return v;
  }

  @Override
  public void onNoteReaded(View v, ForumNote note) {
      // Expects v to be a row holding an R.id.title TextView; its color switches to the style's
      // read color.
      TextView t = (TextView) v.findViewById(R.id.title);
      t.setTextColor(context.getResources().getColor(StyleUtils.getIsReadedColorRes(context)));
  }
}
