/*
 * Stand-in for the app's server (see README): not the real service. Registering a new account
 * (by mobile number and SMS code, with or without a chosen name), logging in by SMS code, and the
 * account changes that go with it (renaming a quickly registered account, a new password).
 */
package cn.ralvonex.stub.server;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * No SMS is sent: a code "sent" to a number is printed on the server's standard output
 * ("SMS to 13900000000: 123456") and can be read with {@link #lastSmsCode}. A code stays valid
 * for ten minutes and is used up by the registration or login that checks it.
 * <ul>
 * <li>{@code ssl/country.do} (→ Country[], data is an array): [{ChineseName, countryCode,
 * nativeName}].</li>
 * <li>{@code ssl/systime.do[?t]} (UserConnector.getUuid → UserFootprint; RegisterRepository
 * .getPageFootprint → Footprint): a new page session: data {time, uuid, __sid}.</li>
 * <li>{@code ssl/sendSMSCode.do?mobile[&__sid]} (UserConnector.getRegCodeEx) and
 * {@code ?uuid&countryCode&mobile&signature} (SendSMSCase → SMSCode), {@code ssl/identitySms.do},
 * {@code ssl/fp/createCode.do}, {@code ssl/identity/mobileCode.do}, {@code userStand/createMobileValidateCode}:
 * sends a code. With a country code (the app then waits for an up-link SMS) data carries
 * validateCode (the code itself) and specialMobile; otherwise data is empty.</li>
 * <li>{@code ssl/checkSMSCode.do?countryCode&mobile&smsCode}, {@code proxy/mobileIdentity/verifyMobileValidateCode?mobile&validateCode}:
 * success when the code is the live one for that number (not used up).</li>
 * <li>{@code ssl/imageCode.do[?__sid]} (→ UserRegCode {imageUrl, key}), and the PNG itself at
 * {@code ssl/imageCode.png?key}.</li>
 * <li>{@code userStand/isReg?userName}: success when the name is free, else code 2.
 * {@code userStand/getSuggestUserName?userName}: data {suggestUserName: "a,b,c"} (free names).</li>
 * <li>{@code ssl/register.do} (POST): form userName (optional), password or dPassword (opaque; the
 * same text logs in later), mobile, code or smsCode, [quick, vcode, vkey, __sid, uuid,
 * countryCode, signature]. Checks the SMS code (and the picture code when vkey is sent), makes the
 * account (a generated name when none is given), logs it in: data as ssl/login.do.</li>
 * <li>{@code ssl/identityLogin.do} (POST mobile, code, __sid; RegisterActivity's quick login): a
 * success whose code says what follows: one account on the number logs it in (code 1); several:
 * code 2 and data {mobile, mobileToken, validateKey, userNames[]}; none: code 3 (go and register;
 * the code stays valid for that). {@code ssl/identityLoginToken.do} (POST mobile, code; the SMS
 * login): one account logs in; several: failure code 2 with that data; none: failure code 3.
 * {@code ssl/identityNameLogin.do} and {@code ssl/identityLoginToken.do} with mobileToken,
 * userName: logs in that account.</li>
 * <li>{@code proxy/user/userReName?newName} (logged in): renames the account; data {userName,
 * cookie}. {@code proxy/user/easyRegUser?userId|userName}: data {status: 1 quickly registered and
 * not yet renamed, 0 renamed, -1 other}.</li>
 * <li>{@code ssl/identity/mobileSubmit.do} (POST [countryCode, mobile], smsCode, [oldMobile],
 * loginCookie; MobileSubmitCase): binds the number (default: the bound one) to the account once the
 * code sent to it (ssl/identity/mobileCode.do, which without a mobile sends to the bound number)
 * checks out.</li>
 * <li>{@code ssl/passwordReset.do} (POST oldDPassword, dPassword, loginCookie): a new password.
 * {@code ssl/fp/verifyCode.do} (POST countryCode, mobile, smsCode → ResetPwdUser {mobileToken,
 * validateKey, users[]}) and {@code ssl/fp/resetPassword.do} (POST mobile, mobileToken, userName,
 * dPassword|password): a forgotten password.</li>
 * </ul>
 */
final class RegisterEndpoints implements Routes.Feature {

    /** How long a code lives, in milliseconds. */
    private static final long CODE_MILLIS = 10 * 60_000L;
    /** The number an up-link SMS would go to. */
    private static final String SPECIAL_MOBILE = "10690000000";

    /** The registration data of one run. */
    static final class Store {
        final SecureRandom random = new SecureRandom();
        final Map<String, String[]> smsCodes = new HashMap<>();     // mobile → {code, expiry}
        final Set<String> sids = new LinkedHashSet<>();
        final Map<String, String> imageCodes = new HashMap<>();     // key → code
        final Map<String, String> mobileTokens = new HashMap<>();   // token → mobile
        final Map<Integer, Integer> quickUsers = new HashMap<>();   // userId → 1 unchanged, 0 renamed

        synchronized String token() {
            byte[] b = new byte[12];
            random.nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        }

        synchronized String digits(int n) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < n; i++) {
                sb.append(random.nextInt(10));
            }
            return sb.toString();
        }
    }

    static Store store(State s) {
        return FeatureStores.of(s, Store.class, st -> new Store());
    }

    /** The live SMS code last sent to the number, or null (for tests). */
    public static String lastSmsCode(State s, String mobile) {
        Store st = store(s);
        synchronized (st) {
            String[] c = st.smsCodes.get(mobile(mobile));
            return c == null || Long.parseLong(c[1]) < System.currentTimeMillis() ? null : c[0];
        }
    }

    /** The code a picture-code key shows, or null (for tests). */
    public static String imageCode(State s, String key) {
        Store st = store(s);
        synchronized (st) {
            return st.imageCodes.get(key);
        }
    }

    @Override
    public void register(Routes routes) {
        routes.add("ssl/systime.do", RegisterEndpoints::systime);
        routes.add("ssl/sendSMSCode.do", RegisterEndpoints::sendCode);
        routes.add("ssl/identitySms.do", RegisterEndpoints::sendCode);
        routes.add("ssl/fp/createCode.do", RegisterEndpoints::sendCode);
        routes.add("ssl/identity/mobileCode.do", RegisterEndpoints::sendCode);
        routes.add("userStand/createMobileValidateCode", RegisterEndpoints::sendCode);
        routes.add("ssl/checkSMSCode.do", ex -> checkCode(ex, "smsCode"));
        routes.add("proxy/mobileIdentity/verifyMobileValidateCode", ex -> checkCode(ex, "validateCode"));
        routes.add("ssl/imageCode.do", RegisterEndpoints::imageCode);
        routes.add("ssl/imageCode.png", RegisterEndpoints::imagePng);
        routes.add("proxy/validateCode/createWirelessValidateCode", RegisterEndpoints::imageCode);
        routes.add("proxy/validateCode/checkValidateCode", RegisterEndpoints::checkImageCode);
        routes.add("userStand/isReg", RegisterEndpoints::isReg);
        routes.add("userStand/getSuggestUserName", RegisterEndpoints::suggest);
        routes.add("ssl/register.do", RegisterEndpoints::register);
        routes.add("ssl/identityLogin.do", RegisterEndpoints::identityLogin);
        routes.add("ssl/identityNameLogin.do", RegisterEndpoints::identityNameLogin);
        routes.add("ssl/identityLoginToken.do", ex -> ex.param("mobileToken", null) != null
                ? identityNameLogin(ex) : tokenLogin(ex));
        routes.add("proxy/user/userReName", RegisterEndpoints::rename);
        routes.add("proxy/user/easyRegUser", RegisterEndpoints::easyRegUser);
        routes.add("ssl/passwordReset.do", RegisterEndpoints::passwordReset);
        routes.add("ssl/fp/verifyCode.do", RegisterEndpoints::forgotVerify);
        routes.add("ssl/identityVerifyCode.do", RegisterEndpoints::forgotVerify);
        routes.add("ssl/fp/resetPassword.do", RegisterEndpoints::forgotReset);
        routes.add("ssl/identity/mobileSubmit.do", RegisterEndpoints::mobileSubmit);
        routes.add("ssl/country.do", RegisterEndpoints::countries);
    }

    /** The country codes a number may have (RegisterRepository.getCountryCode → Country[]). */
    private static Reply countries(Exchange ex) {
        String[][] c = {{"中国", "86", "China"}, {"香港地区", "852", "Hong Kong"}, {"澳门地区", "853", "Macau"},
                {"台湾地区", "886", "Taiwan"}, {"美国", "1", "United States"}, {"日本", "81", "日本"},
                {"英国", "44", "United Kingdom"}, {"新加坡", "65", "Singapore"}};
        List<Object> list = new ArrayList<>();
        for (String[] x : c) {
            list.add(Json.obj("ChineseName", x[0], "countryCode", x[1], "nativeName", x[2]));
        }
        return Reply.ok(list);
    }

    /** The logged-in user, also by the "loginCookie" field the account screens send. */
    private static UserStore.User loggedIn(Exchange ex) {
        UserStore.User u = ex.user();
        return u != null ? u : ex.state().users().userOfCookie(ex.param("loginCookie"));
    }

    /**
     * Binds a mobile number to the logged-in account (or confirms the bound one): the SMS code must
     * be the one sent to that number.
     */
    private static Reply mobileSubmit(Exchange ex) {
        UserStore.User u = loggedIn(ex);
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, ComposeEndpoints.LOGIN_FAILED);
        }
        String mobile = mobile(ex.param("mobile", u.mobile));
        if (!plausibleMobile(mobile)) {
            return Reply.fail(Reply.BAD_PARAMETER, "请输入正确的手机号码");
        }
        if (!codeMatches(ex.state(), mobile, ex.param("smsCode"), true)) {
            return Reply.fail(Reply.BAD_PARAMETER, "验证码错误或已过期");
        }
        u.mobile = mobile;
        return Reply.ok("手机绑定成功", Json.obj("mobile", mobile, "userId", u.id));
    }

    /** The number without a leading "+86"/"86-" style prefix or spaces. */
    static String mobile(String m) {
        if (m == null) {
            return "";
        }
        return m.replaceAll("[\\s-]", "").replaceFirst("^\\+\\d{1,3}(?=\\d{11}$)", "");
    }

    private static boolean plausibleMobile(String m) {
        return m.matches("\\d{6,15}");
    }

    private static Reply systime(Exchange ex) {
        Store st = store(ex.state());
        String sid = st.token();
        synchronized (st) {
            st.sids.add(sid);
        }
        return Reply.ok(Json.obj("time", System.currentTimeMillis(), "uuid", sid, "__sid", sid));
    }

    private static Reply sendCode(Exchange ex) {
        String mobile = mobile(ex.param("mobile", ex.param("mobileNo", null)));
        if (mobile.isEmpty()) {
            // ssl/identity/mobileCode.do without a number: the logged-in user's own.
            UserStore.User u = loggedIn(ex);
            if (u != null && u.mobile != null) {
                mobile = u.mobile;
            }
        }
        if (!plausibleMobile(mobile)) {
            return Reply.fail(Reply.BAD_PARAMETER, "请输入正确的手机号码");
        }
        Store st = store(ex.state());
        String code = st.digits(6);
        synchronized (st) {
            st.smsCodes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_MILLIS)});
        }
        System.out.println("SMS to " + mobile + ": " + code);
        String country = ex.param("countryCode", "");
        if (!country.isEmpty() && !"null".equals(country)) {
            return Reply.ok("验证码已发送", Json.obj("validateCode", code, "specialMobile", SPECIAL_MOBILE));
        }
        return Reply.ok("验证码已发送", Json.obj());
    }

    /** True when the code is the live one for the number; use says whether to use it up. */
    private static boolean codeMatches(State s, String mobile, String code, boolean use) {
        if (code == null || code.isEmpty()) {
            return false;
        }
        Store st = store(s);
        synchronized (st) {
            String[] c = st.smsCodes.get(mobile(mobile));
            if (c == null || Long.parseLong(c[1]) < System.currentTimeMillis() || !c[0].equals(code.trim())) {
                return false;
            }
            if (use) {
                st.smsCodes.remove(mobile(mobile));
            }
            return true;
        }
    }

    private static Reply checkCode(Exchange ex, String field) {
        if (!codeMatches(ex.state(), ex.param("mobile"), ex.param(field), false)) {
            return Reply.fail(Reply.BAD_PARAMETER, "验证码错误或已过期");
        }
        return Reply.ok(Json.obj());
    }

    private static Reply imageCode(Exchange ex) {
        Store st = store(ex.state());
        String key = st.token();
        String code = st.digits(4);
        synchronized (st) {
            st.imageCodes.put(key, code);
        }
        String host = ex.header("Host");
        String base = "http://" + (host == null ? "127.0.0.1:" + StubServer.port() : host) + "/";
        return Reply.ok(Json.obj("imageUrl", base + "ssl/imageCode.png?key=" + key, "key", key));
    }

    private static Reply imagePng(Exchange ex) throws IOException {
        String code = imageCode(ex.state(), ex.param("key"));
        if (code == null) {
            return Reply.raw(404, "text/plain;charset=UTF-8", new byte[0]);
        }
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(code, 14, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Reply.raw(200, "image/png", out.toByteArray());
    }

    private static boolean imageCodeMatches(State s, String key, String code) {
        String want = imageCode(s, key);
        return want != null && code != null && want.equals(code.trim());
    }

    private static Reply checkImageCode(Exchange ex) {
        if (!imageCodeMatches(ex.state(), ex.param("key"), ex.param("code"))) {
            return Reply.fail(Reply.BAD_PARAMETER, "图形验证码错误");
        }
        return Reply.ok(Json.obj());
    }

    private static String nameProblem(State s, String name) {
        if (name == null || name.trim().isEmpty()) {
            return "请输入用户名";
        }
        if (name.trim().length() < 2 || name.length() > 24 || name.matches(".*[\\s;,&=].*")) {
            return "用户名须为2到24个字符，不含空格和标点";
        }
        if (s.users().byName(name) != null) {
            return "用户名已被注册";
        }
        return null;
    }

    private static Reply isReg(Exchange ex) {
        String problem = nameProblem(ex.state(), ex.param("userName"));
        if (problem != null) {
            return Reply.fail(2, problem);
        }
        return Reply.ok("用户名可以使用", Json.obj());
    }

    /** Up to three free names built from the wanted one (or a plain stem). */
    private static List<String> suggestions(State s, String wanted) {
        Store st = store(s);
        String stem = wanted == null || wanted.trim().isEmpty() ? "新用户" : wanted.trim();
        List<String> out = new ArrayList<>();
        for (int i = 0; out.size() < 3 && i < 50; i++) {
            String n = stem + st.digits(i < 20 ? 3 : 5);
            if (s.users().byName(n) == null && !out.contains(n)) {
                out.add(n);
            }
        }
        return out;
    }

    private static Reply suggest(Exchange ex) {
        return Reply.ok(Json.obj("suggestUserName", String.join(",", suggestions(ex.state(), ex.param("userName")))));
    }

    private static Reply register(Exchange ex) {
        State s = ex.state();
        String mobile = mobile(ex.param("mobile"));
        if (!plausibleMobile(mobile)) {
            return Reply.fail(Reply.BAD_PARAMETER, "请输入正确的手机号码");
        }
        String password = ex.param("password", null);
        if (password == null) {
            password = ex.param("dPassword", null);
        }
        if (password == null) {
            return Reply.fail(Reply.BAD_PARAMETER, "请输入密码");
        }
        String vkey = ex.param("vkey", null);
        if (vkey != null && !imageCodeMatches(s, vkey, ex.param("vcode"))) {
            return Reply.fail(Reply.BAD_PARAMETER, "图形验证码错误");
        }
        String name = ex.param("userName", null);
        if (name != null) {
            String problem = nameProblem(s, name);
            if (problem != null) {
                return Reply.fail(2, problem, Json.obj());
            }
        }
        String code = ex.param("code", ex.param("smsCode", null));
        if (!codeMatches(s, mobile, code, true)) {
            return Reply.fail(Reply.BAD_PARAMETER, "短信验证码错误或已过期");
        }
        boolean generated = name == null;
        if (generated) {
            name = "ty_" + mobile.substring(Math.max(0, mobile.length() - 4)) + store(s).digits(4);
            while (s.users().byName(name) != null) {
                name = "ty_" + store(s).digits(8);
            }
        }
        UserStore.User u = s.users().add(name, password, mobile);
        if (u == null) {
            return Reply.fail(2, "用户名已被注册", Json.obj());
        }
        if (generated) {
            Store st = store(s);
            synchronized (st) {
                st.quickUsers.put(u.id, 1);
            }
        }
        UserStore.Session session = s.users().open(u);
        return Reply.ok("注册成功", UserStore.loginData(u, session));
    }

    private static Reply identityLogin(Exchange ex) {
        State s = ex.state();
        String mobile = mobile(ex.param("mobile"));
        String code = ex.param("code", ex.param("smsCode", null));
        if (!codeMatches(s, mobile, code, false)) {
            return Reply.fail(Reply.BAD_PARAMETER, "验证码错误或已过期");
        }
        List<UserStore.User> users = s.users().byMobile(mobile);
        if (users.isEmpty()) {
            // No account on this number: the app goes on to the registration form, which sends
            // the same code again, so it is not used up here.
            return Reply.envelope(200, true, 3, "该手机号尚未注册", Json.obj("mobile", mobile));
        }
        codeMatches(s, mobile, code, true);
        if (users.size() == 1) {
            UserStore.User u = users.get(0);
            return Reply.envelope(200, true, 1, "登录成功", UserStore.loginData(u, s.users().open(u)));
        }
        String token = mobileToken(s, mobile);
        List<String> names = namesOf(users);
        return Reply.envelope(200, true, 2, "请选择要登录的账号", Json.obj(
                "mobile", mobile, "mobileToken", token, "validateKey", token, "userNames", names, "users", names));
    }

    /**
     * ssl/identityLoginToken.do with a code (IdentityLoginCase): success only when it logs in; no
     * account is failure code 3, several accounts failure code 2 with the choice (the app keeps the
     * data of a code-2 failure and logs in with mobileToken and userName).
     */
    private static Reply tokenLogin(Exchange ex) {
        State s = ex.state();
        String mobile = mobile(ex.param("mobile"));
        String code = ex.param("code", ex.param("smsCode", null));
        if (!codeMatches(s, mobile, code, false)) {
            return Reply.fail(Reply.BAD_PARAMETER, "验证码错误或已过期");
        }
        List<UserStore.User> users = s.users().byMobile(mobile);
        if (users.isEmpty()) {
            return Reply.fail(3, "该手机号尚未注册", Json.obj("mobile", mobile));
        }
        codeMatches(s, mobile, code, true);
        if (users.size() == 1) {
            UserStore.User u = users.get(0);
            return Reply.ok("登录成功", UserStore.loginData(u, s.users().open(u)));
        }
        String token = mobileToken(s, mobile);
        List<String> names = namesOf(users);
        return Reply.fail(2, "请选择要登录的账号", Json.obj(
                "mobile", mobile, "mobileToken", token, "validateKey", token, "userNames", names, "users", names));
    }

    /** A new mobileToken (validateKey) for the number: later calls name the number by it. */
    private static String mobileToken(State s, String mobile) {
        Store st = store(s);
        String token = st.token();
        synchronized (st) {
            st.mobileTokens.put(token, mobile);
        }
        return token;
    }

    /** The names of the accounts, for the app to choose from. */
    private static List<String> namesOf(List<UserStore.User> users) {
        List<String> names = new ArrayList<>();
        for (UserStore.User u : users) {
            names.add(u.name);
        }
        return names;
    }

    /** The number a mobileToken (or validateKey) was given for, or null. */
    private static String tokenMobile(State s, String token) {
        if (token == null) {
            return null;
        }
        Store st = store(s);
        synchronized (st) {
            return st.mobileTokens.get(token);
        }
    }

    private static Reply identityNameLogin(Exchange ex) {
        State s = ex.state();
        String mobile = tokenMobile(s, ex.param("mobileToken", ex.param("validateKey", null)));
        UserStore.User u = s.users().byName(ex.param("userName", null));
        if (mobile == null || u == null || !mobile.equals(u.mobile)) {
            return Reply.fail(Reply.BAD_LOGIN, "登录已失效，请重新获取验证码");
        }
        return Reply.ok("登录成功", UserStore.loginData(u, s.users().open(u)));
    }

    private static Reply rename(Exchange ex) {
        UserStore.User u = ex.user();
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
        }
        Store st = store(ex.state());
        synchronized (st) {
            Integer q = st.quickUsers.get(u.id);
            if (q == null || q != 1) {
                return Reply.fail(Reply.FORBIDDEN, "该账号不能修改用户名");
            }
        }
        String newName = ex.param("newName", null);
        String problem = nameProblem(ex.state(), newName);
        if (problem != null) {
            return Reply.fail(2, problem);
        }
        UserStore.User n = ex.state().users().rename(u, newName);
        if (n == null) {
            return Reply.fail(2, "用户名已被注册");
        }
        synchronized (st) {
            st.quickUsers.put(n.id, 0);
        }
        UserStore.Session session = ex.state().users().open(n);
        return Reply.ok("修改成功", UserStore.loginData(n, session));
    }

    private static Reply easyRegUser(Exchange ex) {
        UserStore users = ex.state().users();
        UserStore.User u = ex.param("userId", null) != null
                ? users.byId(ex.intParam("userId", 0)) : users.byName(ex.param("userName", null));
        if (u == null) {
            return Reply.fail(Reply.NOT_FOUND, "用户不存在");
        }
        Store st = store(ex.state());
        int status;
        synchronized (st) {
            Integer q = st.quickUsers.get(u.id);
            status = q == null ? -1 : q;
        }
        return Reply.ok(Json.obj("userId", u.id, "userName", u.name, "status", status));
    }

    private static Reply passwordReset(Exchange ex) {
        UserStore users = ex.state().users();
        UserStore.Session session = users.sessionOf(ex.param("loginCookie", ex.param("Cookie", null)));
        UserStore.User u = session == null ? ex.user() : users.byId(session.userId);
        if (u == null) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
        }
        String old = ex.param("oldDPassword", ex.param("oldPassword", null));
        if (old == null || !u.passwordIs(old)) {
            return Reply.fail(Reply.BAD_LOGIN, "原密码错误");
        }
        String pw = ex.param("dPassword", ex.param("password", null));
        if (pw == null) {
            return Reply.fail(Reply.BAD_PARAMETER, "请输入新密码");
        }
        users.changePassword(u, pw);
        return Reply.ok("密码修改成功", Json.obj());
    }

    private static Reply forgotVerify(Exchange ex) {
        State s = ex.state();
        String mobile = mobile(ex.param("mobile"));
        if (!codeMatches(s, mobile, ex.param("smsCode", ex.param("code", null)), true)) {
            return Reply.fail(Reply.BAD_PARAMETER, "验证码错误或已过期");
        }
        List<UserStore.User> found = s.users().byMobile(mobile);
        if (found.isEmpty()) {
            return Reply.fail(Reply.NOT_FOUND, "该手机号没有绑定账号");
        }
        String token = mobileToken(s, mobile);
        List<String> names = namesOf(found);
        return Reply.ok(Json.obj("mobile", mobile, "mobileToken", token, "validateKey", token, "users", names));
    }

    private static Reply forgotReset(Exchange ex) {
        State s = ex.state();
        String mobile = tokenMobile(s, ex.param("mobileToken", ex.param("validateKey", null)));
        UserStore.User u = s.users().byName(ex.param("userName", null));
        if (u == null && mobile != null && s.users().byMobile(mobile).size() == 1) {
            u = s.users().byMobile(mobile).get(0);
        }
        if (mobile == null || u == null || !mobile.equals(u.mobile)) {
            return Reply.fail(Reply.BAD_LOGIN, "验证已失效，请重新获取验证码");
        }
        String pw = ex.param("dPassword", ex.param("password", null));
        if (pw == null) {
            return Reply.fail(Reply.BAD_PARAMETER, "请输入新密码");
        }
        s.users().changePassword(u, pw);
        return Reply.ok("密码已重置", Json.obj("userName", u.name));
    }
}
