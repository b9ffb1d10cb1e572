/*
 * Entry servlet that runs every request through the filter phases in order: pre-route, route, then
 * post-route, all on one RequestContext built for that request. A GozerException from pre-route or
 * route skips the remaining phases. It hands the exception to the error filters and still runs
 * post-route before returning. Any other Throwable is wrapped in a status-500 GozerException and
 * sent to the error filters.
 */
package net.belvalio.gozer.http;

import com.google.inject.Inject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.belvalio.gozer.FilterProcessor;
import net.belvalio.gozer.context.RequestContext;
import net.belvalio.gozer.exception.GozerException;
import net.belvalio.gozer.monitoring.Counter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a {@link javax.servlet.Servlet} component that receives standard requests.
 */
public class GozerServlet extends HttpServlet {

    private static final long serialVersionUID = -3374242278843351500L;

    private static Logger LOG = LoggerFactory.getLogger(GozerServlet.class);

    private final FilterProcessor filterProcessor;

    private final Counter counter;

    @Inject
    public GozerServlet(final FilterProcessor filterProcessor, final Counter counter) {

        this.filterProcessor = filterProcessor;
        this.counter = counter;
    }

    /**
     * Service a {@link ServletRequest} and {@link ServletResponse} where
     *
     * @param servletRequest  must be an {@link HttpServletRequest}
     * @param servletResponse must be an {@link HttpServletResponse}
     */
    @Override
    public void service(ServletRequest servletRequest, ServletResponse servletResponse) throws ServletException, IOException {
        RequestContext context = new RequestContext();
        // The casts throw ClassCastException for non-HTTP requests, before any filter runs.
        context.init((HttpServletRequest) servletRequest, (HttpServletResponse) servletResponse);
        processRequest(context);
    }

    void processRequest(final RequestContext context) {
        try {
            context.setZuulEngineRan();

            try {
                filterProcessor.preRoute(context);
            } catch (GozerException e) {
                error(e, context);
                // Post-route still runs after a failure. A GozerException thrown from it reaches
                // the outer catch, which reports it as
                // UNHANDLED_EXCEPTION_net.belvalio.gozer.exception.GozerException with status 500.
                filterProcessor.postRoute(context);
                return;
            }

            try {
                filterProcessor.route(context);
            } catch (GozerException e) {
                error(e, context);
                filterProcessor.postRoute(context);
                return;
            }

            try {
                filterProcessor.postRoute(context);
            } catch (GozerException e) {
                error(e, context);
            }


        } catch (Throwable e) {
            // Wraps every other failure, including one thrown by the error filters during an
            // earlier phase. An IllegalStateException, for example, becomes cause
            // UNHANDLED_EXCEPTION_java.lang.IllegalStateException and is counted under that key.
            error(new GozerException(e, 500, "UNHANDLED_EXCEPTION_" + e.getClass().getName(), counter), context);
        }
    }

    private void error(GozerException e, final RequestContext context) {
        // The throwable is stored before the error filters run, so they can read it from the
        // context. Logging comes last, so a failing error filter skips the log line.
        context.setThrowable(e);
        filterProcessor.error(context);
        LOG.error(e.getMessage(), e);
    }

}
