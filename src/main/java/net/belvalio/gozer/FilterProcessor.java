/*
 * Runs the registered filters of one FilterType against a RequestContext, in the order the
 * FilterRegistry lists them. preRoute, route and postRoute each call runFilters, pass a
 * GozerException through unchanged and wrap any other Throwable in a GozerException with status
 * 500; error logs failures and throws nothing. runFilters calls processFilter for each class.
 * processFilter gets an instance from the FilterFactory, checks shouldFilter, then runs the filter
 * and times it. It then records an execution summary on the context and reports the status to the
 * FilterUsageNotifier.
 */
package net.belvalio.gozer;

import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;

import java.util.List;

import net.belvalio.gozer.context.Debug;
import net.belvalio.gozer.context.RequestContext;
import net.belvalio.gozer.exception.GozerException;
import net.belvalio.gozer.filters.FilterRegistry;
import net.belvalio.gozer.monitoring.Counter;
import net.belvalio.gozer.monitoring.Timer;
import net.belvalio.gozer.monitoring.TimerContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs all filters for a particular filterType. These filters may comprise of pre routing, routing, post
 * routing and error filters.
 */
public class FilterProcessor {

    protected static final Logger logger = LoggerFactory.getLogger(FilterProcessor.class);

    private final FilterUsageNotifier usageNotifier;
    private final FilterRegistry filterRegistry;
    private final FilterFactory filterFactory;
    private final Counter counter;
    private final Timer timer;

    @Inject
    public FilterProcessor(FilterUsageNotifier filterUsageNotifier, FilterRegistry filterRegistry,
        FilterFactory filterFactory, Counter counter, Timer timer) {
        this.usageNotifier = filterUsageNotifier;
        this.filterRegistry = filterRegistry;
        this.filterFactory = filterFactory;
        this.counter = counter;
        this.timer = timer;
    }

    public void postRoute(RequestContext ctx) throws GozerException {
        try {
            runFilters(FilterType.POST, ctx);
        } catch (Throwable e) {
            if (e instanceof GozerException) {
                throw (GozerException) e;
            } else {
                // The error code names the phase and the exception class, e.g. a
                // NullPointerException gives
                // UNCAUGHT_EXCEPTION_IN_POST_FILTER_java.lang.NullPointerException.
                throw new GozerException(e, 500, "UNCAUGHT_EXCEPTION_IN_POST_FILTER_" + e.getClass().getName(), this.counter);
            }
        }
    }

    /**
     * Unlike the other phases this never throws: a failing error filter is only logged.
     */
    public void error(RequestContext ctx) {
        try {
            runFilters(FilterType.ERROR, ctx);
        } catch (Throwable e) {
            logger.error(e.getMessage(), e);
        }
    }

    public void route(RequestContext ctx) throws GozerException {
        try {
            runFilters(FilterType.ROUTE, ctx);
        } catch (Throwable e) {
            if (e instanceof GozerException) {
                throw (GozerException) e;
            } else {
                throw new GozerException(e, 500, "UNCAUGHT_EXCEPTION_IN_ROUTE_FILTER_" + e.getClass().getName(), this.counter);
            }
        }
    }

    public void preRoute(RequestContext ctx) throws GozerException {
        try {
            runFilters(FilterType.PRE, ctx);
        } catch (Throwable e) {
            if (e instanceof GozerException) {
                throw (GozerException) e;
            } else {
                throw new GozerException(e, 500, "UNCAUGHT_EXCEPTION_IN_PRE_FILTER_" + e.getClass().getName(), this.counter);
            }
        }
    }
    
    /**
     * runs all filters of sType type.
     *
     * @param sType the filterType.
     * @return true if any filter returned Boolean true, otherwise false
     * @throws Throwable if a filter fails
     */
    public Object runFilters(FilterType sType, RequestContext ctx) throws Throwable {
        if (ctx.debugRouting()) {
            Debug.addRoutingDebug("Invoking {" + sType + "} type filters", ctx);
        }

        // Results are OR-ed, so any filter returning Boolean true makes the whole result true;
        // nulls and non-Boolean results are ignored. E.g. results false, "x", true give true.
        boolean bResult = false;
        List<Class<? extends IGozerFilter>> list = filterRegistry.getByFilterType(sType);
        // A type with no registered list runs nothing and returns false.
        if (list != null) {
            for (Class<? extends IGozerFilter> filter : list) {
                Object result = processFilter(filter, ctx);
                if (result != null && result instanceof Boolean) {
                    bResult |= (Boolean) result;
                }
            }
        }
        return bResult;
    }

    /**
     * Processes an individual GozerFilter. This method runs IGozerFilter::shouldFilter to determine whether the
     * filter should be ran.
     *
     * @param filterClass the class of the filter
     * @param ctx the RequestContext
     * @return the return value for an IGozerFilter run method
     * @throws GozerException if a exception occurs during of GozerFilter::runFilter
     */
    @VisibleForTesting
    Object processFilter(Class<? extends IGozerFilter> filterClass, RequestContext ctx) throws GozerException {
        boolean bDebug = ctx.debugRouting();
        long execTime = 0;
        String filterName = "";
        TimerContext context = null;
        // Created outside the try, so a failure here or in setRequestCtx propagates with no
        // notification, summary or debug entry.
        IGozerFilter filter = filterFactory.newInstance(filterClass);
        filter.setRequestCtx(ctx);
        try {

            filterName = filter.getClass().getSimpleName();
            if (filter.shouldFilter()) {
                long ltime = System.currentTimeMillis();
                // Keyed by the class's canonical name; the finally block stops it whether the
                // filter succeeds, fails or throws.
                context = timer.startTimer(filterClass.getCanonicalName());
                RequestContext copy = null;
                Object o = null;
                if (bDebug) {
                    Debug.addRoutingDebug("Filter " + filter.filterType() +
                        " " + filter.filterOrder() + " " + filterName, ctx);
                    // The snapshot is taken before the filter runs so compareContextState can
                    // report what the filter changed in the context.
                    copy = ctx.copy();
                }
                GozerFilterResult result;

                // GozerFilter subclasses are HystrixCommands, so execute runs their run method
                // under Hystrix's thread pool and timeout; a Hystrix timeout or rejection surfaces
                // as an exception caught below. Other filters are called directly.
                if(filter instanceof GozerFilter) {
                    result = ((GozerFilter) filter).execute();
                }
                else {
                    result = filter.run();
                }
                
                ExecutionStatus s = result.getStatus();
                // Measures only the run itself, not shouldFilter or instance creation.
                execTime = System.currentTimeMillis() - ltime;
                switch (s) {
                    case FAILED:
                        ctx.addFilterExecutionSummary(filterName, ExecutionStatus.FAILED.name(), execTime);
                        // Rethrows the exception the filter captured in its result; the catch
                        // below reports FAILED to the notifier and wraps it if it is not a
                        // GozerException.
                        throw result.getException();
                    case SUCCESS:
                        o = result.getResult();
                        ctx.addFilterExecutionSummary(filterName, ExecutionStatus.SUCCESS.name(), execTime);
                        if (bDebug) {
                            Debug.addRoutingDebug("Filter {" + filterName +
                                    " TYPE:" + filter.filterType() + " ORDER:" + filter.filterOrder() + "} Execution time = " + execTime + "ms", ctx);
                            Debug.compareContextState(filterName, copy, ctx);
                        }
                        break;
                    // Other statuses, such as DISABLED from the no-arg GozerFilterResult
                    // constructor, add no summary and return null but still reach the notifier.
                    default:
                        break;
                }
                usageNotifier.notify(filter, s);
                return o;
            }
            // shouldFilter returned false: no timer is started and null is returned below.
            usageNotifier.notify(filter, ExecutionStatus.SKIPPED);
        } catch (Throwable e) {
            if (bDebug) {
                Debug.addRoutingDebug("Running Filter failed " + filterName + " type:" + filter.filterType() +
                    " order:" + filter.filterOrder() + " " + e.getMessage(), ctx);
            }
            usageNotifier.notify(filter, ExecutionStatus.FAILED);
            if (e instanceof GozerException) {
                throw (GozerException) e;
            } else {
                // The error cause combines filterType() and the class's simple name with a colon.
                GozerException ex = new GozerException(e, "Filter threw Exception", 500, filter.filterType() + ":" + filterName, this.counter);
                ctx.addFilterExecutionSummary(filterName, ExecutionStatus.FAILED.name(), execTime);
                throw ex;
            }
        } finally {
            if (context != null) {
                context.stopTimer();
            }
        }
        return null;
    }

}
