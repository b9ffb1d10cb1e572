/*
 * A servlet filter with no work of its own. init and destroy are empty, and every request goes on
 * down the chain unchanged.
 */
package net.belvalio.gozer.context;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Stands in front of every path and passes each request on.
 */
public class ContextLifecycleFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {
        // The same request and response objects are passed on, so later filters and servlets see
        // exactly what arrived.
        chain.doFilter(request, response);
    }

    @Override
    public void destroy() {
    }
}
