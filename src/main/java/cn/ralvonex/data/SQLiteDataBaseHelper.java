/*
 * Defines the app's SQLite schema and its migration path on top of SQLiteOpenHelper. A subclass
 * supplies its own version, and a fixed base of 10 is added to it. onCreate builds the whole
 * schema through the createDB* methods. The final onUpgrade picks createDB* and modifyDB* steps by
 * how far the stored version lags, then passes control to the onUpgradeDb hook. Every createDB*
 * statement uses IF NOT EXISTS, so rerunning one changes nothing. Each modifyDB* method wraps its
 * ALTER TABLE statements in try/catch, so a column that already exists only prints a stack trace.
 */
package cn.ralvonex.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Abstract, so a concrete subclass fixes the subclass-level version and may override onUpgradeDb;
 * because onUpgrade is final, that hook is the only place subclass migrations can run.
 */
public abstract class SQLiteDataBaseHelper extends SQLiteOpenHelper {
    /**
     * Offset added to the subclass version before it reaches SQLiteOpenHelper; onUpgrade subtracts
     * it again as the literal 10 when deriving the subclass-level version, so the two values have
     * to agree.
     */
    private static final int baseVersion = 10;
    /**
     * File name used by the two-argument constructor; the four-argument one lets a subclass choose
     * another file.
     */
    protected static final String DB_NAME = "data.db";
    /**
     * Table names are concatenated straight into the DDL below and are public so classes such as
     * SplashPlanContentAdapter can name the same tables.
     */
    public static final String DATABASE_TABLE_USER = "TB_USER";
    public static final String DATABASE_TABLE_MODULE = "TB_MODULE";
    public static final String DATABASE_TABLE_MODULEGROUP = "TB_MODULEGROUP";
    public static final String DATABASE_TABLE_SPLASH = "TB_SPLASH";
    public static final String DATABASE_TABLE_PAGE = "TB_PAGE";
    public static final String DATABASE_TABLE_HISTORY = "TB_HISTORY";
    public static final String DATABASE_TABLE_CONFIG = "TB_CONFIG";
    public static final String DATABASE_TABLE_DOWNLOAD = "TB_DOWNLOAD";
    public static final String DATABASE_TABLE_USERINFO = "TB_USERINFO";
    public static final String DATABASE_TABLE_DRAFT = "TB_DRAFT";
    public static final String DATABASE_TABLE_MODULEHISTORY = "TB_MODULEHISTORY";
    public static final String DATABASE_TABLE_IMCONTACT = "TB_IMCONTACT";
    public static final String DATABASE_TABLE_IMCONTACTMSG = "TB_IMCONTACTMSG";
    public static final String DATABASE_TABLE_USERACCOUNT = "TB_USERACCOUNT";
    /**
     * Subclass-level version as given, without the offset; onUpgrade subtracts it from the stored
     * version to get deltaVersion.
     */
    private final int version;

    /**
     * Adds baseVersion before handing the version to SQLiteOpenHelper, so subclass version 5 is
     * stored on disk as 15, and SQLiteOpenHelper decides between onCreate and onUpgrade against
     * that sum.
     */
    protected SQLiteDataBaseHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, dbName, factory, version + baseVersion);
        this.version = version;
    }

    /**
     * Same sum SQLiteOpenHelper was given, e.g. 5 + 10 = 15.
     */
    protected final int getDBVersion() {
        return version + baseVersion;
    }

    /**
     * Uses the shared file name and no cursor factory.
     */
    protected SQLiteDataBaseHelper(Context context, int version) {
        this(context, DB_NAME, null, version);
    }

    /**
     * Builds the full current schema on a fresh database in one pass, so none of the onUpgrade
     * steps apply to it, and onUpgradeDb is not called here.
     */
    public void onCreate(SQLiteDatabase db) {
        createDB1(db);
        createDB2(db);
        createDB3(db);
        createDB4(db);
        createDB6(db);
        createDB7(db);
        createDB8(db);
    }

    /**
     * Creates the eight tables from TB_USER through TB_CONFIG plus their indexes. SQLite treats
     * the declared types only as affinity hints: nvarchar(n) gives TEXT with n not enforced, int
     * and int64 give INTEGER, bit gives NUMERIC and blob gives BLOB.
     */
    private void createDB1(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_USER
                + " (_id integer primary key autoincrement, " + "USERNAME" + " nvarchar(200),"
                + "USERDATA" + " blob,"
                + "LASTLOGINTIME" + " int64,"
                + "ORDERNO" + " int,"
                + "TIME_STAMP" + " int64)");
        // Non-unique index, so two rows with the same USERNAME can still both be stored.
        db.execSQL("CREATE INDEX IF NOT EXISTS IX_USER on " + DATABASE_TABLE_USER + "(" + "USERNAME" + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_MODULEGROUP
                + " (_id integer primary key autoincrement, "
                + "NAME" + " nvarchar(50),"
                + "ORDERNO" + " int DEFAULT 0)");

        // MODULEFLAG defaults to 0 so inserts that omit it still hold a number rather than NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_MODULE
                + " (_id integer primary key autoincrement, "
                + "CATEGORYID" + " nvarchar(50),"
                + "NAME" + " nvarchar(50),"
                + "TYPE" + " nvarchar(8),"
                + "DESC" + " nvarchar(256),"
                + "CATEGORY" + " nvarchar(30),"
                + "SUBITEMS" + " nvarchar(256),"
                + "CONTENTLIMITLEN" + " int,"
                + "REPLYCOUNT" + " int,"
                + "ARTICLECOUNT" + " int,"
                + "CLICKCOUNT" + " int,"
                + "MODULEGROUPID" + " int, "
                + "MODULEGROUPNAME" + " nvarchar(50),"
                + "MODULEFLAG" + " int DEFAULT 0,"
                + "TIME_STAMP" + " int64)");

        // Column names come from SplashPlanColumnItems, the same constants
        // SplashPlanContentAdapter puts in its projection map, and _id matches BaseColumns._ID
        // used there.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_SPLASH
                + "(_id integer primary key autoincrement, " + SplashPlanColumnItems.FESTIVALID
                + " int,"
                + SplashPlanColumnItems.BEGIN_TIME + " nvarchar(20), "
                + SplashPlanColumnItems.END_TIME + " nvarchar(20), "
                + SplashPlanColumnItems.IMAGE_PATH + " nvarchar(100), "
                + SplashPlanColumnItems.IMAGE_URL + " nvarchar(100)," + SplashPlanColumnItems.TIME_STAMP + " int64)");
        db.execSQL("CREATE INDEX IF NOT EXISTS IX_SPLASH on " + DATABASE_TABLE_SPLASH + "(" + SplashPlanColumnItems.FESTIVALID
                + ")");

        // REPLYID is declared here for new databases; modifyDB4 adds the same column to older
        // TB_PAGE tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_PAGE
                + " (_id integer primary key autoincrement, " + "TYPE"
                + " int,"
                + "URL" + " nvarchar(256),"
                + "EXURL" + " nvarchar(256),"
                + "CATEGORYID" + " nvarchar(30)," // 模块ID
                + "NOTEID" + " int,"
                + "NOTEPAGELIST" + " nvarchar(200),"
                + "ISOWNERVIEW" + " BIT,"
                + "PAGEINDEX" + " int,"
                + "PAGECOUNT" + " int,"
                + "STEPINDEX" + " int,"
                + "REPLYID" + " int,"//回复ID
                + "SERVERPAGEINDEX" + " int," // 服务器页码
                + "SERVERPAGECOUNT" + " int" + ")");

        // CATEGORYID, NOTEID and CATEGORYNAME are already present here; modifyDB3 adds the same
        // three to older TB_HISTORY tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_HISTORY
                + " (_id integer primary key autoincrement, " + "TYPE"
                + " int,"
                + "TITLE" + " nvarchar(200), "
                + "URL" + " nvarchar(256),"
                + "USERID" + " int,"
                + "PAGEINDEX" + " int,"
                + "PAGECOUNT" + " int,"
                + "HISDATA" + " nvarchar(2000),"
                + "TIME_STAMP" + " int64,"
                + "CATEGORYID" + " nvarchar(30),"
                + "NOTEID" + " int,"
                + "CATEGORYNAME" + " nvarchar(50))");

        // EXTCOLUMN1 to EXTCOLUMN4 have no declared type, so SQLite gives them BLOB affinity and
        // stores values as given; on upgraded databases modifyDB5 adds them as nvarchar(50)
        // instead.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_MODULEHISTORY
                + " (_id integer primary key autoincrement, " + "CATEGORYID"
                + " nvarchar(10),"
                + "NAME" + " nvarchar(200), "
                + "CATEGORYDESC" + " nvarchar(200),"
                + "MICROBBSTYPE" + " int,"
                + "CHIEFNAME" + " nvarchar(50),"
                + "USERID" + " int,"
                + "VISITCOUNT" + " int,"
                + "TIME_STAMP" + " int64,"
                + "EXTCOLUMN1" + ","
                + "EXTCOLUMN2" + ","
                + "EXTCOLUMN3" + "," + "EXTCOLUMN4" + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_CONFIG
                + " (_id integer primary key autoincrement, " + "CONFIGNAME"
                + " nvarchar(500), "
                + "CONFIGVALUE" + " nvarchar(200))");
        // The CONFIGNAME index speeds lookup by name but does not make names unique, so duplicate
        // names can coexist.
        db.execSQL("CREATE INDEX IF NOT EXISTS IX_CONFIG on " + DATABASE_TABLE_CONFIG + "(" + "CONFIGNAME"
                + ")");
        // Creates the IM tables here as well; because createDB6 uses IF NOT EXISTS throughout, the
        // later call from onCreate changes nothing.
        createDB6(db);
    }


    /**
     * onUpgrade runs this only when deltaVersion is exactly 0; TB_USERINFO gets separate indexes
     * on USERID and USERNAME.
     */
    private void createDB2(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_USERINFO
                + " (_id integer primary key autoincrement, " + "USERID"
                + " int,"
                + "USERNAME" + " nvarchar(30), "
                + "FREETEXT" + " nvarchar(30),"
                + "VIP" + " bit,"
                + "VIP_DESCRIPTION" + " nvarchar(500), "
                + "SEX" + " nvarchar(10), "
                + "CITY" + " nvarchar(10), " // 地址所在的城市
                + "PROVINCE" + " nvarchar(10), "
                + "BIRTHDAY" + " nvarchar(20)," // 出生日期
                + "REGISTERDATE" + " nvarchar(20),"
                + "ABOUTME" + " nvarchar(120), "
                + "ADDRESS" + " nvarchar(20), "
                + "DESC" + " nvarchar(30), "
                + "POSTCOUNT" + " int," // 在社区上发的帖子
                + "TWEETCOUNT" + " int,"
                + "ATMECOUNT" + " int,"
                + "COMMENTCOUNT" + " int,"
                + "LIKECOUNT" + " int,"
                + "MARKCOUNT" + " int,"
                + "ARTICLECOUNT" + " int,"
                + "REPLYCOUNT"
                + " int, "
                + "FANSCOUNT" + " int,"
                + "FOLLOWCOUNT" + " int,"
                + "FRIENDCOUNT" + " int," + "TIME_STAMP" + " int64," + "RANK_LEVEL" + " int" + ")");

        db.execSQL("CREATE INDEX IF NOT EXISTS IX_USERINFO on " + DATABASE_TABLE_USERINFO + "(" + "USERID" + ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS IX_USERINFO_NAME on " + DATABASE_TABLE_USERINFO + "(" + "USERNAME" + ")");
    }

    /**
     * TB_DOWNLOAD is created with STOPFLAG already present, so when this runs in the same upgrade
     * as modifyDB4, that method's STOPFLAG ALTER throws and is caught.
     */
    private void createDB3(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_DOWNLOAD
                + " (_id integer primary key autoincrement, " + "TYPE"
                + " int,"
                + "URL" + " nvarchar(256),"
                + "CATEGORYID" + " nvarchar(30)," // 模块ID
                + "NOTEID" + " int,"
                + "TITLE" + " nvarchar(200),"
                + "WRITERID" + " nvarchar(200),"
                + "WRITER" + " nvarchar(200),"
                + "CATEGORYNAME" + " nvarchar(100)," // 模块名称
                + "PAGEINDEX" + " int," // 下载页码
                + "PAGECOUNT" + " int,"
                + "BOOKCHAPTERID" + " int,"


                + "DOWNLOADSTATE" + " int DEFAULT 0,"
                + "DOWNLOADFLAG" + " bit DEFAULT 0,"
                + "STOPFLAG" + " bit DEFAULT 0," // 终止下载标识

                + "FILEVERSION" + " int,"
                + "USERID" + " int DEFAULT 0,"
                + "FILE_INDEX" + " int,"
                + "SDOFFLINEID" + " int,"
                + "TIME_STAMP" + " int64)");
    }


    /**
     * TB_DRAFT is indexed on TIME_STAMP, so queries filtering or ordering drafts by time can use
     * the index.
     */
    private void createDB4(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_DRAFT
                + " (_id integer primary key autoincrement,"
                + "USERID" + " int,"
                + "TITLE" + " nvarchar(30), "
                + "CONTENT" + " nvarchar(30),"
                + "TYPE" + " int," // 草稿类型,区别是回复草稿还是发帖草稿
                + "TIME_STAMP" + " int64,"
                + "EXCOCLUM1" + " nvarchar(200),"
                + "EXCOCLUM2" + " nvarchar(200)" + ")");

        db.execSQL("CREATE INDEX IF NOT EXISTS IX_DRAFT on " + DATABASE_TABLE_DRAFT
                + "(" + "TIME_STAMP" + ")");
    }

    /**
     * Both IM tables already contain every column that modifyDB6, modifyDB9 and modifyDB10 add
     * later. After this runs, those ALTER statements throw duplicate-column errors that their
     * catch blocks print before carrying on.
     */
    private void createDB6(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_IMCONTACT
                + " (_id integer primary key autoincrement,"
                + "USERID" + " int, "// 当前登陆的USER
                + "OTHERUSERID" + " int," // 聊天对象的ID
                + "OTHERUSERNAME" + " nvarchar(200),"
                + "UNREADCOUNT" + " int,"
                + "TYPE" + " int," // 聊天对象是不是群
                + "MESSAGECOUNT" + " int,"
                + "CONTENT" + " nvarchar(200),"
                + "MESSAGEID" + " int,"
                + "MESSAGETYPE" + " int,"
                + "LASTMESSAGETIME" + " int64," // 最后一个消息的发送时间
                + "DURATION" + " int,"
                + "FILETYPE" + " int,"
                + "TIME_STAMP" + " int64,"
                + "EXTCOLUMN1" + " nvarchar(50),"
                + "EXTCOLUMN2" + " nvarchar(50),"
                + "EXTCOLUMN3" + " nvarchar(50),"
                + "EXTCOLUMN4" + " nvarchar(50)" + ")");

        db.execSQL("CREATE INDEX IF NOT EXISTS IX_IMCONTACT on " + DATABASE_TABLE_IMCONTACT + "(" + "USERID" + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_IMCONTACTMSG
                + " (_id integer primary key autoincrement,"
                + "USERID" + " int, "// 当前登陆的USER
                + "OTHERUSERID" + " int," // 聊天对象的ID
                + "OTHERUSERNAME" + " nvarchar(200),"
                + "SYSMESSAGEID" + " nvarchar(50),"
                + "ORIENTATION" + " int," // 消息方向
                + "TITLE" + " nvarchar(20),"
                + "CONTENT" + " nvarchar(50),"
                + "MEDIAFLAG" + " int,"
                + "PICTURES" + " nvarchar(50),"
                + "FILEID" + " nvarchar(50),"
                + "FILENAME" + " nvarchar(50),"
                + "FILEEXTNAME" + " nvarchar(50),"
                + "MESSAGECOUNT" + " int,"
                + "FILEPATH" + " nvarchar(50),"
                + "FILETYPE" + " int,"
                + "AUDIOPLAYED" + " bit," // 是否播放过
                + "DURATION" + " int,"
                + "MESSAGETYPE" + " int,"
                + "MESSAGETIME" + " int64,"
                + "READTIME" + " int64,"
                + "SENDSTATUS" + " int,"
                + "HTMLFLAG" + " bit,"
                + "PENDINGFLAG" + " bit DEFAULT 0,"
                + "TIME_STAMP" + " int64,"
                + "GIFTMONEY" + " nvarchar(50),"
                + "GIFTNUMBER" + " nvarchar(50),"
                + "GIFTUNIT" + " nvarchar(50)," // 送友币/鲜花
                + "GIFTNAME" + " nvarchar(50), " // 送友币/鲜花
                + "REDPACKET" + " nvarchar(8000), " // 红包信息
                + "TOUSERID" + " int, " // 红包接收者的ID
                + "TOUSERNAME" + " nvarchar(200), " // 红包接收者的名字
                + "FROMUSERID" + " int, " // 红包发送者的ID
                + "FROMUSERNAME" + " nvarchar(200), " // 红包发送者的名字
                + "EXTCOLUMN1" + " nvarchar(50),"
                + "EXTCOLUMN2" + " nvarchar(50),"
                + "EXTCOLUMN3" + " nvarchar(50),"
                + "EXTCOLUMN4" + " nvarchar(50)," + "GIFTTYPE" + " nvarchar(10)" + ")");
        // Messages are indexed by MESSAGETIME only, not by user, so time-range reads use the index
        // while per-user filters do not.
        db.execSQL("CREATE INDEX IF NOT EXISTS IX_IMCONTACTMSG on " + DATABASE_TABLE_IMCONTACTMSG
                + "(" + "MESSAGETIME" + ")");
    }

    /**
     * TB_USERACCOUNT already has DPASSWORD, so if this runs in an upgrade that also reaches
     * modifyDB7, that ALTER fails and its SQLException is caught.
     */
    private void createDB7(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_USERACCOUNT
                + " (_id integer primary key autoincrement, " + "USERNAME"
                + " nvarchar(200),"
                + "DPASSWORD" + " nvarchar(200),"
                + "USERID" + " nvarchar(200),"
                + "MOBILENUMBER" + " nvarchar(200),"
                + "DELETEFLAG" + " bit DEFAULT 0,"
                + "ORDERNO" + " int,"
                + "TIME_STAMP" + " int64,"
                + "EXTCOLUMN1" + " nvarchar(50),"
                + "EXTCOLUMN2" + " nvarchar(50),"
                + "EXTCOLUMN3" + " nvarchar(50)," + "EXTCOLUMN4" + " nvarchar(50)" + ")");
    }

    /**
     * The two traffic tables use literal names with no constant in this class; ALLUP, ALLDOWN,
     * UPSTREAM and DOWNSTREAM use int64, which gets INTEGER affinity.
     */
    private void createDB8(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " +  "TB_api_Traffic"
                + " (_id integer primary key autoincrement,"
                + "URL" + " nvarchar(50),"
                + "USAGECOUNT" + " int64,"
                + "ALLUP" + " int64,"
                + "ALLDOWN" + " int64)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " +  "TB_Traffic"
                + " (_id integer primary key autoincrement,"
                + "ACTIVITYUSETIME" + " int64,"
                + "ACTIVITY" + " nvarchar(50),"
                + "UPSTREAM" + " int64,"
                + "USAGECOUNT" + " int64,"
                + "DOWNSTREAM" + " int64)");
    }

    private void modifyDB3(SQLiteDatabase db) {
        // All three ALTERs share one try, so if the first fails (for example because CATEGORYID
        // already exists), the other two are skipped. Throwable is caught so the upgrade carries
        // on either way.
        try {
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_HISTORY + " ADD COLUMN " + "CATEGORYID"
                    + " nvarchar(30)");
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_HISTORY + " ADD COLUMN " + "NOTEID"
                    + " INT");
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_HISTORY + " ADD COLUMN " + "CATEGORYNAME"
                    + " nvarchar(50)");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 增加REPLYID字段，增加STOPFLAG用于终止下载
     */
    private void modifyDB4(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_PAGE + " ADD COLUMN " + "REPLYID"
                    + " int");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Kept in its own try because, after createDB3 has just made TB_DOWNLOAD with STOPFLAG,
        // this ALTER fails; separate blocks let REPLYID still be added to TB_PAGE, and the
        // reverse.
        try {
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_DOWNLOAD + " ADD COLUMN " + "STOPFLAG"
                    + " bit DEFAULT 0");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改历史列表的基本字段
     */

    private void modifyDB5(SQLiteDatabase db) {
        // Brings an older TB_MODULEHISTORY up to the columns createDB1 declares; as in modifyDB3,
        // one failing ALTER skips all the ones after it in this block.
        try {
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_MODULEHISTORY + " ADD COLUMN " + "CATEGORYDESC"
                    + " nvarchar(200)");
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_MODULEHISTORY + " ADD COLUMN " + "MICROBBSTYPE"
                    + " int");
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_MODULEHISTORY + " ADD COLUMN " + "CHIEFNAME"
                    + " nvarchar(50)");

            db.execSQL("ALTER TABLE " + DATABASE_TABLE_MODULEHISTORY + " ADD COLUMN " + "EXTCOLUMN1"
                    + " nvarchar(50)");
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_MODULEHISTORY + " ADD COLUMN " + "EXTCOLUMN2"
                    + " nvarchar(50)");
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_MODULEHISTORY + " ADD COLUMN " + "EXTCOLUMN3"
                    + " nvarchar(50)");
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_MODULEHISTORY + " ADD COLUMN " + "EXTCOLUMN4"
                    + " nvarchar(50)");
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void modifyDB6(SQLiteDatabase db) {
        // Adds the four gift columns to TB_IMCONTACTMSG; onUpgrade calls it only after the
        // createDB6 step, so the table exists.
        try {
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_IMCONTACTMSG + " ADD COLUMN " + "GIFTMONEY"
                    + " nvarchar(50)");
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_IMCONTACTMSG + " ADD COLUMN " + "GIFTNUMBER"
                    + " nvarchar(50)");
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_IMCONTACTMSG + " ADD COLUMN " + "GIFTUNIT"
                    + " nvarchar(50)");
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_IMCONTACTMSG + " ADD COLUMN " + "GIFTNAME"
                    + " nvarchar(50)");
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void modifyDB7(SQLiteDatabase db) {
        // Only called from the end of onUpgrade, outside the deltaVersion chain. It catches
        // SQLException rather than Throwable; a duplicate-column error is an SQLiteException,
        // which extends SQLException, so that case is still caught.
        try {
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_USERACCOUNT + " ADD COLUMN " + "DPASSWORD"
                    + " nvarchar(200)");
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    private void modifyDB9(SQLiteDatabase db) {
        // Adds the red-packet columns to TB_IMCONTACTMSG, with the same single-try behaviour as
        // modifyDB3.
        try {
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_IMCONTACTMSG + " ADD COLUMN " + "REDPACKET"
                    + " nvarchar(8000)");
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_IMCONTACTMSG + " ADD COLUMN " + "TOUSERID"
                    + " int");
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_IMCONTACTMSG + " ADD COLUMN " + "TOUSERNAME"
                    + " nvarchar(200)");
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_IMCONTACTMSG + " ADD COLUMN " + "FROMUSERID"
                    + " int");
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_IMCONTACTMSG + " ADD COLUMN " + "FROMUSERNAME"
                    + " nvarchar(200)");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * 增加GIFTTYPE字段
     */
    private void modifyDB10(SQLiteDatabase db) {
        // GIFTTYPE is the last column in createDB6's TB_IMCONTACTMSG definition, so after this the
        // two schemas match.
        try {
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_IMCONTACTMSG + " ADD COLUMN " + "GIFTTYPE"
                    + " nvarchar(10)");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 版本升级函数
     */
    public final void onUpgrade(SQLiteDatabase db, int oldVersion,
                                int newVersion) {
        // Measures the stored version against the subclass level, not against the base. With
        // version 5 (new version 15), a stored 14 gives 9, a stored 12 gives 7, and a stored 3
        // gives -2.
        int deltaVersion = oldVersion - version;
        // createDB2 runs only at 0, and modifyDB3 with createDB3 only at 0 or 1; any other value,
        // negative ones included, skips this part.
        if (deltaVersion == 0) {
            createDB2(db);
            modifyDB3(db);
            createDB3(db);
        } else if (deltaVersion == 1) {
            modifyDB3(db);
            createDB3(db);
        }

        // From here each block is an independent below-n test, so smaller deltas run more steps.
        // For example, deltaVersion 3 runs modifyDB5, createDB6, createDB7, modifyDB6, createDB8,
        // modifyDB9 and modifyDB10, in that order.
        if (deltaVersion < 3) {
            createDB4(db);
            modifyDB4(db);
        }

        if (deltaVersion < 4) {
            modifyDB5(db);
        }

        // Placed before modifyDB6, modifyDB9 and modifyDB10 so TB_IMCONTACTMSG exists before they
        // alter it.
        if (deltaVersion < 5) {
            createDB6(db);
        }

        if (deltaVersion < 6) {
            createDB7(db);
        }
        if (deltaVersion < 7) {
            modifyDB6(db);
        }
        if (deltaVersion < 8) {
            createDB8(db);
        }

        // SQLiteOpenHelper calls onUpgrade only when the stored version is below version + 10, so
        // deltaVersion is always under 10 here. This step is therefore skipped only at exactly 9,
        // a one-step upgrade such as 14 to 15 with version 5.
        if (deltaVersion < 9) {
            modifyDB9(db);
        }

        // For the same reason, this condition always holds, so modifyDB10 runs on every upgrade,
        // and once GIFTTYPE exists its ALTER throws and is caught.
        if (deltaVersion < 10) {
            modifyDB10(db);
        }
        // Removes the offset from the stored version: a stored 25 gives 15. onUpgradeDb then
        // receives 16, one above the old subclass version, and runs after every base step above.
        int dbVersion = oldVersion - 10;
        onUpgradeDb(db, dbVersion + 1);
        // Adds DPASSWORD only when the upgrade crosses from subclass level 17 to above it. A
        // stored 27 (17) moving to 28 (18) qualifies; a stored 28 does not. This runs after
        // onUpgradeDb.
        if (dbVersion <= 17 && newVersion - 10 > 17) {
            modifyDB7(db);
        }
    }

    /**
     * Empty by default. Its second argument is the old subclass version plus one, as computed in
     * onUpgrade, not the target version.
     */
    protected void onUpgradeDb(SQLiteDatabase db, int newVersion) {
    }
}
