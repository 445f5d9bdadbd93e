/*
 * Stand-in for the app's server (see README): not the real service. The small plain set of
 * sample data it builds itself at each start: users with passwords, boards and groups, threads
 * and replies, and the settings the app reads at start.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.ForumStore.Board;
import cn.ralvonex.stub.server.ForumStore.Note;
import cn.ralvonex.stub.server.UserStore.User;

/**
 * Users (name / password): alice / alice123, bob / bob123, carol / carol123, dave / dave123.
 * Times are relative to the start, so the newest sample thread is about an hour old.
 */
final class Seed {

    private static final long HOUR = 3600_000L;

    private Seed() {
    }

    static void fill(State s) {
        settings(s);
        UserStore us = s.users();
        User alice = us.add("alice", "alice123", "13800000001");
        User bob = us.add("bob", "bob123", "13800000002");
        User carol = us.add("carol", "carol123", "13800000003");
        User dave = us.add("dave", "dave123", null);
        User[] u = {alice, bob, carol, dave};

        ForumStore f = s.forum();
        // Primary boards (the forum tab's first page).
        Board free = f.addBoard("free", "杂谈", ForumStore.TYPE_PUBLIC, "", "随便聊聊，什么话题都可以。");
        Board books = f.addBoard("books", "读书", ForumStore.TYPE_PUBLIC, "", "读过的书，想读的书。");
        Board travel = f.addBoard("travel", "旅行", ForumStore.TYPE_PUBLIC, "", "路上的见闻和攻略。");
        Board photo = f.addBoard("photo", "摄影", ForumStore.TYPE_PUBLIC, "", "作品交流与器材讨论。");
        Board develop = f.addBoard("develop", "开发者", ForumStore.TYPE_PUBLIC, "", "写代码的人在这里交流。");
        // Secondary boards, listed by channel.
        Board music = f.addBoard("music", "音乐", ForumStore.TYPE_TECH, "兴趣", "喜欢的歌和乐器。");
        Board movie = f.addBoard("movie", "电影", ForumStore.TYPE_TECH, "兴趣", "影评和观影记录。");
        Board food = f.addBoard("food", "美食", ForumStore.TYPE_TECH, "生活", "做饭和探店。");
        Board pets = f.addBoard("pets", "宠物", ForumStore.TYPE_TECH, "生活", "猫狗和其他小伙伴。");
        Board shanghai = f.addBoard("shanghai", "上海", ForumStore.TYPE_CITY, "城市", "上海本地话题。");
        Board beijing = f.addBoard("beijing", "北京", ForumStore.TYPE_CITY, "城市", "北京本地话题。");
        // The board the Discover tab's 产品建议 row opens (MoreTabFragment names it by its id).
        Board advice = f.addBoard("797", "产品建议", ForumStore.TYPE_TECH, "站务", "对应用的意见和建议。");
        // Groups, by category.
        f.addGroupCategory("1", "兴趣");
        f.addGroupCategory("2", "生活");
        Board running = f.addGroup("3001", "跑步", "2", "一起跑步，互相督促。");
        Board games = f.addGroup("3002", "桌游", "1", "周末桌游局。");
        Board baking = f.addGroup("3003", "烘焙", "2", "面包和蛋糕。");
        Board reading = f.addGroup("3004", "读书会", "1", "付费加入：每月送圈主一朵鲜花。");

        manage(free, alice);
        manage(books, bob);
        manage(travel, carol);
        manage(photo, carol);
        manage(develop, dave);
        manage(music, bob);
        manage(movie, alice);
        manage(food, carol);
        manage(pets, dave);
        manage(shanghai, alice);
        manage(beijing, bob);
        manage(advice, dave);
        manage(running, carol);
        manage(games, dave);
        manage(baking, alice);
        manage(reading, carol);

        f.follow(alice.id, "free");
        f.follow(alice.id, "books");
        f.follow(alice.id, "music");
        f.follow(bob.id, "develop");
        f.follow(bob.id, "photo");
        f.follow(carol.id, "travel");
        f.follow(dave.id, "3001");

        long now = System.currentTimeMillis();
        note(f, u, now, "free", 0, 50, "大家平时怎么安排周末？", "最近周末总是睡过去，想听听大家的安排。", "", true,
                1, "我一般上午去公园跑步，下午看书。", 48,
                2, "周六做家务，周日出去走走。", 30,
                3, "周末写点自己的小项目。", 5);
        note(f, u, now, "free", 1, 20, "推荐几个好用的记事方法", "纸笔和应用各有好处，你们用哪种？", "", false,
                0, "我用纸质手账，写下来记得牢。", 18);
        note(f, u, now, "free", 2, 3, "今天的晚霞很好看", "下班路上看到的，可惜手机拍不出来。", "", false);
        note(f, u, now, "books", 1, 70, "今年读过最好的一本书", "说说你今年读过印象最深的一本书，以及为什么。", "", true,
                0, "一本讲城市历史的书，读完再走老街感觉完全不同。", 60,
                3, "一本讲写作的小书，薄但是很实用。", 12);
        note(f, u, now, "books", 0, 26, "有没有适合通勤时听的有声书", "地铁上一个小时，想找点能听进去的。", "问答", false,
                1, "历史类的讲座比较适合，不用一直看屏幕。", 25);
        note(f, u, now, "travel", 2, 90, "第一次去海边城市的攻略", "整理了一份第一次去海边城市的行程，供参考。", "", true,
                0, "很实用，收藏了。", 80,
                1, "注意防晒，海边太阳很大。", 40,
                3, "请问淡季去人会少很多吗？", 8,
                2, "会少很多，住宿也便宜。", 6);
        note(f, u, now, "photo", 2, 40, "夜景怎么拍才不糊", "试了几次夜景都糊了，求教参数。", "问答", false,
                1, "用三脚架，快门慢一点，感光度低一点。", 39);
        note(f, u, now, "develop", 3, 15, "分享一个调试网络请求的小技巧", "本地起一个假的服务，把地址指过去，就能看清每个请求。", "", true,
                0, "这个方法好，测试时不依赖外网。", 10,
                1, "可以再把请求记到日志里。", 2);
        note(f, u, now, "develop", 1, 100, "代码评审时最常见的问题", "命名、边界条件、没有测试，你们还遇到过什么？", "", false);
        note(f, u, now, "music", 1, 55, "入门吉他选什么好", "预算不多，想买一把入门吉他。", "", false,
                3, "先去琴行试一试手感。", 50);
        note(f, u, now, "movie", 0, 33, "最近看的一部老电影", "周末重看了一部老电影，细节比记忆里多。", "", false,
                2, "老电影的节奏慢，但是耐看。", 30);
        note(f, u, now, "food", 2, 12, "家常红烧肉的做法", "少放水，小火慢炖，最后大火收汁。", "", true,
                0, "照着做了，很成功！", 4);
        note(f, u, now, "pets", 3, 65, "猫咪不爱喝水怎么办", "家里的猫一天都不怎么喝水。", "问答", false,
                1, "试试流动的饮水机。", 60);
        note(f, u, now, "shanghai", 0, 22, "周末有什么好逛的展览", "想找个室内的地方待一下午。", "", false);
        note(f, u, now, "beijing", 1, 80, "春天去哪里看花", "想在城里找个看花的地方。", "", false,
                2, "公园里的花开得正好。", 70);
        note(f, u, now, "3001", 2, 8, "本周末晨跑集合", "周六早上七点，老地方见。", "", false,
                0, "报名！", 7,
                3, "我也去。", 6);
        note(f, u, now, "3002", 3, 30, "新买的桌游找人一起玩", "规则不难，四个人正好。", "", false);
        note(f, u, now, "3003", 0, 45, "第一次做面包失败了", "面团发不起来，是不是酵母的问题？", "", false,
                2, "水温太高会把酵母烫死。", 44);
        note(f, u, now, "797", 3, 100, "欢迎在这里提建议", "用着哪里不顺手，想要什么新功能，都可以发帖说。", "", false,
                0, "希望夜间模式能定时切换。", 96);
        pictureThread(f, u, now);
    }

    /** A thread whose post holds four pictures (ThreadxEndpoints serves 8101.png … 8104.png). */
    private static void pictureThread(ForumStore f, User[] u, long now) {
        StringBuilder content = new StringBuilder("周末在老城区走了一圈，拍了四张：");
        for (int id = ThreadxEndpoints.SEEDED_PICTURE; id < ThreadxEndpoints.SEEDED_PICTURE + ThreadxEndpoints.SEEDED_PICTURES; id++) {
            // the address the app's default_server_url names: the server isn't listening yet
            content.append("\n[imgstart]http://127.0.0.1:").append(StubServer.DEFAULT_PORT)
                    .append("/proxy/qing/pic/").append(id).append(".png[imgend]");
        }
        note(f, u, now, "photo", 1, 30, "老城区街景四张", content.toString(), "", false,
                2, "第三张的光线真好。", 28);
    }

    private static void settings(State s) {
        // The Discover tab's modules (FindModule): a board in the main column, another under 活动.
        s.setSetting("discover.modules", java.util.Arrays.asList(
                Json.obj("id", 1, "name", "摄影", "type", "版块", "blockId", "photo", "column", "", "priority", 1),
                Json.obj("id", 2, "name", "旅行", "type", "版块", "blockId", "travel", "column", "活动", "priority", 1)));
        // The switch config (the app's Diamond): no splash ad partner, every optional feature off.
        s.setSetting("switch.open_screen_ad_android_multi", 0);
        s.setSetting("switch.open_screen_ad_android_2022", 0);
        s.setSetting("switch.open_screen_ad_android", 0);
        s.setSetting("switch.home_moyou_shijie_android", "off");
        s.setSetting("switch.tyf_v2_android", "off");
        s.setSetting("switch.tyf_yb_android", "off");
        s.setSetting("switch.shang_gift_zuan", "off");
        s.setSetting("switch.hbZuan_android", "off");
        s.setSetting("switch.my_wallet_babybox_android", "off");
        s.setSetting("switch.hasHb", false);
        // The splash plan (the app's SplashPlan): no festival images, client-side registration.
        s.setSetting("splash.festival", 0);
        s.setSetting("splash.updateSoft", 0);
        s.setSetting("splash.regType", "0");
        s.setSetting("splash.ngbEnable", 1);
    }

    private static void manage(Board b, User u) {
        b.managers.add(u.id);
    }

    /**
     * A thread by u[author] posted hoursAgo hours before now, then replies given as triples
     * (author index, text, hours ago).
     */
    private static void note(ForumStore f, User[] u, long now, String board, int author, int hoursAgo,
            String title, String content, String sub, boolean recommended, Object... replies) {
        Note n = f.addNote(board, u[author], title, content, sub, now - hoursAgo * HOUR);
        n.recommended = recommended;
        n.clickCount = 10 + hoursAgo * 3 + replies.length / 3 * 7;
        for (int i = 0; i + 2 < replies.length; i += 3) {
            int who = (Integer) replies[i];
            String text = (String) replies[i + 1];
            int ago = (Integer) replies[i + 2];
            f.addReply(n, u[who], text, null, 0, now - ago * HOUR);
        }
    }
}
