/*
 * Reads Gozer's core settings from a Typesafe Config under the gozer-core path, each getter
 * reading its key again on every call. The constructor checks that path against the reference
 * configuration, so a missing key or a value of the wrong type fails at construction rather than
 * on first use.
 */
package net.belvalio.gozer.config;

import com.google.inject.Inject;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DefaultGozerCoreConfig implements GozerCoreConfig {

    private static final String ROUTE_DIR_KEY = "gozer-core.route.dir.location";
    private static final String POLLING_INTER_SECONDS_KEY = "gozer-core.route.dir.polling-interval-secs";
    private static final String FILTER_TIMEOUT_KEY = "gozer-core.filter.timeout";
    private static final String FILTER_QUEUE_SIZE_KEY = "gozer-core.filter.queue-size";
    private static final String FILTER_QUEUE_REJECTION_KEY = "gozer-core.filter.queue-size-rejection";
    private static final String FILTER_THREADPOOL_SIZE = "gozer-core.filter.threadpool-size";

    private final Config config;

    @Inject
    public DefaultGozerCoreConfig(Config config) {
        this.config = config;
        config.checkValid(ConfigFactory.defaultReference(), "gozer-core");
    }

    @Override
    public int pollingIntervalSeconds() {
        return config.getInt(POLLING_INTER_SECONDS_KEY);
    }

    @Override
    public List<String> dirsToLoadFrom() {
        // The key must hold a list of strings naming the directories to load filters from.
        return config.getStringList(ROUTE_DIR_KEY);
    }

    @Override
    public int getFilterTimeout() {
        // Accepts values with units and converts them to milliseconds, e.g. "2s" gives 2000; a
        // bare number is read as milliseconds.
        return (int) config.getDuration(FILTER_TIMEOUT_KEY, TimeUnit.MILLISECONDS);
    }

    @Override
    public int getFilterQueueSize() {
        // Passed as Hystrix's maximum queue size for the filter thread pool.
        return config.getInt(FILTER_QUEUE_SIZE_KEY);
    }

    @Override
    public int getFilterQueueRejection() {
        // Passed as Hystrix's queue size rejection threshold, which can refuse work before the
        // queue reaches its maximum size.
        return config.getInt(FILTER_QUEUE_REJECTION_KEY);
    }

    @Override
    public int getFilterThreadPoolSize() {
        return config.getInt(FILTER_THREADPOOL_SIZE);
    }
}
