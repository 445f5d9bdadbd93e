/*
 * Binds draft rows from a cursor to one of two layouts chosen by the TYPE column: type 100 uses
 * draf_list_item_2 with a video thumbnail, and every other type uses draft_list_item.
 * getItemViewType and newView make the same choice, so a recycled view has the fields bindView
 * looks up. When a draft has no title, bindView derives one from its JSON content. It then falls
 * back to the draft_haspicturenosend and draft_hasvoicenosend strings.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.database.Cursor;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Draft;
import cn.ralvonex.data.DraftDataManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DraftCursorAdapter extends CursorAdapter {

    public DraftCursorAdapter(Context context, Cursor c) {
        super(context, c, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int type = cursor.getInt(cursor.getColumnIndex("TYPE"));
        String title;
        // Type 100 titles come from VIDEO_SUMMARY, or from the video_publish_hint string when it
        // is empty. The thumbnail is decoded from VIDEO_PATH on each bind.
        if (type == 100) {
            title = cursor.getString(cursor.getColumnIndex("VIDEO_SUMMARY"));
            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.video_publish_hint);
            }
            ImageView videoThumb = (ImageView) view.findViewById(R.id.id_video_thumb);
            String videoThumbPath = cursor.getString(cursor.getColumnIndex("VIDEO_PATH"));
            videoThumb.setImageBitmap(ThumbnailUtils.createVideoThumbnail(videoThumbPath, MediaStore.Video.Thumbnails.MINI_KIND));
        } else {
            title = cursor.getString(cursor.getColumnIndex("TITLE"));
        }

        TextView titleView = (TextView) view.findViewById(R.id.title);

        // CONTENT, IMAGEPATH and VOICEPATH are read for every row but used only when the title is
        // empty.
        String content = cursor.getString(cursor.getColumnIndex("CONTENT"));
        String imagePaths = cursor.getString(cursor.getColumnIndex("IMAGEPATH"));
        String voicePath = cursor.getString(cursor.getColumnIndex("VOICEPATH"));

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            if (!TextUtils.isEmpty(content)) {
                // If content is not a JSON array, the parse throws and the raw content string
                // stays as the title.
                String titleStr = content;
                try {
                    JSONArray jsonArray = new JSONArray(content);
                    // first non-empty text among the entries, or "" if none
                    String found = "";
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        if (json == null) {
                            break;
                        }
                        String text = null;
                        // An entry's text is its content value or, for entry i > 0, the value
                        // keyed by the (i-1)th path in IMAGEPATH. For example, content
                        // [{"content":""},{"/a.jpg":"hi"}] with IMAGEPATH "/a.jpg" gives "hi" at i
                        // = 1.
                        if (json.has("content")) {
                            text = json.optString("content");
                        } else if (!TextUtils.isEmpty(imagePaths) && i > 0) {
                            String[] pics = imagePaths.split(",");
                            String pic = pics[i - 1];
                            text = json.optString(pic);
                        }
                        if (!TextUtils.isEmpty(text)) {
                            found = text;
                            break;
                        }
                    }
                    titleStr = found;
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                // The draft is loaded again by _id only to check its type.
                Draft cd = DraftDataManager.getDraft(context, id);
                if (cd != null) {
                    if (cd.getType() == 17) {
                        // For type 17, tags are stripped and &nbsp; becomes a space, e.g.
                        // "<p>a&nbsp;b</p>" becomes "a b".
                        titleStr = titleStr.replaceAll("</?[^>]+>", "");
                        titleStr = titleStr.replaceAll("&nbsp;", " ");
                    }

                }

                titleView.setText(titleStr);
            }
            if (TextUtils.isEmpty(titleView.getText().toString()) && imagePaths != null) {
                List<String> list = Arrays.asList(imagePaths.split(","));
                for (int i = 0; i < list.size(); i++) {
                    String info = list.get(i);
        
                    if (info.startsWith("file") || info.startsWith("http://")) {
                        titleView.setText(mContext.getResources().getString(R.string.draft_haspicturenosend));
                        break;
                    }
                }
            }

            // Voice is checked last, so a draft with both pictures and voice shows the picture
            // string.
            if (TextUtils.isEmpty(titleView.getText().toString()) && !TextUtils.isEmpty(voicePath)) {
                titleView.setText(mContext.getResources().getString(R.string.draft_hasvoicenosend));
            }
        }
        titleView.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));

        TextView categoryNameView = (TextView) view.findViewById(R.id.tv_categoryname);
        String categoryName = cursor.getString(cursor.getColumnIndex("NAME"));
        categoryNameView.setText(categoryName);

        TextView time = (TextView) view.findViewById(R.id.tv_time);
        time.setText(TimeUtil.getDraftTime(cursor.getLong(cursor.getColumnIndex("TIME_STAMP"))));
        time.setTextColor(mContext.getResources().getColor(StyleUtils.getSecondaryColorRes(mContext)));

        view.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * 使用多种布局类型
     **/
    @Override
    public int getItemViewType(int position) {
        // getItem moves the cursor to the position. The result must match newView's choice and
        // stay below getViewTypeCount().
        Cursor val = (Cursor) getItem(position);
        if (val.getInt(val.getColumnIndex("TYPE")) == 100) {
            return 1;
        }
        return 0;
    }


    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Type 100 gets the video layout holding id_video_thumb, which bindView needs for that
        // type.
        int type = cursor.getInt(cursor.getColumnIndex("TYPE"));
        if (type == 100) {
            return View.inflate(context, R.layout.draf_list_item_2, null);
        } else
            return View.inflate(context, R.layout.draft_list_item, null);
    }
}
