/*
 * A single-column picker: it adds one column through TYItemPicker and fills it with category
 * strings, which getCurrentCate reads back.
 */
package cn.ralvonex.light.view;

import android.content.Context;

import java.util.List;

/**
 * 单个类别的选择器
 */
public class TYCategoryItemPicker extends TYItemPicker {
    private List<String> listCategory;
    private final TYItemPicker.PickerView mPickerViewCategory;

    public TYCategoryItemPicker(Context context, List<String> pairs) {
        super(context);
        mPickerViewCategory = addPicker();
        setCateList(pairs);
    }

    public String getCurrentCate() {
        if (mPickerViewCategory == null) {
            return null;
        }
        return mPickerViewCategory.getCurrentValue();
    }

    public void setCateList(List<String> listCategory) {
        this.listCategory = listCategory;
        mPickerViewCategory.setData(listCategory);
    }

    /**
     * With only one column, no other column depends on a change, so nothing happens here.
     */
    @Override
    protected void onItemValueChanged(TYItemPicker.PickerView picker, int oldVal) {
    }

}
