/*
 * Builds and migrates the app's local SQLite schema. onCreate creates the tables in one pass from
 * the create methods, whose column lists are already at their newest layout. onUpgradeDb walks
 * numbered blocks in ascending order, each running when the stored version is below its threshold,
 * so a database several versions behind runs every later block in turn. Most later blocks add
 * columns with ALTER TABLE inside try/catch, because an earlier block may already have built the
 * table with those columns. Some steps drop and recreate tables, discarding their rows, and one
 * step clears cached forum tab data through the Context saved by the constructor.
 */
package cn.ralvonex.light.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.data.SQLiteDataBaseHelper;
import cn.ralvonex.twitter.data.TwitterSQLiteDataBaseHelper;
import cn.ralvonex.util.ForumModuleUtils;

import java.util.List;

public class RalvonexSQLiteDataBaseHelper extends SQLiteDataBaseHelper {

    /**
     * Supplies the avatar and relation-user creation steps that onCreate and onUpgradeDb call
     * alongside this class's own create methods.
     */
    private final TwitterSQLiteDataBaseHelper twitterDbHelper = new TwitterSQLiteDataBaseHelper();

    /**
     * Schema version handed to the superclass by the default constructor; the upgrade blocks
     * compare the stored oldVersion against their own thresholds, not against this value.
     */
    private static final int DB_VERSION = 23;
    /**
     * Read only by clearForumModuleCache, which needs a Context to delete cache entries; both
     * constructors assign it.
     */
    private Context mContext;

    /**
     * The create methods already include columns that onUpgradeDb adds by ALTER TABLE for older
     * databases, for example PAYNUM and VOTE in TB_DRAFT, so a fresh database needs none of those
     * steps.
     */
    @Override
    public void onCreate(final SQLiteDatabase database) {
        super.onCreate(database);
        createDB1(database);
        createDB3(database);
        twitterDbHelper.onCreateAvatar(database);
        twitterDbHelper.onCreateDBRelationUser(database);
        createDB4(database);
        createDB5(database);
        // createDraft drops TB_DRAFT before creating it; on a new database the drop finds nothing.
        createDraft(database);
        // Must run only once per database, because the CREATE TABLE in createBlogData has no IF
        // NOT EXISTS and fails if TB_FLOG_DATA already exists.
        createBlogData(database);
        createNewMicrobbs(database);
        createMarkupUpdatePrompt(database);
        createOrderBlogInfo(database);
        createBlogInfo(database);
        createUserActionForNote(database);
    }

    /**
     * Example: oldVersion 16 skips every block up to and including the one for 16, then runs the
     * blocks for 17, 18, 20, 21, 23 and 24. That adds the DELETE_TIME, LIVE_STATUS, video,
     * RANK_LEVEL, VOTE, article-type, LOACALIMAGEPATH and PAYNUM columns in that order and
     * rewrites TYPE 8 to 11.
     */
    @Override
    public void onUpgradeDb(final SQLiteDatabase database, final int oldVersion) {
        if (oldVersion < 2) {
            twitterDbHelper.onCreateAvatar(database);
        }

        if (oldVersion < 3) {
            createDB3(database);
        }

        if (oldVersion < 4) {
            twitterDbHelper.onCreateDBRelationUser(database);
            createDB4(database);
        }

        if (oldVersion < 5) {
            createDB5(database);
        }

        if (oldVersion < 7) {
            createDraft(database);
        }

        // Tables created here already carry json_str in TB_FLOG_DATA and LASTCONTENT in
        // TB_MARKUP_UPDATEPROMPT, so for a database that ran this block the matching ALTER TABLE
        // steps below hit existing columns and end in their catch blocks.
        if (oldVersion < 8) {
            createBlogData(database);
            createNewMicrobbs(database);
            createMarkupUpdatePrompt(database);
            createOrderBlogInfo(database);
            createBlogInfo(database);
        }

        if (oldVersion < 9) {
            modifyMarkupUpdatePromptDB(database);
            updateSystemMsgType(database);
            modifyDraftDB(database);
        }
        if (oldVersion < 10) {
            modifyBlogDB(database);
        }
        // Any version below 11 drops and recreates TB_NEWMICROBBS, TB_FLOG_DATA and TB_DRAFT at
        // their newest layouts and loses their rows. The column additions in later blocks then
        // find the columns already present and fall into their catch blocks.
        if (oldVersion < 11) {
            deleteBuluData(database);
        }
        if (oldVersion < 12) {
            createUserActionForNote(database);
        }

        if (oldVersion < 13) {
            modifyNewMicrobbs(database);
        }

        if (oldVersion < 14) {
            modifyNewTribe(database);
        }
        if (oldVersion < 15) {
            clearForumModuleCache();
        }
        // A database at version 15 clears the cache only here; one below 15 has already cleared it
        // in the previous block and clears it again.
        if (oldVersion < 16) {
            clearForumModuleCache();
            modifyDraft(database);
        }
        if (oldVersion < 17) {
            modifyNewMicrobbsAddDeleteTime(database);
            updateSystemMsgMarkType(database);
        }
        if (oldVersion < 18) {
            modifyNewMicrobbsAddLiveStatus(database);
        }
        if (oldVersion < 20) {
            modifyDBDraftAboutVideos(database);
        }
        if (oldVersion < 21) {
            addRankLevelToUserInfo(database);
        }
        // These are three separate methods with their own try blocks, so a duplicate VOTE column
        // does not stop the article-type and image-path additions.
        if (oldVersion < 23) {
            modifyDBDraftVote(database);
            modifyNewMicrobbsAddArticleType(database);
            modifyDBDraftLocalImagePath(database);
        }

        if (oldVersion < 24) {
            addDraftColumn(database);
        }

    }

    /**
     * SQLite rejects ADD COLUMN for a column that already exists, and the catch prints the error
     * and lets the upgrade continue. A table that gets PAYNUM here defaults it to 0, while
     * createDraft declares it with no default, so an insert that omits it stores NULL there.
     */
    private void addDraftColumn(SQLiteDatabase database) {
        try {
            database.execSQL("ALTER TABLE TB_DRAFT ADD COLUMN PAYNUM int default 0");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * If TB_USERINFO is missing or already has RANK_LEVEL, the error is printed and the upgrade
     * goes on.
     */
    private void addRankLevelToUserInfo(SQLiteDatabase database) {
        try {
            database.execSQL("ALTER TABLE TB_USERINFO ADD COLUMN RANK_LEVEL int");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes two cache entries per module tab through mContext; for example, module "news" gives
     * "ForumTabFragment_data_news" and "ForumTabFragment_news". It touches no table, and an empty
     * tab list deletes nothing.
     */
    private void clearForumModuleCache() {
        List<String> moduleList = ForumModuleUtils.getForumModuleTabs();
        for (String module : moduleList) {
            String dataCacheName = "ForumTabFragment_data_" + module;
            String cacheName = "ForumTabFragment_" + module;
            CacheDataManager.deleteCache(mContext, dataCacheName);
            CacheDataManager.deleteCache(mContext, cacheName);
        }
    }

    /**
     * IF NOT EXISTS leaves existing tables and rows as they are on a repeated call. SQLite assigns
     * affinity by type name: nvarchar(n) becomes TEXT with no length limit, and int64 becomes
     * INTEGER.
     */
    private void createDB1(final SQLiteDatabase database) {
        // reply logs.

        database.execSQL("CREATE TABLE IF NOT EXISTS TB_REPLYLOG (_id integer primary key autoincrement, "
                + "TITLE nvarchar(20), CONTENT nvarchar(1000),TIME_STAMP int64)");

        database.execSQL("CREATE TABLE IF NOT EXISTS TB_MESSAGE (_id integer primary key autoincrement, "
                + "TYPE int,URL nvarchar(256),WEBURL nvarchar(256),TITLE nvarchar(256),ORDERNO int,EXPIREDTIME nvarchar(30),TIMEOUT int,TIME_STAMP int64)");	
        
        database.execSQL("CREATE TABLE IF NOT EXISTS TB_MODULEMAIN (_id integer primary key autoincrement, "
                + "CATEGORYID nvarchar(50),NAME nvarchar(50),TYPE int,CONTENTLIMITLEN int,HISTORYTYPE int DEFAULT 0,USERID int DEFAULT 0," 
                + "MODULEGROUPID int, MODULEGROUPNAME nvarchar(50),MODULEFLAG nvarchar(50),ORDERNO int DEFAULT 0,LASTUPDATETIME int64,TIME_STAMP int64)");		
        
        database.execSQL("CREATE TABLE IF NOT EXISTS TB_MODULECOLLECT (_id integer primary key autoincrement, "
                + "CATEGORYID nvarchar(50),NAME nvarchar(50),TYPE int,CONTENTLIMITLEN int,USERID int DEFAULT 0,DELETED int DEFAULT 0,ORDERNO int DEFAULT 0,TIME_STAMP int64)");	

    }

    /**
     * Columns written without a type, such as REPLYCOUNT and the EXTCOLUMN slots, are accepted by
     * SQLite with BLOB affinity and store values as inserted.
     */
    private void createDB3(final SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS TB_MICROBBSMODULE (_id integer primary key autoincrement, "
                + "CATEGORYID nvarchar(50),NAME nvarchar(50),FIRSTMODERATORNAME NVARCHAR(50),"
                + "CATEGORYDESC NVARCHAR(50),SORTCODE NVARCHAR(50),SORTNAME NVARCHAR(50),PERMISSION int DEFAULT 0,MEMBERCOUNT int, ACTICLECOUNT int,"
                + "REPLYCOUNT,ICONIMAGEURL nvarchar(50),MAPPOSITION NVARCHAR(50),longitude NVARCHAR(50),latitude NVARCHAR(50),CREATETIME NVARCHAR(50),"
                + "ISMEMBER int DEFAULT 0,TIME_STAMP int64,EXTCOLUMN1,EXTCOLUMN2,EXTCOLUMN3,EXTCOLUMN4,EXTCOLUMN5,EXTCOLUMN6,EXTCOLUMN7,EXTCOLUMN8)");

        // Already includes UPDATECOUNTSWITCH, the column that modifyNewTribe adds for databases
        // built before it existed.
        database.execSQL("CREATE TABLE IF NOT EXISTS TB_MICROBBSOWNER (_id integer primary key autoincrement, "
                + "USERID int,CATEGORYID nvarchar(50),NAME nvarchar(50),FIRSTMODERATORNAME NVARCHAR(50),CATEGORYDESC NVARCHAR(50),"
                + "SORTCODE NVARCHAR(50),SORTNAME NVARCHAR(50),PERMISSION int DEFAULT 0,USERSTATE int DEFAULT 0,MEMBERCOUNT int, "
                + "ACTICLECOUNT int,REPLYCOUNT,ICONIMAGEURL nvarchar(50),MAPPOSITION NVARCHAR(50),longitude NVARCHAR(50),"
                + "latitude NVARCHAR(50),BLOCKSTATE int,CREATETIME NVARCHAR(50),TIME_STAMP int64,"
                + "EXTCOLUMN1,EXTCOLUMN2,EXTCOLUMN3,EXTCOLUMN4,EXTCOLUMN5,EXTCOLUMN6,EXTCOLUMN7,EXTCOLUMN8,UPDATECOUNTSWITCH int)");
        database.execSQL("CREATE TABLE IF NOT EXISTS TB_MICROBBSTAG (_id integer primary key autoincrement, "
                + "TAGID nvarchar(50),TAGNAME nvarchar(50),EXTCOLUMN1,EXTCOLUMN2,EXTCOLUMN3)");
    }

    /**
     * Called from onCreate and from the version-4 upgrade; IF NOT EXISTS keeps a second call from
     * touching existing rows.
     */
    private void createDB4(final SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS TB_SECRETMICROBBS (_id integer primary key autoincrement, "
                + "USERID int,CATEGORYID nvarchar(50),NAME nvarchar(50),"
                + "FIRSTMODERATORNAME NVARCHAR(50),FIRSTMODERATORID int,CATEGORYDESC NVARCHAR(50),ARTICLETITLE NVARCHAR(50),PERMISSION int DEFAULT 0, "
                + "USERSTATE int DEFAULT 0, ARTICLEID int,ARTICLETIMESTAMP nvarchar(30),MEMBERCOUNT int, UNREADCOUNT int,ACTICLECOUNT int,"
                + "REPLYCOUNT,ICONIMAGEURL nvarchar(50),MAPPOSITION NVARCHAR(50),longitude NVARCHAR(50),"
                + "latitude NVARCHAR(50),BLOCKSTATE int,CREATETIME NVARCHAR(50),TIME_STAMP int64,USERMEMBERS BLOB,"
                + "EXTCOLUMN1,EXTCOLUMN2,EXTCOLUMN3,EXTCOLUMN4,EXTCOLUMN5,EXTCOLUMN6,EXTCOLUMN7,EXTCOLUMN8,UPDATECOUNTSWITCH int)");

        database.execSQL("CREATE TABLE IF NOT EXISTS TB_SECRETMICROBBSMEMBER (_id integer primary key autoincrement, "
                + "USERID int,CATEGORYID nvarchar(50),MEMBERID int,MEMBERNAME nvarchar(50),"
                + "MEMBERNICKNAME NVARCHAR(50),EXTCOLUMN1,EXTCOLUMN2,EXTCOLUMN3,EXTCOLUMN4,EXTCOLUMN5,EXTCOLUMN6,"
                + "EXTCOLUMN7,EXTCOLUMN8)");
        database.execSQL("CREATE TABLE IF NOT EXISTS TB_MODULECHANNEL (_id integer primary key autoincrement, "
                + "CHANNELID nvarchar(50),NAME nvarchar(50),MODULEFLAG nvarchar(50),ORDERNO int DEFAULT 0,"
                + "EXTCOL1,EXTCOL2,EXTCOL3,EXTCOL4,EXTCOL5)");
    }

    private void createDB5(final SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS TB_PUSH (_id integer primary key autoincrement,"
                + " PUSHID nvarchar(50),PUSHTYPE int,USERID int,ISMESSAGETYPE BIT,TITLE nvarchar(50),CONTENT nvarchar(50),"
                + "PUSHTIME int64,PUSHDATA nvarchar(50),READTIME int64,EXTCOL1,EXTCOL2,EXTCOL3,EXTCOL4,EXTCOL5)");
    }

    /**
     * Drops TB_DRAFT first, so every call discards saved drafts and rebuilds the table with all
     * the columns the draft ALTER TABLE steps add. It is called from onCreate, the version-7
     * upgrade and deleteDraft.
     */
    private void createDraft(final SQLiteDatabase database) {
        database.execSQL("Drop table if exists TB_DRAFT");
        database.execSQL("CREATE TABLE IF NOT EXISTS TB_DRAFT (_id integer primary key autoincrement,"
                + "USERID int,TITLE TEXT,CONTENT TEXT,"
                + "CATEGORYID nvarchar(50),NAME nvarchar(50),CATEGORY nvarchar(30),TYPE int,"
                + "IMAGEPATH TEXT,VOICEPATH TEXT,VOICETIME int,TIME_STAMP int64,ISSECRETBULUO int default 0,"
                + "REPLYID int default 0,VIDEO_PATH nvarchar(200),VIDEO_SUMMARY nvarchar(1000),IS_UPLOAD int default 0,"
                + "VIDEO_IDS nvarchar(1000), VOTE NVARCHAR(4000), PAYNUM int," +
                "LOACALIMAGEPATH NVARCHAR(4000))");
    }

    private void createMarkupUpdatePrompt(final SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS TB_MARKUP_UPDATEPROMPT (_id integer primary key autoincrement,"
                + "MARKUPID nvarchar(256),USERID int,LOGINID int,NOTEID int,TITLE nvarchar(256),AUTHOR nvarchar(50),CATEGORYID nvarchar(256),"
                + "CATEGORYNAME nvarchar(256),"
                + "UPDATERESCOUNT int,UPDATERESID int,UPDATERESFLOORID int,MARKRESID int,MARKFLOORID int,UPDATETIME int64,LASTCONTENT nvarchar(256),"
                + "UPDATECOUNTSWITCH int)");
    }

    /**
     * Holds the newest TB_NEWMICROBBS layout, including ENTITYDATA, DELETE_TIME, LIVE_STATUS,
     * CREATE_USER_ID and the article-type columns, so a table built here sends those later ALTER
     * TABLE steps into their catch blocks.
     */
    private void createNewMicrobbs(final SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS TB_NEWMICROBBS (_id integer primary key autoincrement,"
                + "USERID int,UNREADED_NUMBER int default 1,UNREADED_FLAG int default 1,DELETE_FLAG int default 0,"
                + "NAME nvarchar(50),LATEST_CONTENT_TITLE nvarchar(256),ICON_RES_ID nvarchar(256),CATEGORYID nvarchar(256),"
                + "TYPE int,PERMISSION int,UNCLETYPE int,FAILDE_FLAG int,ENTITYDATA blob,DELETE_TIME int64,LIVE_STATUS int,"
                + "CREATE_USER_ID int,ARTICLETYPE int default -1,INDEXID nvarchar(256),BBSITEMID nvarchar(256),BBSARTICLEID nvarchar(256)," +
                "TIME_STAMP int64" + ")");
    }

    /**
     * The lower-case column names match UserActionForNoteColumnItems; SQLite compares column names
     * without regard to case.
     */
    private void createUserActionForNote(final SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS TB_NOTE_ACTION_DATA (_id integer primary key autoincrement,"
                + "userid int,noteid int,readmode int default 0,categoryid nvarchar(256)" + ")");
    }

    private void createOrderBlogInfo(final SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS TB_ORDERBLOGINFOS (_id integer primary key autoincrement,USERID int,"
                + "NAME nvarchar(50),DESCRIPTION nvarchar(256),ICON_RES_ID nvarchar(256),BLOGID nvarchar(256)" + ")");
    }

    private void createBlogInfo(final SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS TB_BLOGINFOS (_id integer primary key autoincrement,"
                + "NAME nvarchar(50),DESCRIPTION nvarchar(256),ICON_RES_ID nvarchar(256),CATEGORYID nvarchar(256),BLOGID nvarchar(256)" + ")");
    }

    private void modifyNewMicrobbs(final SQLiteDatabase database) {
        try {
            database.execSQL("ALTER TABLE TB_NEWMICROBBS ADD COLUMN ENTITYDATA blob");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void createBlogTrigger(final SQLiteDatabase database) {
        database.execSQL("create trigger blog_data_update_tb_newmicrobbs_on_insert AFTER INSERT ON TB_FLOG_DATA BEGIN  UPDATE TB_NEWMICROBBS "
                + "SET    TIME_STAMP = new.TIME_STAMP   WHERE TB_NEWMICROBBS.CATEGORYID = new.categoryid    AND TB_NEWMICROBBS.USERID = new.userid;"
                + "END;");
    }

    /**
     * contentid and categoryid are NOT NULL, so inserts without them fail. With no IF NOT EXISTS
     * this throws if the table exists, which is why deleteBuluData drops it first.
     */
    private void createBlogData(final SQLiteDatabase database) {

        database.execSQL("CREATE TABLE TB_FLOG_DATA(_id integer primary key autoincrement,"
                + "userid int,contentid nvarchar(64) NOT NULL,categoryid nvarchar(64) NOT NULL,title nvarchar(200),content nvarchar(256),"
                + "content_url nvarchar(256),has_media bit default 0,media_type int,media_url nvarchar(256),type int,allowed_to_share int,"
                + "content_type int,json_str nvarchar(1024),time_stamp INT64"
                + ")");
    }

    private void modifyDraftDB(SQLiteDatabase database) {
        try {
            database.execSQL("ALTER TABLE TB_DRAFT ADD COLUMN ISSECRETBULUO int default 0");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Recreating the draft table empties it, since createDraft drops TB_DRAFT first.
     */
    private void deleteDraft(final SQLiteDatabase database) {
        createDraft(database);
    }

    private void modifyMarkupUpdatePromptDB(SQLiteDatabase database) {
        try {
            database.execSQL("ALTER TABLE TB_MARKUP_UPDATEPROMPT ADD COLUMN LASTCONTENT nvarchar(256)");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void modifyDraft(SQLiteDatabase database) {
        try {
            database.execSQL("ALTER TABLE TB_DRAFT ADD COLUMN REPLYID int default 0");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void modifyBlogDB(SQLiteDatabase database) {
        try {
            database.execSQL("ALTER TABLE TB_FLOG_DATA ADD COLUMN json_str nvarchar(1024)");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * All three statements share one try, so an error from the first, such as a duplicate column
     * in a TB_MICROBBSOWNER built by createDB3, skips the other two.
     */
    private void modifyNewTribe(SQLiteDatabase database) {
        try {
            database.execSQL("ALTER TABLE TB_MICROBBSOWNER  ADD COLUMN UPDATECOUNTSWITCH int");
            database.execSQL("ALTER TABLE TB_SECRETMICROBBS  ADD COLUMN UPDATECOUNTSWITCH int");
            database.execSQL("ALTER TABLE TB_MARKUP_UPDATEPROMPT ADD COLUMN UPDATECOUNTSWITCH int");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites stored values in place: every TB_NEWMICROBBS row with TYPE 4 becomes 1001, and rows
     * with other types are untouched.
     */
    private void updateSystemMsgType(SQLiteDatabase database) {
        try {
            database.execSQL("UPDATE TB_NEWMICROBBS set TYPE=1001 where TYPE=4");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern: every row with TYPE 8 becomes TYPE 11.
     */
    private void updateSystemMsgMarkType(SQLiteDatabase database) {
        try {
            database.execSQL("UPDATE TB_NEWMICROBBS set TYPE=11 where TYPE=8");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Each table is dropped before its create method runs, because createBlogData would fail on an
     * existing TB_FLOG_DATA; the draft table is dropped inside createDraft.
     */
    private void deleteBuluData(SQLiteDatabase database) {
        database.execSQL("Drop table if exists TB_NEWMICROBBS");
        createNewMicrobbs(database);
        database.execSQL("Drop table if exists TB_FLOG_DATA");
        createBlogData(database);
        deleteDraft(database);
    }

    private void modifyNewMicrobbsAddDeleteTime(final SQLiteDatabase database) {
        try {
            database.execSQL("ALTER TABLE TB_NEWMICROBBS ADD COLUMN DELETE_TIME int64");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Both columns share one try, so if LIVE_STATUS already exists, CREATE_USER_ID is not
     * attempted.
     */
    private void modifyNewMicrobbsAddLiveStatus(final SQLiteDatabase database) {
        try {
            database.execSQL("ALTER TABLE TB_NEWMICROBBS ADD COLUMN LIVE_STATUS int");
            database.execSQL("ALTER TABLE TB_NEWMICROBBS ADD COLUMN CREATE_USER_ID int");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The four additions share one try; an error on ARTICLETYPE skips INDEXID, BBSITEMID and
     * BBSARTICLEID.
     */
    private void modifyNewMicrobbsAddArticleType(SQLiteDatabase database) {
        try {
            database.execSQL("ALTER TABLE TB_NEWMICROBBS ADD COLUMN ARTICLETYPE int default -1");
            database.execSQL("ALTER TABLE TB_NEWMICROBBS ADD COLUMN INDEXID nvarchar(256)");
            database.execSQL("ALTER TABLE TB_NEWMICROBBS ADD COLUMN BBSITEMID nvarchar(256)");
            database.execSQL("ALTER TABLE TB_NEWMICROBBS ADD COLUMN BBSARTICLEID nvarchar(256)");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * The four video columns share one try, so a failure on VIDEO_PATH leaves the other three
     * unadded.
     */
    protected void modifyDBDraftAboutVideos(SQLiteDatabase database) {
        try {
            database.execSQL("ALTER TABLE TB_DRAFT ADD COLUMN VIDEO_PATH NVARCHAR(200)");
            database.execSQL("ALTER TABLE TB_DRAFT ADD COLUMN VIDEO_SUMMARY NVARCHAR(1000)");
            database.execSQL("ALTER TABLE TB_DRAFT ADD COLUMN IS_UPLOAD int DEFAULT 0");
            database.execSQL("ALTER TABLE TB_DRAFT ADD COLUMN VIDEO_IDS NVARCHAR(1000)");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    protected void modifyDBDraftVote(SQLiteDatabase database) {
        try {
            database.execSQL("ALTER TABLE TB_DRAFT ADD COLUMN VOTE NVARCHAR(4000)");
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    protected void modifyDBDraftLocalImagePath(SQLiteDatabase database) {
        try {
            database.execSQL("ALTER TABLE TB_DRAFT ADD COLUMN LOACALIMAGEPATH NVARCHAR(4000)");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens "data.db" at DB_VERSION with a null cursor factory by delegating to the four-argument
     * constructor, which already stores the context.
     */
    protected RalvonexSQLiteDataBaseHelper(final Context context) {
        this(context, "data.db", null, DB_VERSION);
        this.mContext = context;
    }

    /**
     * Lets callers pick the file name, factory and version; mContext is set here so
     * clearForumModuleCache has a Context during an upgrade.
     */
    protected RalvonexSQLiteDataBaseHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
        super(context, name, factory, version);
        mContext = context;
    }
}
