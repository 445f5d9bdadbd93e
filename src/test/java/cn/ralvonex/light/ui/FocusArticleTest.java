package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.ListedTitles;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.stub.server.StubServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J02: the focus screen (opened from the discover tab) lists the server's editor-picked threads, hottest first. */
public class FocusArticleTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void focusListsThePickedThreads() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FocusArticleActivity.class);
        FocusArticleActivity focus = Robolectric.buildActivity(FocusArticleActivity.class, intent).setup().get();
        Screens.settle(3000);
        System.out.println(Screens.describe(focus));
        List<String> titles = ListedTitles.of(focus.findViewById(R.id.listview));
        System.out.println(titles);
        assertEquals(serverTitles("focusStand/fs?type=hot"), titles);
    }

    private static List<String> serverTitles(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.port() + "/" + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            JSONArray list = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("data").getJSONArray("list");
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                titles.add(list.getJSONObject(i).getString("title"));
            }
            return titles;
        }
    }
}
