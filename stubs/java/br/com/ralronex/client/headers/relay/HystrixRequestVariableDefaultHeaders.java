// Stand-in for the maker's header-relay library (not served by any registry): per-request map of the
// headers relayed to outgoing calls.
package br.com.ralronex.client.headers.relay;

import com.netflix.hystrix.strategy.concurrency.HystrixRequestContext;
import com.netflix.hystrix.strategy.concurrency.HystrixRequestVariableDefault;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds, for the current Hystrix request context, the headers (lower-case names) to pass on to
 * outgoing calls. The map is mutable.
 */
public final class HystrixRequestVariableDefaultHeaders extends HystrixRequestVariableDefault<Map<String, String>> {

    private static final HystrixRequestVariableDefaultHeaders INSTANCE = new HystrixRequestVariableDefaultHeaders();

    private HystrixRequestVariableDefaultHeaders() {
    }

    public static HystrixRequestVariableDefaultHeaders getInstance() {
        return INSTANCE;
    }

    @Override
    public Map<String, String> initialValue() {
        return new HashMap<>();
    }

    /**
     * Outside a request context (HystrixRequestContext.initializeContext() not called on this
     * thread) there are no headers to relay, so a new empty map is returned instead of failing.
     */
    @Override
    public Map<String, String> get() {
        if (!HystrixRequestContext.isCurrentThreadInitialized()) {
            return new HashMap<>();
        }
        return super.get();
    }
}
