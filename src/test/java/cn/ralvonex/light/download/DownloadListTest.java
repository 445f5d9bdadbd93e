/*
 * Checks how "my downloads" lists thread downloads and how the general download manager writes and
 * installs files. A helper builds a download record for a board thread from its note id, so two
 * calls with one id give equal records. One test adds the same thread twice for one user and a
 * third thread for another user, then reads the titles from the list screen's cursor rows. A
 * second test queues two requests, sets up mounted storage with free space, runs the download
 * service and polls each row until both have finished with separate non-empty files. A third test
 * hands a package whose name holds a '#' to the installer and reads its name and size back through
 * the intent's content URI.
 */
package cn.ralvonex.light.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.widget.ListView;

import cn.ralvonex.bo.DownloadBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.download.DownloadManager;
import cn.ralvonex.download.UsuallyDownloadManager;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.TestLogin;
import cn.ralvonex.light.ui.DownloadListActivity;
import cn.ralvonex.stub.server.StubServer;
import cn.ralvonex.util.EntityUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** J20: a thread added to the downloads shows in "my downloads", once, and only for its user. */
public class DownloadListTest extends AppTestBase {

    /**
     * The server starts once for the whole class and stops after its last test, so every test here
     * sees the same server.
     */
    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /**
     * Type 0 and board "free" are fixed, and only the note id and title vary, so equal note ids
     * give equal URLs.
     */
    private static DownloadBo thread(int noteId, String title) {
        DownloadBo bo = new DownloadBo();
        bo.setType(0);
        bo.setUrl(EntityUtils.buildNoteUrl("free", noteId));
        bo.setTitle(title);
        bo.setCategoryName("free");
        return bo;
    }

    @Test
    public void aDownloadedThreadShowsInMyDownloadsOnceAndOnlyForItsUser() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        User alice = TestLogin.logIn(host, "alice", "alice123");
        // A successful add returns a positive id.
        assertTrue(DownloadManager.add(host, thread(1, "Weekend plans"), alice.getLoginId()) > 0);
        // The same note for the same user again is turned away with DOWNLOAD_ERROR_SAME, so the
        // list should hold the title once.
        assertEquals(DownloadManager.DOWNLOAD_ERROR_SAME, DownloadManager.add(host, thread(1, "Weekend plans"), alice.getLoginId()));
        // A login id offset by 1000 belongs to another user, so this row must not show in the
        // list.
        assertTrue(DownloadManager.add(host, thread(2, "Bob's own"), alice.getLoginId() + 1000) > 0);

        host.startActivity(new Intent(host, DownloadListActivity.class));
        // The list is built from the intent the app actually started, so it sees the same extras a
        // real start would pass.
        DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class,
                Screens.awaitStarted(DownloadListActivity.class, 2000)).setup().get();
        // Gives the list's background load time to fill the rows before they are read.
        Screens.settle(1500);
        System.out.println(Screens.describe(list));

        ListView view = list.findViewById(R.id.listview);
        List<String> titles = new ArrayList<>();
        // Only cursor rows carry a download, and the title is read from their TITLE column.
        for (int i = 0; i < view.getCount(); i++) {
            Object row = view.getItemAtPosition(i);
            if (row instanceof Cursor) {
                titles.add(((Cursor) row).getString(((Cursor) row).getColumnIndex("TITLE")));
            }
        }
        // Exactly one title proves both that the duplicate was refused and that the other user's
        // row stays hidden.
        assertEquals(List.of("Weekend plans"), titles);
    }
    @Test
    public void twoDownloadsWhoseAddressesEndAlikeKeepTheirOwnFiles() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // as the exit dialog queues the app it recommends (ApplicationUtils.insertDownloadManager)
        UsuallyDownloadManager manager = new UsuallyDownloadManager(host.getContentResolver(), host.getPackageName(),
                DownloadCenterActivity.class.getName());
        long[] ids = new long[2];
        for (int i = 0; i < 2; i++) {
            UsuallyDownloadManager.Request request = new UsuallyDownloadManager.Request(
                    Uri.parse("http://127.0.0.1:18080/webservice/app/cover?v=" + i));
            request.setAllowedNetworkTypes(3);
            request.setMimeType("application/vnd.android.package-archive");
            request.setTitle("Reader");
            ids[i] = manager.enqueue(request);
        }
        // a device with its storage mounted and free
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The stats give the files folder 100000 blocks, of which 50000 are free and 50000 are
        // available.
        ShadowStatFs.registerStats(host.getExternalFilesDir(null), 100000, 50000, 50000);
        // The service starts only after storage is mounted and sized, and it then picks up both
        // queued requests.
        Robolectric.buildService(UsuallyDownloadService.class).create().startCommand(0, 1);

        Set<String> files = new HashSet<>();
        // Polls up to 50 rounds of 200 ms, about ten seconds, and stops as soon as both rows
        // report a file.
        for (int wait = 0; wait < 50 && files.size() < 2; wait++) {
            Screens.settle(200);
            // The set is rebuilt each round, so it holds only rows that have finished by now.
            files.clear();
            for (long id : ids) {
                try (Cursor row = host.getContentResolver().query(manager.getDownloadUri(id), null, null, null, null)) {
                    row.moveToFirst();
                    // A row counts only once its status column reads 200.
                    if (row.getInt(row.getColumnIndex("status")) == 200) {
                        files.add(row.getString(row.getColumnIndex("filename")));
                    }
                }
            }
        }
        System.out.println(files);
        // As a set, two equal file names would shrink to one entry, so a size of two means each
        // download kept its own file.
        assertEquals(2, files.size());
        for (String file : files) {
            // The path is the failure message, and a zero length means the file was named but
            // nothing was written.
            assertTrue(file, new File(file).length() > 0);
        }
    }

    @Test
    public void aDownloadedPackageWhoseNameHasAHashOpensInTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A '#' in a URI starts the fragment, so this name catches any place where the path is
        // turned into a URI without escaping.
        File apk = new File(app.getExternalFilesDir(null), "Reader #2.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // Two bytes are written, which is the size the provider must report further down.
            out.write(new byte[]{'P', 'K'});
        }
        forgetFileProviderFolders();
        // as the download thread does once the package is in (UsuallyDownloadInfo.sendIntentIfRequested)
        assertTrue(UsuallyDownloadManager.install(app, apk.getPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        try (Cursor row = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            row.moveToFirst();
            // The display name must keep the '#' and everything after it, and the size must match
            // the two bytes written.
            assertEquals("Reader #2.apk", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(2, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
