/*
 * Holds the SQL that creates the local tables behind these content adapters: the avatar tables
 * plus TB_RELATIONUSER in onCreateAvatar, and the friend, follow and relation tables in
 * onCreateDBRelationUser. Every statement uses IF NOT EXISTS, so either method can run on a
 * database that already has the tables, and the two calls need no order.
 */
package cn.ralvonex.twitter.data;

import android.database.sqlite.SQLiteDatabase;

public final class TwitterSQLiteDataBaseHelper {

    /**
     * The table names are package-private so other classes in this package can share them. The
     * create statements below spell the same names out literally, so a rename must change both
     * places.
     */
    static final String DATABASE_TABLE_AVATARNULL = "TB_AVATARNULL";

    static final String DATABASE_TABLE_AVATAR = "TB_AVATAR";

    static final String DATABASE_TABLE_RELATION = "TB_USERRELATION";

    static final String DATABASE_TABLE_FOLLOW = "TB_USERFOLLOW";

    static final String DATABASE_TABLE_FRIEND = "TB_USERFRIEND";

    public void onCreateAvatar(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_AVATARNULL
                + " (_id integer primary key autoincrement, USERID int,TIME_STAMP INT64)");
        db.execSQL("CREATE INDEX IF NOT EXISTS IX_AVATARNULL on " + DATABASE_TABLE_AVATARNULL + "("
                + "USERID" + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_AVATAR
                + " (_id integer primary key autoincrement, USERID int,FILENAME nvarchar(200), MD5VALUE nvarchar(50),TIME_STAMP INT64)");
        db.execSQL("CREATE INDEX IF NOT EXISTS IX_AVATAR on " + DATABASE_TABLE_AVATAR + "("
                + "USERID" + ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS IX_AVATAR_MD5 on " + DATABASE_TABLE_AVATAR + "("
                + "MD5VALUE" + ")");
        // TB_RELATIONUSER has no name constant here and is indexed on RELATIONUSERID only.
        db.execSQL("CREATE TABLE IF NOT EXISTS TB_RELATIONUSER "
                + "(_id integer primary key autoincrement,LOGINEDUSERID INT, RELATIONUSERID int,RELATIONUSERNAME nvarchar(30))");
        db.execSQL("CREATE INDEX IF NOT EXISTS IX_RELATIONUSER on TB_RELATIONUSER("
                + "RELATIONUSERID" + ")");
    }

    public void onCreateDBRelationUser(final SQLiteDatabase db) {
        // FRIENDTYPE holds the tags written by RelationUserDBDataManager. The EXCOL columns have
        // no declared type, which SQLite accepts, and SQLite does not enforce the nvarchar
        // lengths.
        db.execSQL("CREATE TABLE IF NOT EXISTS TB_USERFRIEND "
                + "(_id integer primary key autoincrement,LOGINEDUSERID INT, "
                + "USERID int,USERNAME nvarchar(30),FRIENDTYPE nvarchar(30),PINGYING nvarchar(30),"
                + "EXCOL1,EXCOL2,EXCOL3,EXCOL4,EXCOL5)");

        // The index leads with LOGINEDUSERID, so it serves the manager's LOGINEDUSERID plus
        // FRIENDTYPE filter through its first column; FRIENDTYPE itself is not indexed.
        db.execSQL("CREATE INDEX IF NOT EXISTS IX_USERFRIEND on TB_USERFRIEND("
                + "LOGINEDUSERID" + ","
                + "USERID" + ")");

        // FRIENDS and FOLLOWS hold the comma-joined id lists, and SQLite keeps text longer than
        // the declared 200 characters without cutting it.
        db.execSQL("CREATE TABLE IF NOT EXISTS TB_USERFOLLOW "
                + "(_id integer primary key autoincrement,LOGINEDUSERID INT, "
                + "FRIENDS NVARCHAR(200),FOLLOWS nvarchar(200),EXCOL1,EXCOL2,EXCOL3,"
                + "EXCOL4,EXCOL5)");

        db.execSQL("CREATE INDEX IF NOT EXISTS IX_USERFOLLOW on TB_USERFOLLOW("
                + "LOGINEDUSERID" + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS TB_USERRELATION "
                + "(_id integer primary key autoincrement,LOGINEDUSERID INT, "
                + "USERID int,USERNAME nvarchar(200),SPECIAL bit,FRIEND bit,FOLLOW bit,MEMOTEXT nvarchar(200),EXCOL1,EXCOL2,EXCOL3,EXCOL4,EXCOL5)");

        db.execSQL("CREATE INDEX IF NOT EXISTS IX_USERRELATION on TB_USERRELATION("
                + "LOGINEDUSERID" + ","
                + "USERID" + ")");

    }
}
