/*
 * Posts a picture and articles through the compose screens, against a stub server started before
 * and stopped after every test. The image test goes from MainActivity's publish menu through a
 * faked GalleryExActivity result into IssueImageActivity, picks the picture section in
 * SectionSelectActivity, posts, and finds the thread in board photo. The article tests feed the
 * editor's callback URL as the body, pick a cover, wait for its upload, choose board photo through
 * a faked ForumSelectorActivity result, and post. asked() pulls the request for a given screen out
 * of the queue of activities started for a result.
 */
package cn.ralvonex.light.forum.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.data.ImageItem;
import cn.ralvonex.light.module.IssueArticleModule;
import cn.ralvonex.light.profile.SectionSelectActivity;
import cn.ralvonex.light.ui.ForumSelectorActivity;
import cn.ralvonex.light.ui.GalleryExActivity;
import cn.ralvonex.light.ui.IssueArticleActivity;
import cn.ralvonex.light.ui.IssueImageActivity;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.option.DrawableOption;
import cn.ralvonex.stub.server.StubServer;

import com.tencent.mmkv.MMKV;

import ralvonex.richtextlib.view.RichEditor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * J05 (image post): a picture picked in the gallery from the main screen's publish menu (the result
 * GalleryExActivity returns, which MainActivity hands on to IssueImageActivity) is uploaded with the post, and the
 * thread shows it; an article (IssueArticleActivity) with a cover, sent to the chosen board, is in that board's list.
 */
public class ImagePostTest extends AppTestBase {

    /** A 1x1 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    @Before
    public void up() throws Exception {
        // Started per test rather than per class, so each test meets a newly started server.
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void down() {
        StubServer.stop();
    }

    @Test(timeout = 150000)
    public void aPicturePostedIsUploadedAndShownInTheThread() throws Exception {
        // as SplashActivity does before the main screen
        MMKV.initialize(RuntimeEnvironment.getApplication());
        UserConfigurationUtils.loadUserConfig(RuntimeEnvironment.getApplication(), RalvonexUserConfigurationImpl.class);
        SignedIn.as("alice", "alice123");
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_0001.png");
        // The decoded image is written to the cache directory, so the faked gallery result can
        // point at a real file.
        Files.write(picture.toPath(), Base64.getDecoder().decode(PNG));

        // the My tab's publish menu: 图片 opens the gallery
        host.findViewById(R.id.tab_my).performClick();
        Screens.settle(500);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.findViewById(R.id.main_top_menu_item).performClick();
        // The publish menu is a popup window; its image entry is found in the latest popup's
        // content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.textview_image).performClick();
        // what GalleryExActivity returns for one picked picture
        ImageItem item = new ImageItem();
        item.imagePath = picture.getAbsolutePath();
        // A gallery result maps each picture path to its ImageItem under "constant_data"; here
        // there is a single entry.
        LinkedHashMap<String, ImageItem> picked = new LinkedHashMap<>();
        picked.put(item.imagePath, item);
        Intent gallery = new Intent();
        gallery.putExtra("constant_data", picked);
        // Answers the request MainActivity made for GalleryExActivity; MainActivity then starts
        // IssueImageActivity, which is read from the started-activity queue.
        shadowOf(host).receiveResult(asked(host, GalleryExActivity.class).intent, Activity.RESULT_OK, gallery);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(IssueImageActivity.class.getName(), open.getComponent().getClassName());
        IssueImageActivity compose = Robolectric.buildActivity(IssueImageActivity.class, open).setup().get();
        Screens.settle(1000);

        // the board picked in SectionSelectActivity, opened from "publish to section"
        compose.findViewById(R.id.publish_to_section).performClick();
        ShadowActivity.IntentForResult asked;
        // The same skipping as asked(), applied to the compose screen's requests.
        do {
            asked = shadowOf(compose).getNextStartedActivityForResult();
        } while (!SectionSelectActivity.class.getName().equals(asked.intent.getComponent().getClassName()));
        SectionSelectActivity picker = Robolectric.buildActivity(SectionSelectActivity.class, asked.intent).setup().get();
        GridView sections = picker.findViewById(R.id.recommand_section_gv);
        String pictures = picker.getString(R.string.recommand_section_item_picture);
        // Clicks the grid item whose title equals the picture-section string, passing i as both
        // position and id. The post is then looked for in board photo.
        for (int i = 0; i < sections.getAdapter().getCount(); i++) {
            if (pictures.equals(((DrawableOption) sections.getAdapter().getItem(i)).getTitle())) {
                sections.performItemClick(null, i, i);
            }
        }
        // The section picker's own result code and intent are handed back to the compose screen.
        shadowOf(compose).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ((EditText) compose.findViewById(R.id.notetitle)).setText("楼下的晚霞");
        ((EditText) compose.findViewById(R.id.content)).setText("随手拍的。");
        compose.findViewById(R.id.righttextbutton).performClick();
        // Runs the posting service so the post reaches the server before the board is queried.
        ThreadReadReplyTest.runPostingService();
        Screens.settle(500);

        ClientRecvObject list = ForumConnector.getModuleNote(host, "photo", 20, 0, null, null, null, false,
                Global.UserInfo.CurrentUser);
        // The first entry of board photo is taken as the post just sent.
        ForumNote posted = (ForumNote) ((List<?>) list.getClientData()).get(0);
        assertEquals("楼下的晚霞", posted.getTitle());
        ArticleDetailActivity thread = ThreadReadReplyTest.openThread("photo", posted.getNoteId());
        String shown = ThreadReadReplyTest.rows(thread);
        System.out.println(shown);
        assertTrue(shown, shown.contains("随手拍的。"));
        // the picture the server stored for the upload is in the post
        assertTrue(shown, shown.contains("/upload/pic?n=1"));
    }

    /** The compose screen's request for a result that opens the given screen. */
    private static ShadowActivity.IntentForResult asked(Activity screen, Class<?> opened) {
        // Discards queued requests for other screens until one targets opened. The queue is
        // consumed, so a request skipped here is gone for later calls; an empty queue ends in an
        // exception.
        ShadowActivity.IntentForResult asked;
        do {
            asked = shadowOf(screen).getNextStartedActivityForResult();
        } while (!opened.getName().equals(asked.intent.getComponent().getClassName()));
        return asked;
    }

    @Test(timeout = 150000)
    public void anArticleWithACoverIsPostedToTheChosenBoard() throws Exception {
        SignedIn.as("alice", "alice123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_0002.png");
        Files.write(picture.toPath(), Base64.getDecoder().decode(PNG));
        // as the home screen's publish menu opens it
        IssueArticleActivity compose = Robolectric.buildActivity(IssueArticleActivity.class,
                new Intent(host, IssueArticleActivity.class)).setup().get();
        Screens.settle(500);

        ((EditText) compose.findViewById(R.id.notetitle)).setText("一篇长文");
        // what the editor's page reports as the user types the body
        RichEditor editor = compose.findViewById(R.id.editor);
        // No page is loaded; this single callback is the whole body the compose screen receives.
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + "写给论坛的第一篇长文。");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The cover button asks GalleryExActivity for a picture, which the faked result below
        // answers.
        compose.findViewById(R.id.add_cover_iv).performClick();
        ImageItem item = new ImageItem();
        item.imagePath = picture.getAbsolutePath();
        HashMap<String, ImageItem> picked = new HashMap<>();
        picked.put(item.imagePath, item);
        Intent gallery = new Intent();
        gallery.putExtra("constant_data", picked);
        shadowOf(compose).receiveResult(asked(compose, GalleryExActivity.class).intent, Activity.RESULT_OK, gallery);
        // the cover uploads on a thread of its own once picked; the user publishes when it is up
        IssueArticleModule module = ReflectionHelpers.getField(compose, "mModule");
        // Waits up to 100 times 100 ms for the upload list to empty. After that the loop gives up
        // and the test carries on.
        for (int wait = 0; !module.getUnuploadImgList().isEmpty() && wait < 100; wait++) {
            Screens.settle(100);
        }
        compose.findViewById(R.id.publish_to_section).performClick();
        // The result ForumSelectorActivity would return: the board name 摄影 and the board id photo.
        Intent section = new Intent();
        section.putExtra("constant_forumname", "摄影");
        section.putExtra("constant_forumid", "photo");
        shadowOf(compose).receiveResult(asked(compose, ForumSelectorActivity.class).intent, Activity.RESULT_OK, section);
        View publish = compose.findViewById(R.id.upbar).findViewById(R.id.righttextbutton);
        // The publish button in the upbar must be visible once the title, body, cover and board
        // are set.
        assertTrue(publish.isShown());
        publish.performClick();
        ThreadReadReplyTest.runPostingService();
        Screens.settle(500);

        ClientRecvObject list = ForumConnector.getModuleNote(host, "photo", 20, 0, null, null, null, false,
                Global.UserInfo.CurrentUser);
        ForumNote posted = (ForumNote) ((List<?>) list.getClientData()).get(0);
        assertEquals("一篇长文", posted.getTitle());
        String shown = ThreadReadReplyTest.rows(ThreadReadReplyTest.openThread("photo", posted.getNoteId()));
        System.out.println(shown);
        assertTrue(shown, shown.contains("写给论坛的第一篇长文。"));
    }

    @Test(timeout = 150000)
    public void anArticleBodyWithAPlusSignIsPostedAsTyped() throws Exception {
        SignedIn.as("alice", "alice123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_0003.png");
        Files.write(picture.toPath(), Base64.getDecoder().decode(PNG));
        IssueArticleActivity compose = Robolectric.buildActivity(IssueArticleActivity.class,
                new Intent(host, IssueArticleActivity.class)).setup().get();
        Screens.settle(500);

        ((EditText) compose.findViewById(R.id.notetitle)).setText("算术");
        // the editor's page reports the body URL-encoded: "1+1=2" as typed
        RichEditor editor = compose.findViewById(R.id.editor);
        // %2B and %3D are the URL escapes of + and =, so a single decoding gives 1+1=2. Decoding
        // that result a second time in form style would turn the + into a space, which the
        // assertion at the end catches.
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + "1%2B1%3D2");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        compose.findViewById(R.id.add_cover_iv).performClick();
        ImageItem item = new ImageItem();
        item.imagePath = picture.getAbsolutePath();
        HashMap<String, ImageItem> picked = new HashMap<>();
        picked.put(item.imagePath, item);
        Intent gallery = new Intent();
        gallery.putExtra("constant_data", picked);
        shadowOf(compose).receiveResult(asked(compose, GalleryExActivity.class).intent, Activity.RESULT_OK, gallery);
        IssueArticleModule module = ReflectionHelpers.getField(compose, "mModule");
        for (int wait = 0; !module.getUnuploadImgList().isEmpty() && wait < 100; wait++) {
            Screens.settle(100);
        }
        compose.findViewById(R.id.publish_to_section).performClick();
        Intent section = new Intent();
        section.putExtra("constant_forumname", "摄影");
        section.putExtra("constant_forumid", "photo");
        shadowOf(compose).receiveResult(asked(compose, ForumSelectorActivity.class).intent, Activity.RESULT_OK, section);
        compose.findViewById(R.id.upbar).findViewById(R.id.righttextbutton).performClick();
        ThreadReadReplyTest.runPostingService();
        Screens.settle(500);

        ClientRecvObject list = ForumConnector.getModuleNote(host, "photo", 20, 0, null, null, null, false,
                Global.UserInfo.CurrentUser);
        ForumNote posted = (ForumNote) ((List<?>) list.getClientData()).get(0);
        assertEquals("算术", posted.getTitle());
        String shown = ThreadReadReplyTest.rows(ThreadReadReplyTest.openThread("photo", posted.getNoteId()));
        assertTrue(shown, shown.contains("1+1=2"));
    }
}
