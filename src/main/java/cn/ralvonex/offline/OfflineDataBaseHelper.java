/*
 * Creates and migrates a SQLite file with two tables: TB_DOWNLOAD, one row per download, and
 * TB_DOWNLOADDATA, which holds page blobs keyed by PARENTID and indexed on that column. The
 * constructor chosen sets mIsSDCard. That flag switches createDownload to a shorter column list
 * and makes the upgrade steps skip most download-table changes. SQLiteOpenHelper calls onCreate
 * for a new file and onUpgrade when the stored version is below DB_VERSION. Each upgrade step
 * wraps its statements in try blocks, so a column that already exists only prints a stack trace
 * and the steps can run over tables of any age.
 */
package cn.ralvonex.offline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 离线下载数据
 */
public class OfflineDataBaseHelper extends SQLiteOpenHelper {
    public static final String DB_FILENAME = "offline";

    public static final String DB_NAME = DB_FILENAME + ".db";
    public static final int DB_VERSION = 15;

    public static final String DATABASE_TABLE_DOWNLOAD = "TB_DOWNLOAD";
    public static final String DATABASE_TABLE_DOWNLOADDATA = "TB_DOWNLOADDATA";

    /**
     * True only through the three-argument constructor, which takes its file name from the caller.
     * It never changes after construction.
     */
    private final boolean mIsSDCard;

    public OfflineDataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mIsSDCard = false;
    }

    public OfflineDataBaseHelper(Context context, String name,
            SQLiteDatabase.CursorFactory cursorfactory) {
        super(context, name, cursorfactory, DB_VERSION);
        mIsSDCard = true;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new file gets the full current schema here, so none of the modify steps runs for it.
        createDB13(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Exactly one branch runs. A database below version 11 gets CREATE TABLE IF NOT EXISTS,
        // which leaves existing tables unchanged (the index of an existing data table throws and
        // is caught), and then steps 12 to 15. A database at version 11 gets steps 12 to 15,
        // one at 12 gets 13 to 15, one at 13 gets 14 and 15, and one at 14 gets only step 15.
        if (oldVersion < 11) {
            try {
                createDB13(db);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            modifyDB12(db);
            modifyDB13(db);
            modifyDB14(db);
            modifyDB15(db);
        } else if (oldVersion < 12) {
            modifyDB12(db);
            modifyDB13(db);
            modifyDB14(db);
            modifyDB15(db);
        } else if (oldVersion < 13) {
            modifyDB13(db);
            modifyDB14(db);
            modifyDB15(db);
        } else if (oldVersion < 14) {
            modifyDB14(db);
            modifyDB15(db);
        } else if (oldVersion < 15) {
            modifyDB15(db);
        }
    }

    private void createDB13(SQLiteDatabase db) {
        createDownload(db);
        createDownloadData(db);
    }

    private void modifyDB12(SQLiteDatabase db) {
        try {
            // ALTER TABLE ADD COLUMN raises an exception for a column that already exists. Both
            // statements share one try, so when CATEGORYID is already present, NOTEID is not
            // attempted in this step.
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_DOWNLOAD + " ADD COLUMN "
                    + "CATEGORYID" + " nvarchar(30)");
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_DOWNLOAD + " ADD COLUMN "
                    + "NOTEID" + " INT");
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private void modifyDB13(SQLiteDatabase db) {
        // Runs for the default file only. For an SD-card file, only the two data-table columns
        // added below change.
        if (!mIsSDCard) {
            try {
                db.execSQL("ALTER TABLE " + DATABASE_TABLE_DOWNLOAD + " ADD COLUMN "
                        + "STOPFLAG" + " bit DEFAULT 0");
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            try {
                db.execSQL("ALTER TABLE " + DATABASE_TABLE_DOWNLOAD + " ADD COLUMN "
                        + "LAST_UPDATETIME" + " int64");
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            try {
                db.execSQL("ALTER TABLE " + DATABASE_TABLE_DOWNLOAD + " ADD COLUMN "
                        + "ATTACHDATA" + " blob");
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            try {
                // Creates the data table if an older file lacks it. On a file that already has the
                // table, the index statement throws and is caught here.
                createDownloadData(db);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        try {
            // Runs for both kinds of file. A data table made by createDownloadData already has
            // these columns, and the throw that follows is caught.
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_DOWNLOADDATA + " ADD COLUMN "
                    + "CATEGORYID" + " nvarchar(30)");

            db.execSQL("ALTER TABLE " + DATABASE_TABLE_DOWNLOADDATA + " ADD COLUMN "
                    + "NOTEID" + " INT");
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private void modifyDB14(SQLiteDatabase db) {
        if (!mIsSDCard) {
            try {
                // bit is not a built-in SQLite type. By SQLite's affinity rules it gets NUMERIC
                // affinity, int64 gets INTEGER and nvarchar gets TEXT, so DEFAULT 0 is stored as
                // the integer 0.
                db.execSQL("ALTER TABLE " + DATABASE_TABLE_DOWNLOAD + " ADD COLUMN "
                        + "HASNEW" + " bit DEFAULT 0");
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            try {
                db.execSQL("ALTER TABLE " + DATABASE_TABLE_DOWNLOAD + " ADD COLUMN "
                        + "LAST_REPLY_TIME" + " int64");
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            try {
                db.execSQL("ALTER TABLE " + DATABASE_TABLE_DOWNLOAD + " ADD COLUMN "
                        + "EXT1" + " nvarchar(100)");
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            try {
                db.execSQL("ALTER TABLE " + DATABASE_TABLE_DOWNLOAD + " ADD COLUMN "
                        + "EXT2" + " nvarchar(100)");
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            try {
                db.execSQL("ALTER TABLE " + DATABASE_TABLE_DOWNLOAD + " ADD COLUMN "
                        + "EXT3" + " nvarchar(100)");
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    private void modifyDB15(SQLiteDatabase db) {
        // The SD-card create statement already includes this column, and this step alters only the
        // default file.
        if (!mIsSDCard) {
            try {
                db.execSQL("ALTER TABLE " + DATABASE_TABLE_DOWNLOAD + " ADD COLUMN "
                        + "NOTE_TYPE_PUBLISH" + " nvarchar(100)");
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void createDownload(SQLiteDatabase db) {
        // This list omits STOPFLAG, FILE_INDEX, SDOFFLINEID, LAST_UPDATETIME, HASNEW,
        // LAST_REPLY_TIME and EXT1 to EXT3, so statements naming those columns fail on an SD-card
        // file.
        if (mIsSDCard) {
            String sql = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_DOWNLOAD + " ("
                    + "_id integer primary key autoincrement, "
                    + "TYPE int,"
                    + "URL nvarchar(256),CATEGORYID nvarchar(30),NOTEID int,"
                    + "TITLE nvarchar(200),WRITERID nvarchar(200),WRITER nvarchar(200),"
                    + "CATEGORYNAME nvarchar(100),PAGEINDEX int,PAGECOUNT int,BOOKCHAPTERID int,"
                    + "DOWNLOADSTATE int DEFAULT 0,DOWNLOADFLAG bit DEFAULT 0,ATTACHDATA blob,"
                    + "FILEVERSION int,USERID int DEFAULT 0,TIME_STAMP int64,"
                    + "NOTE_TYPE_PUBLISH nvarchar(100))";
            db.execSQL(sql);
        } else {
            String sql = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_DOWNLOAD + " ("
                    + "_id integer primary key autoincrement, "
                    + "TYPE int,"
                    + "URL nvarchar(256),CATEGORYID nvarchar(30),NOTEID int,"
                    + "TITLE nvarchar(200),WRITERID nvarchar(200),WRITER nvarchar(200),"
                    + "CATEGORYNAME nvarchar(100),PAGEINDEX int,PAGECOUNT int,BOOKCHAPTERID int,"
                    + "DOWNLOADSTATE int DEFAULT 0,DOWNLOADFLAG bit DEFAULT 0,ATTACHDATA blob,"
                    + "FILEVERSION int,USERID int DEFAULT 0,STOPFLAG bit DEFAULT 0,"
                    + "FILE_INDEX int,SDOFFLINEID int,LAST_UPDATETIME int64,TIME_STAMP int64,"
                    + "HASNEW bit DEFAULT 0,LAST_REPLY_TIME int64,EXT1 nvarchar(100),"
                    + "EXT2 nvarchar(100),EXT3 nvarchar(100),NOTE_TYPE_PUBLISH nvarchar(100))";
            db.execSQL(sql);
        }
    }

    protected void createDownloadData(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_DOWNLOADDATA + " ("
                + "_id integer primary key autoincrement, "
                + "PARENTID int,CATEGORYID nvarchar(30),NOTEID int,"
                + "PAGEINDEX int,NOTEDATA blob,TIME_STAMP int64)";
        db.execSQL(sql);
        // The index statement has no IF NOT EXISTS, so it succeeds only on the first call for a
        // file. Later calls throw here, after the table statement has already run, and modifyDB13
        // and onUpgrade catch that throw.
        sql = "create index IX_DOWNLOADDATA on " + DATABASE_TABLE_DOWNLOADDATA + "(PARENTID)";
        db.execSQL(sql);
    }
}
