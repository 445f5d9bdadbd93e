/*
 * Drives threads through the offline download path: a helper queues a thread in board free the way
 * the thread screen does, another finds and runs the offline download service that the offline
 * provider started, and a third polls the stored row until it leaves the ready or downloading
 * state. One test pauses a queued thread, resumes it from the list's button, and reads the stored
 * first page. Two tests write an offline database in the table layout of an older app version
 * before anything opens it, then check that a newly queued thread still shows in the list. One
 * test queues a thread id the server lacks and expects a failed row whose button offers a retry.
 */
package cn.ralvonex.light.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.DownloadBo;
import cn.ralvonex.bo.DownloadStateEnum;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.NoteContentList;
import cn.ralvonex.download.DownloadManager;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.ui.DownloadListActivity;
import cn.ralvonex.offline.OfflineDBManager;
import cn.ralvonex.offline.OfflineDataBaseHelper;
import cn.ralvonex.stub.server.StubServer;
import cn.ralvonex.util.EntityUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * J20: threads kept for offline reading (queued as the thread screen queues them) are fetched by the offline
 * download service and stored in the offline provider, where the app reads them offline; "my downloads"
 * lists them and starts a paused one again.
 */
public class OfflineDownloadTest extends AppTestBase {

    /** "大家平时怎么安排周末？" in board free: the first seeded thread, with three replies. */
    private static final int NOTE_ID = 4000001;

    /**
     * One server serves every test in the class, so each test's queued threads fetch from the same
     * data.
     */
    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /** Queues a thread of board free as ArticleDetailActivityHelper.addToDownload does. */
    private static DownloadBo queue(Application app, int noteId, String title) {
        // Writer and board name go with the record so the list rows have something to show.
        DownloadBo bo = new DownloadBo();
        bo.setType(0);
        bo.setUrl(EntityUtils.buildNoteUrl("free", noteId));
        bo.setTitle(title);
        bo.setWriter("alice");
        bo.setCategoryName("杂谈");
        // The record is added for user 0, the same user the lookups in this class use.
        int id = DownloadManager.add(app, bo, 0);
        assertTrue("queued: " + id, id > 0);
        // The stored id is copied back so later calls such as stop act on the row in the database,
        // not on a fresh record.
        bo.setId(id);
        return bo;
    }

    /**
     * Runs the download service as Android runs it once the offline provider, created with the process,
     * has started it (Robolectric creates the provider when it is first used).
     */
    private static void runService(Application app) throws Exception {
        Intent service = null;
        // Drains every service the application started and keeps the last one aimed at the offline
        // download service; any others are dropped.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (OfflineDownloadService.class.getName().equals(next.getComponent().getClassName())) {
                service = next;
            }
        }
        // Fails here if the provider never started the service, rather than running a service with
        // no intent.
        assertNotNull("OfflineDownloadService started", service);
        Robolectric.buildService(OfflineDownloadService.class, service).create().startCommand(0, 1);
        // A short settle lets the service start on whatever it found queued.
        Screens.settle(300);
    }

    /**
     * Polls up to 50 times every 200 ms, about ten seconds, and returns the last row read even if
     * it is still running, so the caller's state check reports where it stopped.
     */
    private static DownloadBo awaitEnd(Application app, DownloadBo bo) throws Exception {
        DownloadBo stored = null;
        for (int i = 0; i < 50; i++) {
            Screens.settle(200);
            // The row is looked up by type 0, the thread URL and user 0, which matches how the
            // queue helper stored it.
            stored = OfflineDBManager.getDownloadByTypeAndUrl(app, 0, bo.getUrl(), 0);
            DownloadStateEnum state = stored.getDownloadState();
            if (state != DownloadStateEnum.READY && state != DownloadStateEnum.DOWNLOADING) {
                break;
            }
        }
        return stored;
    }

    @Test
    public void aPausedThreadStartedFromMyDownloadsIsStoredForOfflineReading() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stopping right after queueing leaves the row paused before the service runs, so the
        // service has nothing to fetch until the list's button is pressed.
        DownloadManager.stop(app, queue(app, NOTE_ID, "大家平时怎么安排周末？"));
        runService(app);

        DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class,
                new Intent(app, DownloadListActivity.class)).setup().get();
        Screens.settle(500);
        ListView rows = list.findViewById(R.id.listview);
        System.out.println(Screens.describe(list));
        assertEquals(1, rows.getChildCount());
        TextView button = rows.getChildAt(0).findViewById(R.id.item_btn);
        // A paused row offers the continue label, and pressing it is what starts the fetch again.
        assertEquals(list.getString(R.string.download_continue), button.getText().toString());
        button.performClick();

        // The row is read back from the database by URL, so the wait starts from its current state
        // and not from the record held in memory.
        DownloadBo stored = awaitEnd(app, OfflineDBManager.getDownloadByTypeAndUrl(app, 0,
                EntityUtils.buildNoteUrl("free", NOTE_ID), 0));
        assertEquals(DownloadStateEnum.COMPLETED, stored.getDownloadState());
        // Asks for page 1 of the stored thread, which the app reads when offline.
        NoteContentList page = (NoteContentList) OfflineDBManager.getOfflineData(app, stored, 1);
        assertNotNull("page 1 stored offline", page);
        assertEquals("大家平时怎么安排周末？", page.getTitle());
        List<String> posts = new ArrayList<>();
        for (Object item : page.getList()) {
            posts.add(((NoteContent) item).getContent());
        }
        // Four posts are the opening post plus the thread's three replies.
        assertEquals(4, posts.size());
        // The second post is the first reply, and the whole list is printed if it does not match.
        assertTrue(posts.toString(), posts.get(1).contains("我一般上午去公园跑步"));
    }

    @Test
    public void myDownloadsKeptByAnOlderVersionTakeANewThreadAfterTheUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the offline database as version 13 of the app left it: the download table without the
        // columns that versions 14 and 15 add
        File file = app.getDatabasePath(OfflineDataBaseHelper.DB_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // This layout already has CATEGORYID, NOTEID, ATTACHDATA, STOPFLAG and LAST_UPDATETIME,
        // but none of the columns the newer versions add.
        old.execSQL("CREATE TABLE TB_DOWNLOAD (_id integer primary key autoincrement, TYPE int,"
                + "URL nvarchar(256),CATEGORYID nvarchar(30),NOTEID int,"
                + "TITLE nvarchar(200),WRITERID nvarchar(200),WRITER nvarchar(200),"
                + "CATEGORYNAME nvarchar(100),PAGEINDEX int,PAGECOUNT int,BOOKCHAPTERID int,"
                + "DOWNLOADSTATE int DEFAULT 0,DOWNLOADFLAG bit DEFAULT 0,ATTACHDATA blob,"
                + "FILEVERSION int,USERID int DEFAULT 0,STOPFLAG bit DEFAULT 0,"
                + "FILE_INDEX int,SDOFFLINEID int,LAST_UPDATETIME int64,TIME_STAMP int64)");
        old.execSQL("CREATE TABLE TB_DOWNLOADDATA (_id integer primary key autoincrement, "
                + "PARENTID int,CATEGORYID nvarchar(30),NOTEID int,PAGEINDEX int,NOTEDATA blob,TIME_STAMP int64)");
        old.execSQL("create index IX_DOWNLOADDATA on TB_DOWNLOADDATA(PARENTID)");
        // Version 13 is written into the file, so the app opens the tables in their version 13
        // layout.
        old.setVersion(13);
        old.close();

        // Queueing after the old file is in place means the insert goes through the app's upgrade
        // of these tables.
        queue(app, NOTE_ID, "大家平时怎么安排周末？");
        DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class,
                new Intent(app, DownloadListActivity.class)).setup().get();
        Screens.settle(500);
        ListView rows = list.findViewById(R.id.listview);
        System.out.println(Screens.describe(list));
        // One row shows that the upgraded table takes the new thread and the list reads it back.
        assertEquals(1, rows.getChildCount());
    }

    @Test
    public void aThreadTheServerNoLongerHasEndsAsFailedAndCanBeRetried() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class,
                new Intent(app, DownloadListActivity.class)).setup().get();
        // The list is open and the service already running before anything is queued.
        runService(app);
        // queued while the service runs: it starts by itself
        DownloadBo stored = awaitEnd(app, queue(app, 4999999, "已删除的帖子"));
        // Note 4999999 is not on the server, so the fetch ends as FAILED and not COMPLETED.
        assertEquals(DownloadStateEnum.FAILED, stored.getDownloadState());
        // Nothing is stored for a failed fetch, so page 1 reads back as null.
        assertEquals(null, OfflineDBManager.getOfflineData(app, stored, 1));

        Screens.settle(500);
        ListView rows = list.findViewById(R.id.listview);
        System.out.println(Screens.describe(list));
        View row = rows.getChildAt(0);
        // The failed row shows the failed status text, and its button changes to the update label
        // so the user can try again.
        assertEquals(list.getString(R.string.downloadstatus_failed),
                ((TextView) row.findViewById(R.id.status)).getText().toString());
        assertEquals(list.getString(R.string.downloadupdate),
                ((TextView) row.findViewById(R.id.item_btn)).getText().toString());
    }

    @Test
    public void myDownloadsKeptByAVersionBelow11TakeANewThreadAfterTheUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the offline database as version 10 of the app left it: both tables, without the
        // columns that versions 12 to 15 add
        File file = app.getDatabasePath(OfflineDataBaseHelper.DB_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Compared with the version 13 layout, this one lacks CATEGORYID, NOTEID, ATTACHDATA,
        // STOPFLAG and LAST_UPDATETIME here, and CATEGORYID and NOTEID in the data table.
        old.execSQL("CREATE TABLE TB_DOWNLOAD (_id integer primary key autoincrement, TYPE int,"
                + "URL nvarchar(256),TITLE nvarchar(200),WRITERID nvarchar(200),WRITER nvarchar(200),"
                + "CATEGORYNAME nvarchar(100),PAGEINDEX int,PAGECOUNT int,BOOKCHAPTERID int,"
                + "DOWNLOADSTATE int DEFAULT 0,DOWNLOADFLAG bit DEFAULT 0,"
                + "FILEVERSION int,USERID int DEFAULT 0,FILE_INDEX int,SDOFFLINEID int,TIME_STAMP int64)");
        old.execSQL("CREATE TABLE TB_DOWNLOADDATA (_id integer primary key autoincrement, "
                + "PARENTID int,PAGEINDEX int,NOTEDATA blob,TIME_STAMP int64)");
        old.execSQL("create index IX_DOWNLOADDATA on TB_DOWNLOADDATA(PARENTID)");
        old.setVersion(10);
        old.close();

        queue(app, NOTE_ID, "大家平时怎么安排周末？");
        DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class,
                new Intent(app, DownloadListActivity.class)).setup().get();
        ListView rows = list.findViewById(R.id.listview);
        // Waits up to 20000 ms until the list shows exactly one row, and does not sleep for a
        // fixed time.
        Screens.settleUntil(() -> rows.getChildCount() == 1, 20000);
        assertEquals(1, rows.getChildCount());
    }
}
