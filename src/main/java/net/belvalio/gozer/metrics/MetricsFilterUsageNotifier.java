/*
 * Records filter runs in the MetricRegistry as one counter per filter class and outcome.
 */
package net.belvalio.gozer.metrics;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Inject;

import net.belvalio.gozer.ExecutionStatus;
import net.belvalio.gozer.FilterUsageNotifier;
import net.belvalio.gozer.IGozerFilter;

public class MetricsFilterUsageNotifier implements FilterUsageNotifier {

    final private MetricRegistry metricRegistry;

    @Inject
    public MetricsFilterUsageNotifier(MetricRegistry metricRegistry) {
        this.metricRegistry = metricRegistry;
    }


    @Override
    public void notify(IGozerFilter filter, ExecutionStatus status) {
        // For a filter of class a.b.MyFilter, SUCCESS increments a.b.MyFilter.ran and FAILED
        // increments a.b.MyFilter.failed; any other status is not counted.
        if (status.equals(ExecutionStatus.SUCCESS)) {
            metricRegistry.counter(filter.getClass().getCanonicalName() + ".ran").inc();
        } else if (status.equals(ExecutionStatus.FAILED)) {
            metricRegistry.counter(filter.getClass().getCanonicalName() + ".failed").inc();
        }
    }
}
