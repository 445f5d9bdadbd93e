/*
 * Stand-in for the app's server (see README): not the real service. The "like" list's count of
 * new threads (PreferView, RecommandView); the list itself is forumStand/getRecommendArt
 * (RecommendEndpoints).
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.ForumStore.Note;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Comparator;
import java.util.List;

/**
 * <ul>
 * <li>{@code forumStand/getBBSLikeHasNew?lastTime} (PreferConnector.getLikeNewNum →
 * SimpleStringParse "new"): data {new: "N"}, the number of recommended threads whose latest
 * reply is later than lastTime ("yyyy-MM-dd HH:mm:ss", as the list writes its times); a missing
 * or unreadable lastTime is a bad parameter.</li>
 * </ul>
 */
final class PreferEndpoints implements Routes.Feature {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public void register(Routes routes) {
        routes.add("forumStand/getBBSLikeHasNew", PreferEndpoints::likeNewCount);
    }

    private static Reply likeNewCount(Exchange ex) {
        String lastTime = ex.param("lastTime", "").trim();
        long since;
        try {
            since = LocalDateTime.parse(lastTime.length() > 19 ? lastTime.substring(0, 19) : lastTime, TIME)
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            return Reply.fail(Reply.BAD_PARAMETER, "lastTime");
        }
        // times go out to the second: a thread counts when its latest reply is in a later second
        List<Note> newer = ex.state().forum().notes(n -> n.recommended && n.replyTime / 1000 > since / 1000,
                Comparator.comparingInt((Note n) -> n.id));
        return Reply.ok(Json.obj("new", String.valueOf(newer.size())));
    }
}
