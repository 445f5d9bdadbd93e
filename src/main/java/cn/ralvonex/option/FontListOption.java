/*
 * Drop-down option whose current value should be one of valueEntries. The index methods convert
 * between that value and its position. setValueEntries must be called before either index method,
 * because both read the array.
 */
package cn.ralvonex.option;

/**
 * 下拉列表按钮
 */
public class FontListOption extends Option {
    private String[] valueEntries;
    private String value;

    public FontListOption(String titleKey, int optionControl) {
        super(titleKey, optionControl);
    }

    /**
     * Linear search with equals. A null or unlisted value gives -1. For example, entries {"a","b"}
     * with value "b" give 1.
     */
    public int getListNameIndex() {
        for (int i = 0; i < valueEntries.length; i++) {
            if (valueEntries[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    public String getValue() {
        return value;
    }

    public String[] getValueEntries() {
        return valueEntries;
    }

    /**
     * index must lie within valueEntries, or the array access throws.
     */
    public void setListNameIndex(int index) {
        value = valueEntries[index];

    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValueEntries(String[] valueEntries) {
        this.valueEntries = valueEntries;
    }

}
