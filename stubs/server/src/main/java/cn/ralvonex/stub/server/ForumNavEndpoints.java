/*
 * Stand-in for the app's server (see README): not the real service. The forum tab's navigation:
 * the primary boards, the secondary boards by channel, the groups and their categories.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.ForumStore.Board;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <ul>
 * <li>{@code forumStand/getAppNavList?typeId=1&categoryId=0} (ForumPrimaryFragment → ForumModule):
 * data.list of the primary boards. {@code typeId=2&categoryId=<id>} (ForumGroupFragment,
 * MicrobbsConnector → ForumModule/MicrobbsBo): the groups of that category, all of them for 0.
 * Items: itemId, itemName, type, iconImageUrl, replyCount, memberCount, articleCount, isAdd
 * (whether the logged-in viewer follows it), describe.</li>
 * <li>{@code forumStand/getAppNavListByType?type=1} (ForumSecondaryFragment → ParseForumSecondary,
 * QingConnecor): data.list[{type, categoryName, sublist[{id, name, article_count, reply_count,
 * describe, iconImageUrl}]}], the secondary and city boards grouped by channel.</li>
 * <li>{@code forumStand/getAppNavCategory?typeId=2} (ForumGroupFragment → ClassifyUtil,
 * MicrobbsConnector → MicrobbsTag): data.list[{categoryId, categoryName}].</li>
 * </ul>
 */
final class ForumNavEndpoints implements Routes.Feature {

    @Override
    public void register(Routes routes) {
        routes.add("forumStand/getAppNavList", ForumNavEndpoints::navList);
        routes.add("forumStand/getAppNavListByType", ForumNavEndpoints::navListByType);
        routes.add("forumStand/getAppNavCategory", ForumNavEndpoints::navCategory);
    }

    private static Reply navList(Exchange ex) {
        ForumStore f = ex.state().forum();
        UserStore.User viewer = ex.user();
        int typeId = ex.intParam("typeId", 1);
        String categoryId = ex.param("categoryId", "0");
        List<Board> boards;
        if (typeId == 2) {
            boards = f.boards(b -> b.group && ("0".equals(categoryId) || categoryId.equals(b.channel)));
        } else if (typeId == 1) {
            boards = f.boards(b -> !b.group && ForumStore.TYPE_PUBLIC.equals(b.type));
        } else {
            return Reply.fail(Reply.BAD_PARAMETER, "未知的导航类型: " + typeId);
        }
        List<Object> list = new ArrayList<>();
        for (Board b : boards) {
            list.add(f.moduleItem(b, viewer));
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static Reply navListByType(Exchange ex) {
        ForumStore f = ex.state().forum();
        int type = ex.intParam("type", 1);
        List<Object> list = new ArrayList<>();
        if (type == 1) {
            Map<String, List<Object>> byChannel = new LinkedHashMap<>();
            for (Board b : f.boards(b -> !b.group && !ForumStore.TYPE_PUBLIC.equals(b.type))) {
                byChannel.computeIfAbsent(b.channel, k -> new ArrayList<>()).add(f.sectionItem(b));
            }
            for (Map.Entry<String, List<Object>> e : byChannel.entrySet()) {
                list.add(Json.obj("type", e.getKey(), "categoryName", e.getKey(), "sublist", e.getValue()));
            }
        }
        return Reply.ok(Json.obj("list", list));
    }

    private static Reply navCategory(Exchange ex) {
        ForumStore f = ex.state().forum();
        List<Object> list = new ArrayList<>();
        if (ex.intParam("typeId", 2) == 2) {
            for (ForumStore.Category c : f.groupCategories()) {
                list.add(Json.obj("categoryId", c.id, "categoryName", c.name));
            }
        }
        return Reply.ok(Json.obj("list", list));
    }
}
