/*
 * Opens the legacy tydata.db file at schema version 12 so DataConverter can read its tables. On a
 * new file, onCreate builds TB_REPLYLOG, TB_OFFLINE, TB_MESSAGE, TB_USER with its USERNAME index,
 * and TB_MODULE. Every statement uses IF NOT EXISTS, so rerunning them leaves existing tables
 * intact. onUpgrade does nothing, so an older file is stamped with version 12 and its tables are
 * read as they are.
 */
package cn.ralvonex.light.convert;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OldDataSQLiteDataBaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "tydata.db";
    private static final int DB_VERSION = 12;

    public OldDataSQLiteDataBaseHelper(Context context) {
        // Fixes the file name and version and uses the default cursor factory.
        this(context, DB_NAME, null, DB_VERSION);
    }

    private void createDB1(SQLiteDatabase db) {
        String strSQL;
        // Create the table
        strSQL = "CREATE TABLE IF NOT EXISTS TB_REPLYLOG (ID integer primary key autoincrement, "
                + "TITLE nvarchar(20), " + "CONTENT nvarchar(1000))";
        db.execSQL(strSQL);

        strSQL = "CREATE TABLE IF NOT EXISTS TB_OFFLINE (ID integer primary key autoincrement, " + "TYPE int,"
                + "TITLE nvarchar(200)," + "WRITER nvarchar(200)," + "URL nvarchar(256)," + "FILENAME nvarchar(256),"
                + "PAGEINDEX int," + "PAGECOUNT int," + "TIME_STAMP nvarchar(30))";
        db.execSQL(strSQL);
    }

    private void createDB6(SQLiteDatabase db) {
        String strSQL;
        strSQL = "CREATE TABLE IF NOT EXISTS TB_MESSAGE (ID integer primary key autoincrement, " + "TYPE int,"
                + "URL nvarchar(256)," + "WEBURL nvarchar(256)," + "TITLE nvarchar(256)," + "ORDERNO int,"
                + "TIME_STAMP nvarchar(30)," + "EXPIREDTIME nvarchar(30)," + "TIMEOUT int)";
        db.execSQL(strSQL);
    }

    private void createDB9(SQLiteDatabase db) {
        String strSQL;
        // These column names match the ones getUserList looks up by name; TIME_STAMP is an integer
        // and USERDATA a blob.
        strSQL = "CREATE TABLE IF NOT EXISTS TB_USER (ID integer primary key autoincrement, " + "ORDERNO int,"
                + "USERNAME nvarchar(200)," + "USERDATA blob," + "SAVEPASSWORDFLAG BIT," + "AUTOLOGINFLAG BIT,"
                + "LOGINEDFLAG BIT," + "LASTLOGINEDFLAG BIT," + "TIME_STAMP INT)";
        db.execSQL(strSQL);
        strSQL = "CREATE INDEX IF NOT EXISTS IX_USER on TB_USER(USERNAME)";
        db.execSQL(strSQL);
    }

    private void createDB12(SQLiteDatabase db) {
        String strSQL;

        // TB_MODULE table
        strSQL = "CREATE TABLE IF NOT EXISTS TB_MODULE (ID integer primary key autoincrement, "
                + "CATEGORYID nvarchar(50)," + "NAME nvarchar(50)," + "TYPE int," + "DESC nvarchar(256),"
                + "CATEGORY nvarchar(30)," + "SUBITEMS nvarchar(256)," + "CONTENTLIMITLEN int," + "REPLYCOUNT int,"
                + "ARTICLECOUNT int," + "CLICKCOUNT int," + "CREATETIME nvarchar(30)" + ")";
        db.execSQL(strSQL);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All four builders run on creation, since a fresh file has none of the tables.
        createDB1(db);
        createDB6(db);
        createDB9(db);
        createDB12(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * General constructor that the one-argument constructor delegates to.
     */
    public OldDataSQLiteDataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

}
