/*
 * Stand-in for the app's server (see README): not the real service. Logging in.
 */
package cn.ralvonex.stub.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * {@code ssl/login.do} (POST, on the app's https_default_server_url), from UserConnector.fastLogin
 * (splash: the saved user), login and loginEncrypt (login screen). Form: userName, and password
 * (plain) or dPassword (the password as the app's CompressEncrypt.encrypthexstring gives it), and
 * on a re-login key and loginCookie (the saved session). The answer's data is what User.parse
 * reads: userId, userName, key, cookie (see UserStore for its form), userType, mobile and the
 * message counts. A wrong name or password is refused with the failure envelope, code 101.
 * <p>
 * dPassword is opaque to this stand-in: it is accepted when it is the password itself, or hex text
 * whose bytes are the password's UTF-8 bytes (also XORed with the key of the app's CompressEncrypt),
 * or those bytes gzip- or zlib-compressed.
 * <p>
 * {@code ssl/thirdLogin.do?accessToken&expiresIn&openId&appId} (UserConnector.loginOpenHttps, a
 * QQ or Weibo login): any token is taken; the platform's user (appId_openId) is made on the first
 * login and logged in, with data as ssl/login.do.
 */
final class LoginEndpoints implements Routes.Feature {

    @Override
    public void register(Routes routes) {
        routes.add("ssl/login.do", LoginEndpoints::login);
        routes.add("ssl/thirdLogin.do", LoginEndpoints::thirdLogin);
    }

    private static Reply thirdLogin(Exchange ex) {
        UserStore users = ex.state().users();
        String openId = ex.param("openId", null);
        if (ex.param("accessToken", null) == null || openId == null) {
            return Reply.fail(Reply.BAD_PARAMETER, "授权无效");
        }
        String name = ex.param("appId", "sso") + "_" + openId;
        UserStore.User user = users.byName(name);
        if (user == null) {
            user = users.add(name, java.util.UUID.randomUUID().toString(), null);
        }
        return Reply.ok("登录成功", UserStore.loginData(user, users.open(user)));
    }

    private static Reply login(Exchange ex) {
        UserStore users = ex.state().users();
        String name = ex.param("userName", null);
        String password = ex.param("password");
        String dPassword = ex.param("dPassword");
        String loginCookie = ex.param("loginCookie");
        boolean hasPassword = (password != null && !password.isEmpty()) || (dPassword != null && !dPassword.isEmpty());

        UserStore.User user;
        if (name == null) {
            UserStore.Session old = users.sessionOf(loginCookie);
            if (old == null) {
                return Reply.fail(Reply.BAD_PARAMETER, "请输入用户名");
            }
            user = users.byId(old.userId);
        } else {
            user = users.byName(name);
            if (user == null) {
                return Reply.fail(Reply.BAD_LOGIN, "用户名或密码错误");
            }
            if (hasPassword) {
                boolean ok = (password != null && user.passwordIs(password))
                        || (dPassword != null && matchesEncoded(user, dPassword));
                if (!ok) {
                    return Reply.fail(Reply.BAD_LOGIN, "用户名或密码错误");
                }
            } else {
                // A re-login with the saved session only: it must be live and this user's.
                UserStore.Session old = users.sessionOf(loginCookie);
                String key = ex.param("key");
                if (old == null || old.userId != user.id || (key != null && !key.equals(user.key))) {
                    return Reply.fail(Reply.BAD_LOGIN, "登录已失效，请重新输入密码");
                }
            }
        }
        if (user == null) {
            return Reply.fail(Reply.BAD_LOGIN, "用户名或密码错误");
        }
        UserStore.Session session = users.open(user);
        return Reply.ok("登录成功", UserStore.loginData(user, session));
    }

    private static boolean matchesEncoded(UserStore.User user, String encoded) {
        for (String candidate : decodings(encoded.trim())) {
            if (user.passwordIs(candidate)) {
                return true;
            }
        }
        return false;
    }

    /** The key of the app's CompressEncrypt. */
    private static final byte[] APP_KEY = {0x5a, 0x13, 0x6c, 0x2f, 0x71, 0x48, 0x0e, 0x39};

    private static List<String> decodings(String s) {
        List<String> out = new ArrayList<>();
        out.add(s);
        byte[] bytes = hex(s);
        if (bytes != null) {
            out.add(new String(bytes, StandardCharsets.UTF_8));
            // CompressEncrypt.encrypthexstring: the UTF-8 bytes XORed with the app's key, as hex.
            byte[] x = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                x[i] = (byte) (bytes[i] ^ APP_KEY[i % APP_KEY.length]);
            }
            out.add(new String(x, StandardCharsets.UTF_8));
            String g = unpack(GZIPInputStream::new, bytes);
            if (g != null) {
                out.add(g);
            }
            String z = unpack(InflaterInputStream::new, bytes);
            if (z != null) {
                out.add(z);
            }
        }
        return out;
    }

    private static byte[] hex(String s) {
        if (s.isEmpty() || s.length() % 2 != 0) {
            return null;
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            b[i] = (byte) (hi * 16 + lo);
        }
        return b;
    }

    private interface StreamFactory {
        InputStream open(InputStream in) throws IOException;
    }

    private static String unpack(StreamFactory f, byte[] bytes) {
        try (InputStream in = f.open(new ByteArrayInputStream(bytes))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
