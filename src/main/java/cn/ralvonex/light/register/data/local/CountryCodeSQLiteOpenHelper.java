/*
 * Creates and upgrades the local database file that holds country codes and saved users, at schema
 * version 2. onCreate builds both tables on a new file, and onUpgrade only patches a version 1
 * file by adding the userid column that version 2 tables already have.
 */
package cn.ralvonex.light.register.data.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 地区码与用户信息。
 */
public class CountryCodeSQLiteOpenHelper extends SQLiteOpenHelper {

    public static String TABLE_NAME = "country";

    public static String TABLE_USERS = "users";

    public CountryCodeSQLiteOpenHelper(Context context) {
        // Raising this version number is what makes onUpgrade run on existing files.
        this(context, "countrycode.db", null, 2);

    }

    public CountryCodeSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        /** 创建一张名为country的表 */
        String sql = "create table if not exists " + TABLE_NAME + " ("
                + "_id integer primary key autoincrement,"
                + "native_name nvarchar(100),"
                + "country_code nvarchar(100) not null, "
                + "chinese_name nvarchar(200) not null,"
                + "simple_name nvarchar(200) not null default '#',"
                + "first_char nvarchar(100) not null default '#',"
                + "first_name int(10))";
        // The '#' defaults on simple_name and first_char match the marker Country uses when it has
        // no Chinese name.
        db.execSQL(sql);

        String sqlUser = "create table if not exists " + TABLE_USERS + " ("
                + "_id integer primary key autoincrement,"
                + "userid integer,"
                + "username nvarchar(200) not null ,"
                + "password nvarchar(500) not null,"
                + "create_time timestamp default (datetime('now', 'localtime')))";
        // SQLite fills create_time with local time when an insert omits it, as
        // AccountManagerHelper's inserts do.
        db.execSQL(sqlUser);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from version 1 is handled, and any other pair of versions leaves the
        // schema as it is.
        if (oldVersion == 1 && newVersion > 1) {
            db.execSQL("alter table " + TABLE_USERS + " add column userid integer");
        }
    }
}
