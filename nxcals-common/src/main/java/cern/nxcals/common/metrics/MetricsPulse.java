/*
 * Polls each registered supplier on the shared executor at a fixed rate and writes the value to
 * the registry as a long gauge under its name.
 */
package cern.nxcals.common.metrics;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class MetricsPulse {

    private final ScheduledExecutorService executor;
    private final MetricsRegistry metricsRegistry;

    @SuppressWarnings("FutureReturnValueIgnored")
    public void register(String metricName, Supplier<Long> metricSupplier, int unitCount, TimeUnit unit) {
        // The first run comes after one unit, then one every unitCount units; a supplier that
        // throws stops its own schedule.
        executor.scheduleAtFixedRate(() -> publishMetric(metricName, metricSupplier), 1, unitCount, unit);
    }

    private void publishMetric(String metricName, Supplier<Long> metricSupplier) {
        long value = metricSupplier.get();
        log.debug("Metric {}={}", metricName, value);
        metricsRegistry.updateGaugeTo(metricName, value);
    }

}
