package cn.ralvonex.light.forum.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.ui.NewPhotosViewActivity;
import cn.ralvonex.light.ui.PhotosViewActivity;
import cn.ralvonex.light.video.play.VideoPlayActiviy;
import cn.ralvonex.network.QingConnecor;
import cn.ralvonex.light.widget.StickyNavLayout;
import cn.ralvonex.stub.server.ForumStore;
import cn.ralvonex.stub.server.StubServer;
import cn.ralvonex.stub.server.UserStore;

import com.tencent.mmkv.MMKV;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import uk.co.senab.photoview.PhotoView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/** J04: the pictures of a thread open in the picture viewer, on the picture tapped; a video post shows its video. */
public class ThreadMediaTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    private static String picture(int id) {
        return "http://127.0.0.1:" + StubServer.port() + "/proxy/qing/pic/" + id + ".png";
    }

    /** The picture spans of a row's text, in the order they stand. */
    private static List<DynamicDrawableSpan> pictures(TextView content) {
        Spanned text = (Spanned) content.getText();
        List<DynamicDrawableSpan> spans = new ArrayList<>(Arrays.asList(text.getSpans(0, text.length(), DynamicDrawableSpan.class)));
        spans.sort((a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        return spans;
    }

    /** A finger's tap on a picture of a row's text, laid out on the screen's width. */
    private static void tap(View row, TextView content, DynamicDrawableSpan picture) {
        int width = row.getResources().getDisplayMetrics().widthPixels;
        row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        Layout layout = content.getLayout();
        int line = layout.getLineForOffset(((Spanned) content.getText()).getSpanStart(picture));
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + content.getTotalPaddingTop();
        float x = width / 2;
        long now = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aTappedPictureOpensTheViewerOnIt() throws Exception {
        ForumStore forum = StubServer.state().forum();
        UserStore.User carol = StubServer.state().users().byName("carol");
        UserStore.User dave = StubServer.state().users().byName("dave");
        // the server holds a thread with three pictures in the post and one in a reply
        ForumStore.Note note = forum.addNote("photo", carol, "江边夜景三张",
                "昨晚在江边拍的：\n[imgstart]" + picture(7001) + "[imgend]\n[imgstart]" + picture(7002)
                        + "[imgend]\n最后一张是桥：[imgstart]" + picture(7003) + "[imgend]", "", System.currentTimeMillis());
        forum.addReply(note, dave, "我也拍了一张[imgstart]" + picture(7004) + "[imgend]", null, 0, System.currentTimeMillis());
        ThreadReadReplyTest.logIn("bob", "bob123");
        ArticleDetailActivity thread = ThreadReadReplyTest.openThread(note.boardId, note.id);
        ListView list = thread.findViewById(R.id.list);
        // the post shows its three pictures; a tap on the second opens the viewer
        View post = null;
        for (int i = 0; i < list.getAdapter().getCount() && post == null; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Screens.describe(row).contains("昨晚在江边拍的")) {
                post = row;
            }
        }
        TextView content = post.findViewById(R.id.noteitem_content);
        List<DynamicDrawableSpan> shown = pictures(content);
        assertEquals(3, shown.size());
        tap(post, content, shown.get(1));
        Intent intent = Screens.awaitStarted(NewPhotosViewActivity.class, 3000);
        assertEquals(picture(7002), intent.getStringExtra("pictureview_data"));
        NewPhotosViewActivity viewer = Robolectric.buildActivity(NewPhotosViewActivity.class, intent).setup().get();
        Screens.settle(3000);
        // the viewer pages through the thread's four pictures, standing on the second
        PullToRefreshViewPager paged = viewer.findViewById(R.id.pull_refresh_viewpager);
        ViewPager pager = paged.getRefreshableView();
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/4", ((TextView) viewer.findViewById(R.id.imageIndex)).getText().toString());
    }

    @Test
    public void aVideoPostShowsItsVideo() throws Exception {
        ForumStore forum = StubServer.state().forum();
        UserStore.User carol = StubServer.state().users().byName("carol");
        // the server holds carol's short video "海边的日出" (sv1001) and the thread she posted it with
        if (forum.board("665") == null) {
            forum.addBoard("665", "短视频", "视频", "", "短视频。");
        }
        MMKV.initialize(RuntimeEnvironment.getApplication()); // as SplashActivity does
        ForumStore.Note posted = forum.addNote("665", carol, "海边的日出", "早起看到的。", "", System.currentTimeMillis());
        ThreadReadReplyTest.logIn("bob", "bob123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // a short-video thread, as a list item marks it (extend.sVideoType "vision")
        ForumNote note = new ForumNote();
        note.setCategoryId(posted.boardId);
        note.setNoteId(posted.id);
        note.setTitle(posted.title);
        note.setVideoType("vision");
        ActivityBuilder.openNormalNoteActivity(host, ApplicationController.getConfiguration(host), note, false, false, false);
        Intent intent = Screens.awaitStarted(VideoPlayActiviy.class, 3000);
        VideoPlayActiviy player = Robolectric.buildActivity(VideoPlayActiviy.class, intent).setup().get();
        Screens.settle(3000);
        // the player plays the video the server holds for the thread
        StickyNavLayout video = player.findViewById(R.id.id_stickyNavLayout);
        assertTrue(String.valueOf(video.getVideoUrl()), video.getVideoUrl() != null && video.getVideoUrl().contains("sv1001"));
    }

    @Test
    public void aReplysJpgPictureIsNoLink() throws Exception {
        ForumStore forum = StubServer.state().forum();
        UserStore.User carol = StubServer.state().users().byName("carol");
        UserStore.User dave = StubServer.state().users().byName("dave");
        // a reply holds a picture whose address ends in .jpg
        ForumStore.Note note = forum.addNote("photo", carol, "江边的桥", "桥在这里。", "", System.currentTimeMillis());
        String jpg = "http://127.0.0.1:" + StubServer.port() + "/proxy/qing/pic/7005.jpg";
        forum.addReply(note, dave, "我也拍了一张[imgstart]" + jpg + "[imgend]", null, 0, System.currentTimeMillis());
        ThreadReadReplyTest.logIn("bob", "bob123");
        ArticleDetailActivity thread = ThreadReadReplyTest.openThread(note.boardId, note.id);
        ListView list = thread.findViewById(R.id.list);
        Spanned reply = null;
        for (int i = 0; i < list.getAdapter().getCount() && reply == null; i++) {
            ArrayList<View> texts = new ArrayList<>();
            list.getAdapter().getView(i, null, list).findViewsWithText(texts, "我也拍了一张", View.FIND_VIEWS_WITH_TEXT);
            for (View text : texts) {
                if (text instanceof TextView && ((TextView) text).getText() instanceof Spanned) {
                    reply = (Spanned) ((TextView) text).getText();
                }
            }
        }
        // the reply shows the picture, and its address is no link laid over it
        assertEquals(1, reply.getSpans(0, reply.length(), DynamicDrawableSpan.class).length);
        assertEquals(0, reply.getSpans(0, reply.length(), URLSpan.class).length);
    }

    @Test
    public void aGifInTheViewerStopsPlayingOnceTheViewerCloses() throws Exception {
        String gif = "http://127.0.0.1:" + StubServer.port() + "/proxy/qing/pic/7101.gif";
        // a two-frame GIF that an earlier view left in the picture cache
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int rgb : new int[]{0xff0000, 0x0000ff}) {
                BufferedImage frame = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 40; x++) {
                    for (int y = 0; y < 30; y++) {
                        frame.setRGB(x, y, rgb);
                    }
                }
                // each frame stands 100 ms
                IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(frame), null);
                String format = meta.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                ((IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0)).setAttribute("delayTime", "10");
                meta.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(frame, null, meta), null);
            }
            writer.endWriteSequence();
        }
        ImageLoaderUtils.createImageLoader(RuntimeEnvironment.getApplication()).getDiskCache()
                .save(gif, new ByteArrayInputStream(bytes.toByteArray()), null);
        ActivityController<PhotosViewActivity> viewer = Robolectric.buildActivity(PhotosViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotosViewActivity.class).putExtra("pictureview_data", gif)).setup();
        // playing: the frame shown changes
        Drawable[] seen = {null, null};
        Screens.settleUntil(() -> {
            PhotoView shown = viewer.get().findViewById(R.id.image);
            Drawable now = shown == null ? null : shown.getDrawable();
            if (now != seen[0] && seen[0] instanceof BitmapDrawable) {
                seen[1] = now;
            }
            seen[0] = now;
            return seen[1] != null;
        }, 20000);
        assertTrue(seen[1] instanceof BitmapDrawable);
        PhotoView photo = viewer.get().findViewById(R.id.image);
        viewer.pause().stop().destroy();
        Drawable shown = photo.getDrawable();
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            assertSame(shown, photo.getDrawable());
        }
    }

    /** Opens the viewer that pages a thread's pictures, pageSize at a time, as the app opens it with a base address. */
    private static PhotosViewActivity pagedViewer(ForumStore.Note note, int pageSize) throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityBuilder.showPictureActivity(host, null, null, 0,
                QingConnecor.getBaseSlidePictureURL(host, note.boardId, note.id, 0, false, pageSize, "1"));
        return Robolectric.buildActivity(PhotosViewActivity.class,
                Screens.awaitStarted(PhotosViewActivity.class, 3000)).setup().get();
    }

    @Test
    public void aNextPageOfTheViewerThatFailedLoadsOnTheNextPull() throws Exception {
        // the seeded thread's four pictures, in the viewer that pages them two at a time
        ForumStore.Note note = StubServer.state().forum().notes(n -> n.title.equals("老城区街景四张"), (a, b) -> 0).get(0);
        PhotosViewActivity viewer = pagedViewer(note, 2);
        PullToRefreshViewPager paged = viewer.findViewById(R.id.pull_refresh_viewpager);
        ViewPager pager = paged.getRefreshableView();
        Screens.settleUntil(() -> pager.getAdapter() != null, 20000);
        assertEquals(2, pager.getAdapter().getCount());
        // the connection drops while the pull past the last picture loads the next page
        StubServer.stop();
        pager.setCurrentItem(1);
        paged.showFooterRefreshing();
        Screens.settleUntil(() -> !paged.isRefreshing(), 20000);
        boolean ended = !paged.isRefreshing();
        StubServer.start(StubServer.DEFAULT_PORT);
        // the pull ends, and the next pull brings that page
        assertTrue(ended);
        paged.showFooterRefreshing();
        Screens.settleUntil(() -> pager.getAdapter().getCount() == 4, 20000);
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void aZoomTapInTheViewerOfAThreadWithNoPicturesKeepsItOpen() throws Exception {
        ForumStore forum = StubServer.state().forum();
        UserStore.User carol = StubServer.state().users().byName("carol");
        // a thread with no pictures, opened in the viewer that pages a thread's pictures
        ForumStore.Note note = forum.addNote("photo", carol, "今天没带相机", "只有文字。", "", System.currentTimeMillis());
        PhotosViewActivity viewer = pagedViewer(note, 50);
        // the load has ended with no page to show
        Screens.settleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing(), 20000);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // the user taps zoom in, then zoom out
        viewer.findViewById(R.id.zoomIn).performClick();
        viewer.findViewById(R.id.zoomOut).performClick();
        assertTrue(!viewer.isFinishing());
    }

    @Test
    public void aNextPageOfTheViewerLeftWithTheBackKeyLoadsOnTheNextPull() throws Exception {
        // the seeded thread's four pictures, in the viewer that pages them two at a time
        ForumStore.Note note = StubServer.state().forum().notes(n -> n.title.equals("老城区街景四张"), (a, b) -> 0).get(0);
        PhotosViewActivity viewer = pagedViewer(note, 2);
        PullToRefreshViewPager paged = viewer.findViewById(R.id.pull_refresh_viewpager);
        ViewPager pager = paged.getRefreshableView();
        Screens.settleUntil(() -> pager.getAdapter() != null, 20000);
        assertEquals(2, pager.getAdapter().getCount());
        // the user pulls past the last picture and presses back on the loading dialog
        pager.setCurrentItem(1);
        paged.showFooterRefreshing();
        for (int i = 0; i < 50 && !ShadowDialog.getLatestDialog().isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // the pull ends, and the next pull brings that page
        assertTrue(!paged.isRefreshing());
        paged.showFooterRefreshing();
        Screens.settleUntil(() -> pager.getAdapter().getCount() == 4, 20000);
        assertEquals(4, pager.getAdapter().getCount());
    }
}
