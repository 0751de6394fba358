/*
 * Contract for publishing metrics by name: gauges set to a value, counters increased by an amount.
 */
package cern.nxcals.common.metrics;

public interface MetricsRegistry {
    void updateGaugeTo(String metricName, double value);

    void updateGaugeTo(String metricName, long value);

    void incrementCounterBy(String metricName, double amountToIncrement);
}
