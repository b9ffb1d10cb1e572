/*
 * Binds the monitoring interfaces to their metrics-backed classes and provides one MetricRegistry
 * that all of them share.
 */
package net.belvalio.gozer.metrics;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;

import javax.inject.Singleton;

import net.belvalio.gozer.FilterUsageNotifier;
import net.belvalio.gozer.monitoring.Counter;
import net.belvalio.gozer.monitoring.Timer;

public class MetricsModule extends AbstractModule {

    private final MetricRegistry registry;

    /**
     * Uses a fresh, empty registry.
     */
    public MetricsModule() {
        registry = new MetricRegistry();
    }

    /**
     * Lets the caller pass in a registry it keeps and reads.
     */
    public MetricsModule(MetricRegistry registry) {
        this.registry = registry;
    }

    @Override
    protected void configure() {
        this.bind(FilterUsageNotifier.class).to(MetricsFilterUsageNotifier.class);
        this.bind(Timer.class).to(MetricsTimer.class);
        this.bind(Counter.class).to(MetricsCounter.class);
    }

    /**
     * Always hands back the module's registry, so counters, timers and the notifier write to it.
     */
    @Provides
    @Singleton
    MetricRegistry provideMetricsRegistry() {
        return this.registry;
    }

}
