/*
 * Stand-in for the app's server (see README): not the real service. Keeps the stores of the
 * feature areas that State doesn't hold itself (registration codes, wallets, circles, blogs,
 * questions): one set per State, so each StubServer.start begins with fresh, newly seeded data.
 */
package cn.ralvonex.stub.server;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

/** A store is made (and seeded) on first use for a State and dropped with it. */
final class FeatureStores {

    private static final Map<State, Map<Class<?>, Object>> STORES = new WeakHashMap<>();

    private FeatureStores() {
    }

    /** The state's store of the given type, made by make on first use. */
    static synchronized <T> T of(State state, Class<T> type, Function<State, T> make) {
        Map<Class<?>, Object> m = STORES.computeIfAbsent(state, k -> new java.util.HashMap<>());
        Object o = m.get(type);
        if (o == null) {
            o = make.apply(state);
            m.put(type, o);
        }
        return type.cast(o);
    }
}
