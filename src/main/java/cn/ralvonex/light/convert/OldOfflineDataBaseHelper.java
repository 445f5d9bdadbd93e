/*
 * Opens the legacy tyoffline.db file at schema version 7, with package-visible constants for the
 * file and table names. onCreate and onUpgrade are both empty, so opening the file neither builds
 * nor alters tables. createDB1 holds the TB_OFFLINEDATA and TB_OFFLINE schema together with an
 * index on PARENTID.
 */
package cn.ralvonex.light.convert;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OldOfflineDataBaseHelper extends SQLiteOpenHelper {

    static final String DB_NAME = "tyoffline.db";
    static final int DB_VERSION = 7;

    static final String DATABASE_TABLE_OFFLINE = "TB_OFFLINE";
    static final String DATABASE_TABLE_OFFLINEDATA = "TB_OFFLINEDATA";

    public OldOfflineDataBaseHelper(Context context) {
        this(context, DB_NAME, null, DB_VERSION);
    }

    private void createDB1(SQLiteDatabase db) {
        String strSQL;

        strSQL = "CREATE TABLE IF NOT EXISTS TB_OFFLINEDATA (ID integer primary key autoincrement, "
                + "PARENTID int," + "PAGEINDEX int," + "NOTEDATA blob," + "TIME_STAMP nvarchar(30))";
        db.execSQL(strSQL);

        strSQL = "CREATE TABLE IF NOT EXISTS TB_OFFLINE (ID integer primary key autoincrement, " + "TYPE int,"
                + "TITLE nvarchar(200)," + "WRITER nvarchar(200)," + "URL nvarchar(256)," + "FILENAME nvarchar(256),"
                + "PAGEINDEX int," + "PAGECOUNT int," + "BOOKCHAPTERID int," + "DOWNLOADFLAG bit DEFAULT 0,"
                + "ATTACHDATA blob," + "FILEVERSION int," + "TIME_STAMP nvarchar(30))";
        db.execSQL(strSQL);
        // Unlike the table statements, this index statement has no IF NOT EXISTS, so running it on
        // a database that already has IX_OFFLINEDATA throws.
        strSQL = "create index IX_OFFLINEDATA on TB_OFFLINEDATA(PARENTID)";
        db.execSQL(strSQL);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public OldOfflineDataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

}
