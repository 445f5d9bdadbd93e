/*
 * Column names for the board group table, plus _ID from BaseColumns.
 */
package cn.ralvonex.data;

import android.provider.BaseColumns;

public class ModuleGroupColumnItems implements BaseColumns {

    public static final String NAME = "NAME";
    public static final String ORDERNO = "ORDERNO";

    private ModuleGroupColumnItems() {
    }
}
