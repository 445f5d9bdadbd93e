/*
 * Stand-in for the app's server (see README): not the real service. A small HTTP server on the
 * JDK's com.sun.net.httpserver that answers the app's requests from its own in-memory state.
 */
package cn.ralvonex.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Listens on 127.0.0.1, port 18080 unless told otherwise (the app's default_server_url and
 * https_default_server_url are http://127.0.0.1:18080/), and on the next port for the live rooms' pushed messages. Run it with
 * {@code java -cp stubs/server/target/classes cn.ralvonex.stub.server.StubServer [port]}; tests
 * call {@link #start(int)} and {@link #stop()}.
 * <p>
 * Paths: repeated slashes are collapsed (the app builds "…//proxy/…" from some constants), a
 * trailing slash is dropped, and a leading "v/" is dropped too (the real base URL ended in /v/,
 * and some hard-coded URLs keep it). Unknown paths answer 404 with the failure envelope.
 */
public final class StubServer {

    public static final int DEFAULT_PORT = 18080;

    /** The feature areas; a part that adds endpoints adds its class here. */
    private static final Routes.Feature[] FEATURES = {
            new StartEndpoints(),
            new ForumTabEndpoints(),
            new ThreadExtraEndpoints(),
            new MarkEndpoints(),
            new ProfileEndpoints(),
            new AlbumEndpoints(),
            new FriendEndpoints(),
            new MessageEndpoints(),
            new RemindEndpoints(),
            new MoodEndpoints(),
            new LoginEndpoints(),
            new ForumNavEndpoints(),
            new RecommendEndpoints(),
            new BoardEndpoints(),
            new ThreadEndpoints(),
            new RegisterEndpoints(),
            new ComposeEndpoints(),
            new WalletEndpoints(),
            new MicrobbsEndpoints(),
            new CirclePostEndpoints(),
            new BlogEndpoints(),
            new QaEndpoints(),
            new PublicAccountEndpoints(),
            new SettingsEndpoints(),
            new LiveEndpoints(),
            new ReaderEndpoints(),
            new VideoEndpoints(),
            new YingKeEndpoints(),
            new PreferEndpoints(),
            new BrowseEndpoints(),
            new ComposeVoteEndpoints(),
            new MoneyEndpoints(),
            new AccountEndpoints(),
            new LiveHostEndpoints(),
            new ReadingEndpoints(),
            new NoticeEndpoints(),
            new AdEndpoints(),
            new ThreadxEndpoints(),
            new FollowFeedEndpoints(),
            new CmsEndpoints(),
            new RedPacketEndpoints(),
            new ZuanLevelEndpoints(),
            new WalletPageEndpoints(),
    };

    private static HttpServer server;
    private static ExecutorService pool;
    private static State state;
    private static Routes routes;
    private static volatile boolean logRequests;

    private StubServer() {
    }

    /**
     * Starts the server on 127.0.0.1 with freshly seeded state. Port 0 takes any free port.
     *
     * @return the port it listens on
     * @throws IllegalStateException when it is already running
     */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already running on port " + port());
        }
        Routes r = new Routes();
        for (Routes.Feature f : FEATURES) {
            f.register(r);
        }
        State s = State.seeded();
        HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService p = Executors.newFixedThreadPool(8, run -> {
            Thread t = new Thread(run, "stub-server");
            t.setDaemon(true);
            return t;
        });
        h.setExecutor(p);
        h.createContext("/", StubServer::serve);
        h.start();
        LiveHostEndpoints.Push.start(s, port == 0 ? 0 : port + 1);
        routes = r;
        state = s;
        server = h;
        pool = p;
        return h.getAddress().getPort();
    }

    /** Stops the server, if it runs; its state is dropped. */
    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        LiveHostEndpoints.Push.stop();
        pool.shutdownNow();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = null;
        pool = null;
        state = null;
        routes = null;
    }

    /** The port it listens on, or -1 when it isn't running. */
    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** The running server's state (for tests that look behind the answers), or null. */
    public static synchronized State state() {
        return state;
    }

    public static void main(String[] args) throws IOException {
        int port = DEFAULT_PORT;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else if (System.getProperty("stub.port") != null) {
            port = Integer.parseInt(System.getProperty("stub.port"));
        }
        logRequests = !"false".equals(System.getProperty("stub.log"));
        int p = start(port);
        System.out.println("Stand-in for the app's server listening on http://127.0.0.1:" + p + "/");
        System.out.println("Sample users: alice/alice123, bob/bob123, carol/carol123, dave/dave123");
    }

    /** "//v//forumStand/list/" → "forumStand/list". */
    static String normalise(String rawPath) {
        String p = rawPath == null ? "" : rawPath.replaceAll("/{2,}", "/");
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        if (p.startsWith("v/")) {
            p = p.substring(2);
        }
        return p;
    }

    /**
     * The request's path as sent. A request line "//forumStand//content?…" parses as a URI with
     * authority "forumStand", so the authority is put back in front of the path.
     */
    static String rawPath(URI uri) {
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        if (uri.getScheme() == null && uri.getRawAuthority() != null) {
            path = "//" + uri.getRawAuthority() + path;
        }
        return path;
    }

    private static void serve(HttpExchange http) throws IOException {
        State s;
        Routes r;
        synchronized (StubServer.class) {
            s = state;
            r = routes;
        }
        String path = normalise(rawPath(http.getRequestURI()));
        Reply reply;
        try {
            Routes.Endpoint e = r == null ? null : r.find(path);
            if (e == null) {
                reply = Reply.envelope(404, false, Reply.NOT_FOUND, "no such endpoint: " + path, Json.obj());
            } else {
                reply = e.handle(new Exchange(s, http, path));
            }
        } catch (Exception ex) {
            StringWriter w = new StringWriter();
            ex.printStackTrace(new PrintWriter(w));
            System.err.println(w);
            reply = Reply.envelope(500, false, 500, "server error: " + ex, Json.obj());
        }
        if (logRequests) {
            System.out.println(http.getRequestMethod() + " /" + path + " -> " + reply.status);
        }
        http.getResponseHeaders().set("Content-Type", reply.contentType);
        byte[] body = reply.body;
        if ("HEAD".equals(http.getRequestMethod())) {
            http.sendResponseHeaders(reply.status, -1);
        } else {
            http.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = http.getResponseBody()) {
                    out.write(body);
                }
            }
        }
        http.close();
    }
}
