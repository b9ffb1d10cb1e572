/*
 * Keeps debug text inside the request context. Each kind is a list of strings under its own key,
 * created on first use, so it lasts exactly as long as the RequestContext. compareContextState
 * compares a snapshot from RequestContext.copy with the live context.
 */
package net.belvalio.gozer.context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Debug lines kept in the request context under "routingDebug" and "requestDebug".
 */
public class Debug {

    public static void addRoutingDebug(String line, RequestContext ctx) {
        lines("routingDebug", ctx).add(line);
    }

    public static void addRequestDebug(String line, RequestContext ctx) {
        lines("requestDebug", ctx).add(line);
    }

    /**
     * Adds a routing debug line for each value the filter added or changed.
     */
    public static void compareContextState(String filterName, RequestContext before, RequestContext ctx) {
        List<String> changes = new ArrayList<>();
        for (Map.Entry<String, Object> entry : ctx.entrySet()) {
            // Objects.equals also handles null values. A key the filter removed is not in ctx, so
            // it gives no line.
            if (!Objects.equals(entry.getValue(), before.get(entry.getKey()))) {
                changes.add(filterName + (before.containsKey(entry.getKey()) ? " changed {" : " added {")
                    + entry.getKey() + "} = " + entry.getValue());
            }
        }
        // Lines are added only after the loop. Adding may put the routingDebug key into ctx, and a
        // HashMap changed during its own entrySet iteration throws
        // ConcurrentModificationException.
        changes.forEach(line -> addRoutingDebug(line, ctx));
    }

    private static List<String> lines(String key, RequestContext ctx) {
        return (List<String>) ctx.computeIfAbsent(key, k -> new ArrayList<String>());
    }
}
