/*
 * List option built on two parallel arrays matched by position. valueEntries holds the stored
 * values, and listEntries holds the names shown for them. Both arrays must be set before any
 * lookup, since each lookup loops over valueEntries.
 */
package cn.ralvonex.option;

public class ListOption extends Option {
	private String[] listEntries;
	private String[] valueEntries;
	private String value;

	public ListOption(String titleKey, int optionContral) {
		super(titleKey, optionContral);
	}

	public String getCurrectListName() {
		return getListNameFromValue(value);
	}

	public String[] getListEntries() {
		return listEntries;
	}
	
	/**
	 * Finds value in valueEntries and returns the listEntries name at the same index, or null when
	 * the value is absent. For example, values {"0","1"} with names {"Off","On"} map "1" to "On".
	 */
	public String getListNameFromValue(String value) {
		for (int i = 0; i < valueEntries.length; i++) {
			if (valueEntries[i].equals(value)) {
				return listEntries[i];
			}

		}
		return null;
	}

	/**
	 * Returns -1 when the current value is null or not listed.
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

	public void setListEntries(String[] listEntries) {
		this.listEntries = listEntries;
	}

	/**
	 * An index outside valueEntries' range throws.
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
