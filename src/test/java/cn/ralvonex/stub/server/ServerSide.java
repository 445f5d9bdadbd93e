package cn.ralvonex.stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the stand-in server holds, as a person could read it: the codes it "sent", the feedback it took. */
public final class ServerSide {

    private ServerSide() {
    }

    public static String sms(String mobile) {
        return RegisterEndpoints.lastSmsCode(StubServer.state(), mobile);
    }

    public static String picture(String key) {
        return RegisterEndpoints.imageCode(StubServer.state(), key);
    }

    /** Takes the public account of that id off the server; running what it returns puts it back. */
    public static Runnable withoutPublicAccount(int id) {
        PublicAccountEndpoints.Store store = PublicAccountEndpoints.store(StubServer.state());
        synchronized (store) {
            PublicAccountEndpoints.Account account = store.accounts.remove(id);
            return () -> {
                synchronized (store) {
                    store.accounts.put(id, account);
                }
            };
        }
    }

    public static List<Map<String, Object>> feedback() {
        SettingsEndpoints.Store store = SettingsEndpoints.store(StubServer.state());
        synchronized (store) {
            return new ArrayList<>(store.feedback);
        }
    }

    /** Puts count posts on the blog of that id, titled title + 1.. and posted a minute apart, the first at time. */
    public static void blogPosts(int blogId, String title, int count, long time) {
        BlogEndpoints.Store store = BlogEndpoints.store(StubServer.state());
        for (int i = 1; i <= count; i++) {
            store.addPost(store.blogs.get(blogId), title + i, title + i, time + i * 60_000L);
        }
    }
}
