package cern.nxcals.api.domain;

import lombok.Value;

/**
 * A validity window in nanoseconds since the epoch (UTC).
 */
@Value
public class TimeWindow {
    long startTimeNanos;
    long endTimeNanos;

    /**
     * From the epoch to the end of time.
     */
    public static TimeWindow infinite() {
        return new TimeWindow(0, Long.MAX_VALUE);
    }
}
