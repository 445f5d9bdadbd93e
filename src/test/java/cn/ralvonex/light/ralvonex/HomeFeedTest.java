package cn.ralvonex.light.ralvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.ListedTitles;
import cn.ralvonex.light.R;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.ralvonex.fragment.TYHotRankingFragment;
import cn.ralvonex.light.ralvonex.fragment.TYRecommendFragment;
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

import com.tencent.mmkv.MMKV;

/**
 * J02: the home tab of the main screen opens on the hot ranking, which lists the server's hottest threads;
 * the recommend page beside it lists the server's recommended threads.
 */
public class HomeFeedTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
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

    @Test
    public void homeTabShowsTheHotRanking() throws Exception {
        // as SplashActivity does before the main screen
        MMKV.initialize(RuntimeEnvironment.getApplication());
        UserConfigurationUtils.loadUserConfig(RuntimeEnvironment.getApplication(), RalvonexUserConfigurationImpl.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle(3000);
        System.out.println(Screens.describe(main));
        // the tab opens on the hot ranking (page 1): threads hottest first
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager_content)).getCurrentItem());
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("0");
        List<String> titles = null;
        List<String> recommended = null;
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (page instanceof TYHotRankingFragment) {
                titles = ListedTitles.of(page.getView());
            } else if (page instanceof TYRecommendFragment) {
                recommended = ListedTitles.of(page.getView());
            }
        }
        System.out.println(titles);
        // the first page of the server's hot ranking of all boards (pubtech), in its order; no group threads
        assertEquals(serverTitles("forumStand/hotw?type=pubtech&pageSize=10&pageNo=1"), titles);
        assertEquals(10, titles.size());
        assertTrue(!titles.contains("本周末晨跑集合"));
        // the recommend page next to it (already loaded by the pager): the server's recommended threads
        System.out.println(recommended);
        assertEquals(serverTitles("forumStand/getRecommendArt?pageSize=10&pageNo=1"), recommended);
    }
}
