/*
 * Stand-in for the app's server (see README): not the real service. A user's diamond (zuan)
 * level, which a thread's screen asks for when it opens.
 */
package cn.ralvonex.stub.server;

/**
 * {@code proxy/zuan/queryZuanLevel} (DiamondConnector.getUserZuanLevel → ZuanLevelBo), Cookie: the
 * logged-in user's level, 1 to 5, from the diamonds in the user's wallet (WalletEndpoints): data
 * {userId, level}. Without a login: code 201.
 */
final class ZuanLevelEndpoints implements Routes.Feature {

    /** The diamonds a user needs for levels 2, 3, 4 and 5. */
    private static final int[] LEVEL_DIAMONDS = {100, 1000, 10000, 100000};

    @Override
    public void register(Routes routes) {
        routes.add("proxy/zuan/queryZuanLevel", ZuanLevelEndpoints::level);
    }

    private static Reply level(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
        }
        int diamonds = WalletEndpoints.store(ex.state()).wallet(u.id).diamonds;
        int level = 1;
        for (int need : LEVEL_DIAMONDS) {
            if (diamonds >= need) {
                level++;
            }
        }
        return Reply.ok(Json.obj("userId", u.id, "level", level));
    }
}
