/*
 * A drop-down popup that lists more-actions for a page; moreType decides which entries appear.
 * Each entry pairs a numeric command code with a string resource. A tap sends the code and its
 * resolved label to the OnNoteMoreListener and then dismisses the window. The constructor creates
 * the adapter and its list is fixed there, so moreType must be assigned first. Code 7 is labelled
 * with the night-mode toggle text, which names the mode to switch to.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.OnNoteMoreListener;

import java.util.ArrayList;
import java.util.List;

public class NoteMoreWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    /**
     * Menu types passed to the constructor; they only select which command entries createMoreList
     * or createIssueList produce.
     */
    public static final int MORE_TYPE_NOTE = 0;
    public static final int MORE_TYPE_BLOG = 1;
    public static final int MORE_TYPE_BOOK = 2;
    public static final int MORE_TYPE_FASTNOTE = 3;
    public static final int MORE_TYPE_ISSUEIMAGE = 4;
    public static final int MORE_TYPE_SECRETNOTE = 5;
    private final Context context;
    private final OnNoteMoreListener listener;
    private final int moreType;
    private final BaseAdapter adapter;
    private final View mainView;
    private final ListView listView;

    /**
     * 构造函数
     *
     * @param context  上下文
     * @param moreType 菜单类型
     * @param listener 回调
     */
    public NoteMoreWindow(Context context, int moreType, OnNoteMoreListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // Must be set before the adapter below is created, because the adapter's constructor reads
        // moreType.
        this.moreType = moreType;
        setFocusable(true);
        setTouchable(true);
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.notemore_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fully transparent background, so only the layout's own drawing shows.
        setBackgroundDrawable(new ColorDrawable(0));
        mainView = View.inflate(context, R.layout.notemore, null);
        listView = (ListView) mainView.findViewById(R.id.notemorelist);

        adapter = new NoteMoreAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setContentView(mainView);
    }

    /**
     * 构造函数
     *
     * @param context  上下文
     * @param listener 回调
     */
    public NoteMoreWindow(Context context, OnNoteMoreListener listener) {
        this(context, MORE_TYPE_NOTE, listener);
    }

    /**
     * Returns the label for leaving the current mode: the day-mode text while night mode is on,
     * the night-mode text otherwise.
     */
    private int getCurrentNightModeValue() {
        if (((RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context)).isNightMode()) {
            return R.string.nm_daymode;
        } else {
            return R.string.nm_nightmode;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NoteMoreAdapter.MoreItem item = (NoteMoreAdapter.MoreItem) parent.getItemAtPosition(position);
        if (listener != null) {
            // The title defaults to the entry's string; the listener gets the command code, not
            // the list position.
            String title = context.getString(item.name);
            // 类型7为日/夜间模式切换
            if (item.type == 7)
                title = context.getString(getCurrentNightModeValue());
            listener.onCommand(item.type, title);
        }
        // Dismisses after every tap, whether or not there is a listener.
        dismiss();
    }

    /**
     * 功能描述：显示位置
     *
     * @param control 锚点控件
     */
    public void show(View control) {
        // Offsets the drop-down below the anchor by the anchor's own left and top within its
        // parent.
        showAsDropDown(control, control.getLeft(), control.getTop());
    }

    class NoteMoreAdapter extends BaseAdapter {

        private final Context context;
        private final List<MoreItem> moreList;

        NoteMoreAdapter(Context context) {
            this.context = context;
            // Image-issue menus get only the two rotation entries and the removal entry; every
            // other type goes through createMoreList.
            if (moreType == MORE_TYPE_ISSUEIMAGE) {
                moreList = createIssueList();
            } else {
                moreList = createMoreList();
            }
        }

        private List<MoreItem> createIssueList() {
            List<MoreItem> result = new ArrayList<>();
            result.add(new MoreItem(21, R.string.turntoleft));
            result.add(new MoreItem(22, R.string.turntoright));
            result.add(new MoreItem(24, R.string.removeiamge));
            return result;
        }

        /**
         * Builds entries in display order from the type. For example, MORE_TYPE_NOTE yields codes
         * 8, 1, 2, 3, 4, 9, 10, 5, 6, 11, MORE_TYPE_BOOK yields 15, 3, 9, and MORE_TYPE_SECRETNOTE
         * yields 3, 4, 9, 10. MORE_TYPE_BLOG, like any type not named in the checks, yields 1, 2,
         * 3, 9.
         */
        private List<MoreItem> createMoreList() {
            List<MoreItem> result = new ArrayList<>();
            if (moreType != MORE_TYPE_SECRETNOTE) {
                if (moreType == MORE_TYPE_NOTE || moreType == MORE_TYPE_FASTNOTE) {
                    result.add(new MoreItem(8, R.string.nm_mark));
                } else if (moreType == MORE_TYPE_BOOK) {
                    result.add(new MoreItem(15, R.string.addbag));
                }
            }

            if (moreType != MORE_TYPE_SECRETNOTE && moreType != MORE_TYPE_BOOK) {
                result.add(new MoreItem(1, R.string.nm_download));
                result.add(new MoreItem(2, R.string.nm_share));
            }

            if (moreType != MORE_TYPE_FASTNOTE) {
                result.add(new MoreItem(3, R.string.nm_refresh));
            }

            if (moreType == MORE_TYPE_NOTE || moreType == MORE_TYPE_SECRETNOTE) {
                result.add(new MoreItem(4, R.string.nm_jumppage));
            }

            // The to-top entry is added for every type that reaches this method.
            result.add(new MoreItem(9, R.string.nm_totop));

            if (moreType == MORE_TYPE_NOTE || moreType == MORE_TYPE_FASTNOTE || moreType == MORE_TYPE_SECRETNOTE) {
                result.add(new MoreItem(10, R.string.nm_tobottom));
                if (moreType != MORE_TYPE_SECRETNOTE) {
                    result.add(new MoreItem(5, R.string.nm_source));
                    result.add(new MoreItem(6, R.string.nm_copyurl));
                }
            }

            // Code 11 has a different label per type: the nowatermode string for notes and the
            // normalmode string for fast notes.
            if (moreType == MORE_TYPE_NOTE) {
                result.add(new MoreItem(11, R.string.nowatermode));
            } else if (moreType == MORE_TYPE_FASTNOTE) {
                result.add(new MoreItem(11, R.string.normalmode));
            }
            return result;
        }

        @Override
        public int getCount() {
            return moreList.size();
        }

        @Override
        public Object getItem(int position) {
            return moreList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.notemoreitem, null);
            }
            MoreItem item = moreList.get(position);
            TextView textView = (TextView) convertView.findViewById(R.id.moreitem);

            // Code 7 gets its label again on each draw, so the text follows the current mode.
            if (item.type == 7) {
                textView.setText(context.getString(getCurrentNightModeValue()));
            } else {
                textView.setText(context.getString(item.name));
            }
            return convertView;
        }

        class MoreItem {
            int name;
            int type;

            /**
             * The command code comes first, then the string resource id.
             */
            MoreItem(int type, int name) {
                this.type = type;
                this.name = name;
            }
        }
    }
}
