/*
 * Turns on per-request debugging when the request has the query parameter d=true, and prints the
 * collected debug lines after routing. The outer filter runs in the PRE phase and sets both debug
 * flags on the shared ctx. The nested DebugStatus runs in the POST phase and writes the
 * routingDebug and requestDebug lists to standard output, one line per entry.
 */
package net.belvalio.gozer.filters;

import com.google.inject.Inject;

import java.util.List;

import net.belvalio.gozer.FilterType;
import net.belvalio.gozer.GozerFilter;
import net.belvalio.gozer.config.GozerCoreConfig;

public class DebugFilter extends GozerFilter {

    @Inject
    public DebugFilter(GozerCoreConfig config) {
        super(config);
    }

    @Override
    public FilterType filterType() {
        return FilterType.PRE;
    }

    @Override
    public int filterOrder() {
        return 1;
    }

    @Override
    public boolean shouldFilter() {
        // Only the exact lowercase string true matches; a missing parameter gives null and the
        // filter is skipped.
        return "true".equals(ctx.getRequest().getParameter("d"));
    }

    @Override
    public Object runFilter() {
        ctx.setDebugRequest(true);
        ctx.setDebugRouting(true);
        return null;
    }

    public static class DebugStatus extends GozerFilter {

        @Inject
        public DebugStatus(GozerCoreConfig config) {
            super(config);
        }

        @Override
        public FilterType filterType() {
            return FilterType.POST;
        }

        @Override
        public int filterOrder() {
            // Uses the largest possible int as its order value.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean shouldFilter() {
            // Needs both a routingDebug entry and the routing flag, so requestDebug lines on their
            // own are never printed.
            return ctx.get("routingDebug") != null && ctx.debugRouting();
        }

        @Override
        public Object runFilter() {
            dumpRoutingDebug();
            dumpRequestDebug();
            return null;
        }

        private void dumpRoutingDebug() {
            // Unchecked cast: a routingDebug value that is not a List fails here with
            // ClassCastException.
            List<String> debug = (List<String>) ctx.get("routingDebug");
            if(debug != null) {
                for(String s : debug) {
                    System.out.println(s);
                }
            }
        }

        private void dumpRequestDebug() {
            List<String> debug = (List<String>) ctx.get("requestDebug");
            if(debug != null) {
                for(String s : debug) {
                    System.out.println(s);
                }
            }
        }
    }
}
