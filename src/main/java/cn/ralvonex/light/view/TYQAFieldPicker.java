/*
 * Lets the user choose one category string from a list, using a single picker column added through
 * the parent item picker. The constructor creates the column, loads the list and shows five rows
 * at a time. The getters read the column's current value and index, and the setters replace the
 * data or the selection.
 */
package cn.ralvonex.light.view;

import android.content.Context;

import java.util.List;

/**
 * 答疑区分类选择列表
 */
public class TYQAFieldPicker extends TYItemPicker {

    private final PickerView mPickerViewCategory;
    private List<String> listCategory;

    public TYQAFieldPicker(Context parent, List<String> cateItems) {
        super(parent);

        // The column must be created before setCateList is called, because setCateList passes the
        // list straight to this field.
        mPickerViewCategory = addPicker();
        setCateList(cateItems);
        mPickerViewCategory.setVisibleItems(5);
    }

    @Override
    protected void onItemValueChanged(PickerView picker, int newVal) {
        // 当前所选项的变化更新，可在此处理对应UI事件
        // 当前选择项所在数值组中的索引，可通过 picker.getCurrent()直接获取
        // picker.getCurrentValue()获取当前所选数值
    }

    /** 直接获取当前所选项目 */
    public String getCurrentCate() {
        return mPickerViewCategory == null ? null : mPickerViewCategory.getCurrentValue();
    }

    /** 获取当前所选项目在数据组中的所在位置 */
    public int getCurrentIndex() {
        return mPickerViewCategory == null ? -1 : mPickerViewCategory.getCurrent();
    }

    /** 设置数据集（列表项目需要改变时，适用） */
    public void setCateList(List<String> items) {
        listCategory = items;
        mPickerViewCategory.setData(listCategory);
    }

    /** 设置当前选中项（索引） */
    public void setCurrentIndex(int currentIndex) {
        mPickerViewCategory.setCurrent(currentIndex);
    }
    
}
