/*
 * Column-name constants for TB_NOTE_ACTION_DATA; ITEMID refers to categoryid, and _ID comes from
 * BaseColumns.
 */
package cn.ralvonex.light.data;

import android.provider.BaseColumns;

public class UserActionForNoteColumnItems implements BaseColumns {

    public static final String USERID = "userid";
    public static final String ITEMID = "categoryid";
    public static final String NOTEID = "noteid";
    public static final String READMODE = "readmode";
}
