/*
 * Stand-in for the app's server (see README): not the real service. Opening the coin account and
 * claiming a thread's guard right; every payment stays unpaid (see WalletEndpoints).
 */
package cn.ralvonex.stub.server;

/**
 * <ul>
 * <li>{@code account/openAccountApp.do} (TybConnector.openAccount, a form POST: payPwd, email,
 * validCode, validCodeKey = the key of a picture code from ssl/imageCode.do): a wrong picture code
 * is refused; an account whose wallet password is set is open already (refused); else the pay
 * password and the email are kept in the user's wallet.</li>
 * <li>{@code proxy/userVas/protectArticle.addRalvonexZuanProtect?articleId&itemId} (ForumConnector
 * .getWZ): the author claims the guard right of a thread, which needs diamonds held
 * ({@link #GUARD_DIAMONDS}); diamonds are bought with money only, and no payment completes, so the
 * claim answers code -4 (the app's "not enough diamonds").</li>
 * </ul>
 */
final class MoneyEndpoints implements Routes.Feature {

    /** Diamonds an author must hold to claim a thread's guard right. */
    static final int GUARD_DIAMONDS = 10000;
    /** The app's code for a guard claim without the diamonds it needs (NoteGuardActivity). */
    static final int NOT_ENOUGH_DIAMONDS = -4;

    @Override
    public void register(Routes routes) {
        routes.add("account/openAccountApp.do", MoneyEndpoints::openAccount);
        routes.add("proxy/userVas/protectArticle.addRalvonexZuanProtect", MoneyEndpoints::claimGuard);
    }

    private static Reply openAccount(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        String want = RegisterEndpoints.imageCode(ex.state(), ex.param("validCodeKey"));
        String code = ex.param("validCode", "").trim();
        if (want == null || !want.equals(code)) {
            return Reply.fail(Reply.BAD_PARAMETER, "图形验证码错误");
        }
        String pw = ex.param("payPwd", "");
        String email = ex.param("email", "").trim();
        if (pw.isEmpty() || email.isEmpty()) {
            return Reply.fail(Reply.BAD_PARAMETER, "请填写邮箱和支付密码");
        }
        WalletEndpoints.Wallet w = WalletEndpoints.store(ex.state()).wallet(u.id);
        synchronized (w) {
            if (w.password != null) {
                return Reply.fail(Reply.BAD_PARAMETER, "账户已开通");
            }
            w.password = pw;
            w.email = email;
        }
        return Reply.ok("开通成功", Json.obj("userId", u.id, "tybEmail", email));
    }

    private static Reply claimGuard(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        ForumStore.Note n = ex.state().forum().note(ex.intParam("articleId", 0));
        if (n == null) {
            return Reply.fail(Reply.NOTE_NOT_FOUND, "帖子不存在");
        }
        if (n.authorId != u.id) {
            return Reply.fail(Reply.FORBIDDEN, "只有作者可以领取守护权限");
        }
        WalletEndpoints.Wallet w = WalletEndpoints.store(ex.state()).wallet(u.id);
        synchronized (w) {
            if (w.diamonds < GUARD_DIAMONDS) {
                return Reply.fail(NOT_ENOUGH_DIAMONDS, "天涯钻不足");
            }
        }
        return Reply.ok("领取成功", Json.obj());
    }
}
