package cern.nxcals.common.metrics;

import com.google.common.util.concurrent.AtomicDouble;

import io.micrometer.core.instrument.Counter;
import io.micrometer.core.instrument.MeterRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link MetricsRegistry} backed by a Micrometer {@link MeterRegistry}. Gauges and counters are registered
 * lazily, once per metric name, and then reused.
 */
public final class MicrometerMetricsRegistry implements MetricsRegistry {

    private static final Logger log = LoggerFactory.getLogger(MicrometerMetricsRegistry.class);
    private static final String EXCEPTION_MESSAGE_METRIC_NAME_REQUIRED = "Metric name should not be null, empty or whitespace only!";

    /**
     * These maps hold strong references to the gauge state. Micrometer keeps gauge objects only
     * weakly, so without them the gauges could be collected and report NaN.
     */
    private final Map<String, AtomicDouble> gaugeMetricsDoubleMap = new ConcurrentHashMap<>();
    private final Map<String, AtomicLong> gaugeMetricsLongMap = new ConcurrentHashMap<>();
    private final Map<String, Counter> counterMetricsMap = new ConcurrentHashMap<>();

    @NonNull
    private final MeterRegistry meterRegistry;

    public MicrometerMetricsRegistry(MeterRegistry meterRegistry) {
        this.meterRegistry = meterRegistry;
    }

    @Override
    public void updateGaugeTo(String metricName, double value) {
        // Blank names are rejected before anything is registered with the meter registry.
        if (StringUtils.isBlank(metricName)) {
            throw new IllegalArgumentException(EXCEPTION_MESSAGE_METRIC_NAME_REQUIRED);
        }

        // the Gauge object is not saved as an instance variable because the only operation we need is
        // registering to meter registry and then just forget about it

        // the AtomicDouble instance value will be modified and the change monitored by meter registry
        gaugeMetricsDoubleMap.computeIfAbsent(metricName, key -> meterRegistry.gauge(key, new AtomicDouble(0)))
                .set(value);
    }

    @Override
    public void updateGaugeTo(String metricName, long value) {
        if (StringUtils.isBlank(metricName)) {
            throw new IllegalArgumentException(EXCEPTION_MESSAGE_METRIC_NAME_REQUIRED);
        }

        // the Gauge object is not saved as an instance variable because the only operation we need is
        // registering to meter registry and then just forget about it

        // the AtomicLong instance value will be modified and the change monitored by meter registry
        gaugeMetricsLongMap.computeIfAbsent(metricName, key -> meterRegistry.gauge(key, new AtomicLong(0L)))
                .set(value);
    }

    @Override
    public void incrementCounterBy(String metricName, double amountToIncrement) {
        if (StringUtils.isBlank(metricName)) {
            throw new IllegalArgumentException(EXCEPTION_MESSAGE_METRIC_NAME_REQUIRED);
        }

        // The counter is registered on first use and reused afterwards. A negative amount is
        // passed on unchanged.
        counterMetricsMap.computeIfAbsent(metricName, meterRegistry::counter).increment(amountToIncrement);
    }

}
