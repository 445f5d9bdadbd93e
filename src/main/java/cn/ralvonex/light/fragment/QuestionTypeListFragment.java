/*
 * Shows a selectable list of question types and reports the chosen type's name through getType.
 * loadData fetches the types through QuestionUtils, appends them to the shared mList and refreshes
 * TypeAdapter. Clicking a row records it as the single selected index and enables the submit
 * button supplied by the host through setSubmitBtn. The adapter redraws the selected row with a
 * highlight color and a visible image.
 */
package cn.ralvonex.light.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.QuestionType;
import cn.ralvonex.light.util.QuestionUtils;
import cn.ralvonex.light.util.RxUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WidgetUtils;

import java.util.ArrayList;

/**
 * 选择问题类型的列表
 */

public class QuestionTypeListFragment extends LiveBaseListFragment {

    private TypeAdapter mAdapter;
    private Button submitBtn;

    public String getType() {
        // Returns the name of the selected type; the selection is set only through an item click.
        return mAdapter.getType();
    }

    @Override
    protected BaseAdapter initAdapter() {
        mAdapter = new TypeAdapter();
        return mAdapter;
    }

    @Override
    protected void initListView() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The stored index is one less than the click position, and getView compares this
                // stored index with its own adapter position.
                mAdapter.setSelectedIndex(pos - 1);
                // submitBtn must be set through setSubmitBtn before the first item click; it is
                // enabled once and stays enabled afterwards.
                if(!submitBtn.isEnabled()){
                    submitBtn.setTextColor(getResources().getColor(R.color.color_308ee3));
                    submitBtn.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        mEmptyViewHelper.setNoNetworkEmptyView(false);

        // The subscription is added to mDisposables so it can be disposed together with the
        // fragment's other work.
        mDisposables.add(QuestionUtils.loadQuestionType(mAct, new RxUtils.OnFinishListener<ArrayList<Entity>>() {

            @Override
            public boolean onError(Throwable e) {
                mEmptyViewHelper.setNoNetworkEmptyView(true);
                return false;
            }

            @Override
            public void onNext(ArrayList<Entity> list) {
                // An empty list shows the error empty view; results are appended to mList, not
                // replacing it.
                if (list.size() > 0) {
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mEmptyViewHelper.setErrorEmptyView();
                }
            }
        }, true, mAct.getString(R.string.loading)));
    }

    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();
        // Unlike the reminder list, this list keeps a one-pixel divider whose drawable depends on
        // day or night mode.
        mListView.getRefreshableView().setDivider(StyleUtils.getDrawable(getContext(), R.drawable.list_divider_day, R.drawable.list_divider_night));
        mListView.getRefreshableView().setDividerHeight(1);
        mListView.setNightModeChanged();
        mAdapter.notifyDataSetChanged();
        mEmptyViewHelper.onNightModeChanged();
    }

    private class TypeAdapter extends LiveBaseListAdapter {

        /**
         * -1 means nothing is selected, so no row is highlighted until a click.
         */
        private int selectedIndex = -1;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mAct, R.layout.listview_item_question_type, null);
            }
            QuestionType item = (QuestionType) mList.get(position);
            TextView type = (TextView) convertView.findViewById(R.id.text);
            type.setText(item.getName());

            // Rows are recycled, so both branches set the text color and image visibility;
            // otherwise a reused row could keep the highlight of an earlier position.
            if (position == selectedIndex) {
                type.setTextColor(mAct.getResources().getColor(R.color.common_light_blue));
                WidgetUtils.setVisible(convertView, R.id.img);
            } else {
                WidgetUtils.setGone(convertView, R.id.img);
                type.setTextColor(StyleUtils.getColor(mAct, R.color.color_696969, R.color.color_444444));
            }
            // The background is set on every bind so rows follow the current day or night style.
            convertView.setBackgroundResource(StyleUtils.getListItemBgRes(mAct));
            return convertView;
        }

        public String getType() {
            return ((QuestionType) mList.get(selectedIndex)).getName();
        }

        public void setSelectedIndex(int selectedIndex) {
            // Notifying here redraws all visible rows, moving the highlight to the new selection.
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

    }

    public void setSubmitBtn(Button submitBtn) {
        this.submitBtn = submitBtn;
    }
}
