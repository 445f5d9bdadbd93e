/*
 * Stand-in for the app's server (see README): not the real service. The editors' sections (CMS)
 * that the discover tab's screens read: the picked threads, their header pictures, the hall of
 * fame and the daily.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.ForumStore.Note;
import cn.ralvonex.stub.server.MoodEndpoints.Mood;
import cn.ralvonex.stub.server.UserStore.User;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A section is not stored: the editors' picks are the forum's recommended threads, newest first;
 * the hall of fame (section 22012) is the users with the most fans.
 * <ul>
 * <li>{@code cms/getData?sectionIds=id_pageSize_pageNo[,…]} (FocusConnector.getCMSArticle →
 * CMSArticleBatchBo; FocusArticle2Activity, HallOfNameActivity): data {id: [article]} for each
 * section; an article {appId "bbs", noteId, categoryId, categoryName, title, author, authorId,
 * createTime, articleSummary}, in the hall of fame {title (the user's id), userName,
 * articleSummary (the user's description)}.</li>
 * <li>{@code proxy/qing/getCMSByBatch?sectionIds=id_count[,…]&isMobile} (getCMSByBatch →
 * RalvonexFocusHeaderPicBo; FocusArticle2Activity's header): data {id: [picture]}, the first
 * count picks as {appId "bbs", noteId, categoryId, categoryName, title, author, authorId, content,
 * pic "", time}.</li>
 * <li>{@code cms/getHotAndFocus?sectionId&beginTime (yyyy-MM-dd)&days} (DailyConnector → FocusBolist;
 * DailyActivity): data [one a day, from beginTime back]: {title, author (the day's most praised
 * mood and its writer; "" for none), createTime (the day), isTop 0, items [the threads picked that
 * day, most replies first, as forumStand/list items with tag (the board's name)]}.</li>
 * </ul>
 */
final class CmsEndpoints implements Routes.Feature {

    static final String HALL_OF_FAME = "22012";

    @Override
    public void register(Routes routes) {
        routes.add("cms/getData", ex -> sections(ex, false));
        routes.add("proxy/qing/getCMSByBatch", ex -> sections(ex, true));
        routes.add("cms/getHotAndFocus", CmsEndpoints::daily);
    }

    private static int number(String[] parts, int index, int def) {
        try {
            return parts.length > index ? Integer.parseInt(parts[index].trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Reply sections(Exchange ex, boolean pictures) {
        State s = ex.state();
        ForumStore f = s.forum();
        List<Note> picks = f.notes(n -> n.recommended,
                Comparator.comparingLong((Note n) -> -n.composeTime).thenComparing(n -> -n.id));
        Map<String, Object> data = new LinkedHashMap<>();
        for (String key : ex.param("sectionIds", "").split(",")) {
            String[] parts = key.split("_");
            if (parts[0].trim().isEmpty()) {
                continue;
            }
            List<Object> list = new ArrayList<>();
            if (!pictures && HALL_OF_FAME.equals(parts[0].trim())) {
                SocialStore social = SocialStore.of(s);
                List<User> users = s.users().all();
                users.sort(Comparator.comparingInt((User u) -> -social.fansOf(u.id).size()).thenComparingInt(u -> u.id));
                for (User u : ForumStore.page(users, number(parts, 2, 1), number(parts, 1, 20))) {
                    list.add(Json.obj("title", String.valueOf(u.id), "userName", u.name,
                            "articleSummary", social.profile(u.id).describe));
                }
            } else {
                List<Note> page = pictures ? ForumStore.page(picks, 1, number(parts, 1, 5))
                        : ForumStore.page(picks, number(parts, 2, 1), number(parts, 1, 20));
                for (Note n : page) {
                    ForumStore.Board b = f.board(n.boardId);
                    Map<String, Object> item = Json.obj("appId", "bbs", "noteId", String.valueOf(n.id),
                            "categoryId", n.boardId, "categoryName", b == null ? "" : b.name, "title", n.title,
                            "author", n.author, "authorId", n.authorId);
                    if (pictures) {
                        item.put("content", ForumStore.summary(n.content));
                        item.put("pic", "");
                        item.put("time", ForumStore.time(n.composeTime));
                    } else {
                        item.put("createTime", ForumStore.time(n.composeTime));
                        item.put("articleSummary", ForumStore.summary(n.content));
                    }
                    list.add(item);
                }
            }
            data.put(parts[0].trim(), list);
        }
        return Reply.ok(data);
    }

    private static Reply daily(Exchange ex) {
        State s = ex.state();
        ForumStore f = s.forum();
        ZoneId zone = ZoneId.systemDefault();
        LocalDate day;
        try {
            day = LocalDate.parse(ex.param("beginTime", LocalDate.now(zone).toString()));
        } catch (RuntimeException e) {
            return Reply.fail(Reply.BAD_PARAMETER, "日期格式不对");
        }
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < Math.max(1, ex.intParam("days", 1)); i++, day = day.minusDays(1)) {
            LocalDate d = day;
            Mood best = null;
            for (Mood m : MoodEndpoints.MoodStore.of(s).moods(m -> Instant.ofEpochMilli(m.postTime).atZone(zone).toLocalDate().equals(d))) {
                if (best == null || m.praise.size() > best.praise.size()) {
                    best = m;
                }
            }
            List<Object> items = new ArrayList<>();
            for (Note n : f.notes(n -> n.recommended && Instant.ofEpochMilli(n.composeTime).atZone(zone).toLocalDate().equals(d),
                    Comparator.comparingInt((Note n) -> -f.replyCount(n)).thenComparing(n -> -n.id))) {
                Map<String, Object> item = f.listItem(n);
                item.put("tag", item.get("categoryName"));
                items.add(item);
            }
            days.add(Json.obj("title", best == null ? "" : best.title, "author", best == null ? "" : best.userName,
                    "createTime", d.toString(), "isTop", 0, "items", items));
        }
        return Reply.ok(days);
    }
}
