/*
 * Implements the monitoring Timer with MetricRegistry timers, returning a handle that records the
 * elapsed time when stopped.
 */
package net.belvalio.gozer.metrics;

import com.codahale.metrics.MetricRegistry;

import javax.inject.Inject;

import net.belvalio.gozer.monitoring.Timer;
import net.belvalio.gozer.monitoring.TimerContext;

public class MetricsTimer implements Timer {

    final private MetricRegistry registry;

    @Inject
    public MetricsTimer(MetricRegistry registry) {
        this.registry = registry;
    }

    @Override
    public TimerContext startTimer(String name) {
        com.codahale.metrics.Timer.Context context = registry.timer(name).time();
        // The method reference fills TimerContext's single method, so stopTimer calls
        // Context.stop.
        return context::stop;
    }
}
