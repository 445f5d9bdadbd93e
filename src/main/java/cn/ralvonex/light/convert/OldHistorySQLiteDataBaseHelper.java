/*
 * Opens the legacy history.db file at schema version 3, which getHistoryListV14 reads. A new file
 * gets TB_PAGE, TB_HISTORY and TB_FAVORITE, each keyed by an autoincrement _id column, and the
 * public constants expose those table names. onUpgrade is empty, so older files keep their tables
 * unchanged.
 */
package cn.ralvonex.light.convert;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OldHistorySQLiteDataBaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "history.db";
    private static final int DB_VERSION = 3;

    public static final String DATABASE_TABLE_HISTORY = "TB_HISTORY";
    public static final String DATABASE_TABLE_PAGE = "TB_PAGE";
    public static final String DATABASE_TABLE_FAVORITE = "TB_FAVORITE";

    public OldHistorySQLiteDataBaseHelper(Context context) {
        this(context, DB_NAME, null, DB_VERSION);
    }

    private void createDB3(SQLiteDatabase db) {
        String strSQL;
        // Create the table TB_PAGE
        strSQL = "CREATE TABLE IF NOT EXISTS TB_PAGE (_id integer primary key autoincrement, " + "TYPE int,"
                + "URL nvarchar(256)," + "EXURL nvarchar(256)," + "CATEGORYID nvarchar(30)," + "NOTEID int,"
                + "NOTEPAGELIST nvarchar(200)," + "ISOWNERVIEW BIT," + "PAGEINDEX int," + "PAGECOUNT int,"
                + "STEPINDEX int," + "SERVERPAGEINDEX int," + "SERVERPAGECOUNT int)";
        db.execSQL(strSQL);

        // Create the TB_HISTORY table
        strSQL = "CREATE TABLE IF NOT EXISTS TB_HISTORY (_id integer primary key autoincrement, " + "TYPE int,"
                + "TITLE nvarchar(200), " + "URL nvarchar(256)," + "USERID int," + "PAGEINDEX int,"
                + "PAGECOUNT int," + "TIME_STAMP nvarchar(30)," + "HISDATA nvarchar(2000))";
        db.execSQL(strSQL);

        // TB_FAVORITE table
        strSQL = "CREATE TABLE IF NOT EXISTS TB_FAVORITE (_id integer primary key autoincrement, " + "TYPE int,"
                + "TITLE nvarchar(200), " + "URL nvarchar(256)," + "USERID int," + "VISITCOUNT int,"
                + "TIME_STAMP_VALUE int)";
        db.execSQL(strSQL);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createDB3(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public OldHistorySQLiteDataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

}
