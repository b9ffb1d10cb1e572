package net.belvalio.gozer;

/**
 * Callback which can be fired on every Filter success/fail.
 */
public interface FilterUsageNotifier {

    /**
     * Called Per GozerFilter Invocation
     * @param filter the GozerFilter that generated the callback
     * @param status the status of the filter
     */
    void notify(IGozerFilter filter, ExecutionStatus status);

}
