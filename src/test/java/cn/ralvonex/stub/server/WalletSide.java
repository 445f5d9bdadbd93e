/*
 * Lets a test read one user's wallet in StubServer's state. Each single-field reader looks the
 * wallet up by user id through WalletEndpoints. It then reads one field while holding that
 * wallet's own lock. orders turns the user's orders into one printable line each.
 */
package cn.ralvonex.stub.server;

import java.util.ArrayList;
import java.util.List;

/** What the stand-in server holds of a user's wallet, as a person could read it: password, email, the SMS code it "sent", the orders. */
public final class WalletSide {

    private WalletSide() {
    }

    private static WalletEndpoints.Wallet wallet(int userId) {
        return WalletEndpoints.store(StubServer.state()).wallet(userId);
    }

    public static String password(int userId) {
        WalletEndpoints.Wallet w = wallet(userId);
        // Holding the wallet's lock makes this read see a value written under the same lock on
        // another thread, such as the server's.
        synchronized (w) {
            return w.password;
        }
    }

    public static String email(int userId) {
        WalletEndpoints.Wallet w = wallet(userId);
        synchronized (w) {
            return w.email;
        }
    }

    public static String smsCode(int userId) {
        WalletEndpoints.Wallet w = wallet(userId);
        synchronized (w) {
            return w.mobileCode;
        }
    }

    /** The kinds of the user's orders ("reward", "deposit", ...), oldest first. */
    public static List<String> orders(int userId) {
        List<String> kinds = new ArrayList<>();
        for (WalletEndpoints.Order o : WalletEndpoints.orders(StubServer.state(), userId)) {
            // Each line is kind, amount and state joined by single spaces, so a test compares
            // whole lines rather than kinds alone: kind "deposit", amount 100 and state "done"
            // give "deposit 100 done".
            kinds.add(o.kind + " " + o.amount + " " + o.state);
        }
        return kinds;
    }
}
