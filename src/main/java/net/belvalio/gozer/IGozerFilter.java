package net.belvalio.gozer;

import net.belvalio.gozer.context.RequestContext;

/**
 * Filter interface that all gozer filter must implement.
 */
public interface IGozerFilter extends Comparable<IGozerFilter> {

    /**
     * Should we execute this filter
     *
     * @return true if the filter should be executed
     */
    boolean shouldFilter();

    /**
     * Type of filter, see {@link net.belvalio.gozer.FilterType}
     *
     * @return filter type
     */
    FilterType filterType();

    /**
     * Filters will run in ascending order. Filter ordering will always be determined by which type of filter it is. e.g {@link net.belvalio.gozer.FilterType#PRE}
     *
     * @return filter order
     */
    int filterOrder();

    /**
     * Used to determine whether we should compile the classes.
     *
     * @return false for dynamic filters
     */
    default boolean isStaticFilter() {
        // Defaults to static; per the doc above, dynamic filters return false.
        return true;
    }

    /**
     * Sets the RequestContext the filter works with.
     *
     * @param ctx the current RequestContext that is running through the Gozer FilterChain
     */
    void setRequestCtx(RequestContext ctx);

    /**
     * The method you should implement for your filter
     *
     * @return The object however you must cast to the specified type in GozerFilterResult if needed, else null will be returned.
     */
    GozerFilterResult run();

    @Override
    default int compareTo(IGozerFilter filter) {
        // A negative result sorts this filter first. For example, orders 5 and 10 give -1, so 5
        // runs before 10.
        return Integer.compare(filterOrder(), filter.filterOrder());
    }

}
