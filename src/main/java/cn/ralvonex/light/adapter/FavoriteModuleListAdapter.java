/*
 * Builds one list from three parts: history modules, a single "guess" header row, then guessed
 * modules. The collected list only decides whether a row's star is on or off. getModuleEntity maps
 * each position onto those parts, and getView uses the mapping to choose between a module row and
 * the header row. A star tap sends the row's ForumModule to the MarkModuleListener. A tap on the
 * header button goes to the OnGuessModuleListener. showGuessBtn and hideGuessBtn only set a flag
 * that is read when the header row is next bound.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.ModuleEntityObject;
import cn.ralvonex.light.module.MarkModuleListener;
import cn.ralvonex.light.util.StyleUtils;

import java.util.List;

public class FavoriteModuleListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Entity> mHistoryCategoryList;
    private final List<Entity> mCollectedCategory;
    private final List<Entity> mGuessCategoryList;
    private final MarkModuleListener listener;
    private OnGuessModuleListener mOnGuessModuleListener;
    private boolean mChangeBtnVisible;

    public FavoriteModuleListAdapter(Context c, List<Entity> mHistoryCategoryList, List<Entity> mCollectedCategory,
                                     List<Entity> mGuessCategoryList, MarkModuleListener listener) {
        this.context = c;
        this.mHistoryCategoryList = mHistoryCategoryList;
        this.mCollectedCategory = mCollectedCategory;
        this.mGuessCategoryList = mGuessCategoryList;
        this.listener = listener;
    }

    /**
     * With 3 history and 2 guess modules, positions 0 to 2 map to history indices 0 to 2, position
     * 3 is the header (type -1, no entity), and positions 4 and 5 map to guess indices 0 and 1.
     */
    private ModuleEntityObject getModuleEntity(int index) {
        if (index < mHistoryCategoryList.size()) {
            return new ModuleEntityObject(1, mHistoryCategoryList.get(index), index);
        } else if (index == mHistoryCategoryList.size()) {
            return new ModuleEntityObject(-1, null, index);
        } else {
            int categIndex = index - mHistoryCategoryList.size() - 1;
            return new ModuleEntityObject(1, mGuessCategoryList.get(categIndex), categIndex);
        }
    }

    @Override
    public int getCount() {
        // With no history the list shows nothing at all, guessed modules included. Otherwise the
        // count is history + 1 header + guesses, which is 6 in the example above.
        if (mHistoryCategoryList.size() == 0) {
            return 0;
        } else {

            // 历史+更多
            return mHistoryCategoryList.size() + 1 + mGuessCategoryList.size();
        }

    }

    @Override
    public Object getItem(int position) {
        return getModuleEntity(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The star's tag is the ForumModule set in getView, and a tag of any other type is
            // ignored.
            if (id == R.id.mark) {
                final Object obj = v.getTag();
                if (obj == null) {
                    return;
                }
                if (obj instanceof ForumModule) {
                    ForumModule historyModule = (ForumModule) obj;
                    // Called without a null check, so star taps need a non-null listener from the
                    // constructor.
                    listener.onMarkModule(historyModule);
                }
            } else if (id == R.id.guess_btn) {
                if (mOnGuessModuleListener != null) {
                    mOnGuessModuleListener.onGuessModuleChanged();
                }
            }

        }

    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.modulelist_item, null);
        }

        TextView tvHistory = (TextView) convertView.findViewById(R.id.title);
        ImageView markImageView = (ImageView) convertView.findViewById(R.id.mark);
        TextView categoryTitle = (TextView) convertView.findViewById(R.id.guess_title);
        TextView categoryBtn = (TextView) convertView.findViewById(R.id.guess_btn);
        View group = convertView.findViewById(R.id.group);
        View groupGuess = convertView.findViewById(R.id.group_guess);
        View child = convertView.findViewById(R.id.child);

        // Rows are recycled, so both sections are hidden first and then only the one this position
        // needs is shown. The group section stays hidden in every row.
        group.setVisibility(View.GONE);
        child.setVisibility(View.GONE);

        ModuleEntityObject object = (ModuleEntityObject) getItem(position);
        // Every position except the header index is a module row, whether it comes from history or
        // from the guesses.
        if (position != mHistoryCategoryList.size()) {
            // Assumes every history and guess entry is a ForumModule; any other Entity fails this
            // cast.
            ForumModule module = (ForumModule) object.getEntity();
            groupGuess.setVisibility(View.GONE);
            child.setVisibility(View.VISIBLE);
            categoryTitle.setText(R.string.forum_module_guess_msg);
            tvHistory.setText(module.getName());

            markImageView.setTag(module);
            // The star state comes from contains, so it depends on ForumModule's equals.
            if (mCollectedCategory.contains(module)) {
                markImageView.setImageResource(R.drawable.star_on);
            } else {
                markImageView.setImageResource(R.drawable.star_off);
            }
        } else {
            child.setVisibility(View.GONE);
            groupGuess.setVisibility(View.VISIBLE);
            categoryTitle.setText(R.string.forum_module_guess_msg);
            // The flag is read at bind time, so showGuessBtn or hideGuessBtn takes effect only
            // once the header row is bound again.
            if (mChangeBtnVisible) {
                categoryBtn.setVisibility(View.VISIBLE);
            } else {
                categoryBtn.setVisibility(View.GONE);
            }
            categoryBtn.setOnClickListener(onClickListener);
        }

        // Set on every row, but on the header row the star sits inside the hidden child section.
        markImageView.setOnClickListener(onClickListener);

        child.setBackgroundResource(StyleUtils.getListItemBgRes(context));
        groupGuess.setBackgroundResource(StyleUtils.getListItemBgRes(context));
        categoryTitle.setTextColor(context.getResources().getColor(StyleUtils.getSecondaryColorRes(context)));
        tvHistory.setTextColor(context.getResources().getColor(StyleUtils.getMainColorRes(context)));
        // The divider is re-themed on every bind, like the backgrounds and text colors above.
        View div_ad = convertView.findViewById(R.id.divider);
        div_ad.setBackgroundResource(StyleUtils.getSectionLine(context));
        return convertView;
    }

    public void hideGuessBtn() {
        mChangeBtnVisible = false;
    }

    public void setGuessModuleListener(OnGuessModuleListener onGuessModuleListener) {
        this.mOnGuessModuleListener = onGuessModuleListener;
    }

    public void showGuessBtn() {
        mChangeBtnVisible = true;
    }

    public interface OnGuessModuleListener {
        void onGuessModuleChanged();
    }

}
