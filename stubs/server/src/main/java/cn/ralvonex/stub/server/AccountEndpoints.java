/*
 * Stand-in for the app's server (see README): not the real service. The area navigation that the
 * province picker (ChooseProvinceFragment, QingConnecor.getLeftAreaForumById) reads, and what the
 * account's mobile check (IdentityMobileCase) asks.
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
 * <li>{@code ssl/identity/mobile.do?loginCookie&signature} (IdentityMobileCase → IdentityMobile): how
 * the logged-in account's mobile is to be checked: data {type: "validate" (a number is bound: a
 * code goes to it) or "open" (none: a number is to be given), mobile (the bound one, its middle
 * hidden, or "")}.</li>
 * </ul>
 */
final class AccountEndpoints implements Routes.Feature {

    /** The id QingConnecor.getLeftAreaForumById asks for. */
    private static final int AREA_NAV_ID = 62;

    @Override
    public void register(Routes routes) {
        routes.add("forumRelation/leftNavById", AccountEndpoints::leftNavById);
        routes.add("ssl/identity/mobile.do", AccountEndpoints::identityMobile);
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

    private static Reply identityMobile(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            u = ex.state().users().userOfCookie(ex.param("loginCookie"));
        }
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
        }
        String m = u.mobile;
        if (m == null || m.isEmpty()) {
            return Reply.ok(Json.obj("type", "open", "mobile", ""));
        }
        String shown = m.length() > 7 ? m.substring(0, 3) + "****" + m.substring(m.length() - 4) : m;
        return Reply.ok(Json.obj("type", "validate", "mobile", shown));
    }
}
