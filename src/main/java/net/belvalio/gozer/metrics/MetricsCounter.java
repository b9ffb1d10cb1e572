/*
 * Implements the monitoring Counter by incrementing named counters in the injected MetricRegistry.
 */
package net.belvalio.gozer.metrics;

import com.codahale.metrics.MetricRegistry;

import javax.inject.Inject;

import net.belvalio.gozer.monitoring.Counter;

public class MetricsCounter implements Counter {
    final private MetricRegistry registry;

    @Inject
    public MetricsCounter(MetricRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void increment(String name) {
        // counter(name) registers a counter on first use and returns that same counter on later
        // calls.
        registry.counter(name).inc();
    }
}
