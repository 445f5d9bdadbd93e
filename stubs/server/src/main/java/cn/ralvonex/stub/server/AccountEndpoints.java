/*
 * Stand-in for the app's server (see README): not the real service. The area navigation that the
 * province picker (ChooseProvinceFragment, QingConnecor.getLeftAreaForumById) reads.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.ForumStore.Board;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <ul>
 * <li>{@code forumRelation/leftNavById?leftNavId} (QingConnecor.getLeftNavById → ForumSection tree):
 * data.list[{id, name, children[{id, name, children[{id, name, article_count, reply_count, describe,
 * iconImageUrl}]}]}]. leftNavId 62 (the area navigation) lists one entry per city board: the area,
 * its first sub-entry and under that the board itself. Other ids have no entries here.</li>
 * </ul>
 */
final class AccountEndpoints implements Routes.Feature {

    /** The id QingConnecor.getLeftAreaForumById asks for. */
    private static final int AREA_NAV_ID = 62;

    @Override
    public void register(Routes routes) {
        routes.add("forumRelation/leftNavById", AccountEndpoints::leftNavById);
    }

    private static Reply leftNavById(Exchange ex) {
        ForumStore f = ex.state().forum();
        List<Object> list = new ArrayList<>();
        if (ex.intParam("leftNavId", 0) == AREA_NAV_ID) {
            for (Board b : f.boards(b -> !b.group && ForumStore.TYPE_CITY.equals(b.type))) {
                List<Object> boards = new ArrayList<>();
                boards.add(f.sectionItem(b));
                Map<String, Object> sub = Json.obj("id", b.id, "name", b.name, "children", boards);
                List<Object> subs = new ArrayList<>();
                subs.add(sub);
                list.add(Json.obj("id", b.id, "name", b.name, "children", subs));
            }
        }
        return Reply.ok(Json.obj("list", list));
    }
}
