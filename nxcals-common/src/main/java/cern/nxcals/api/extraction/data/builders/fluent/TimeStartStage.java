package cern.nxcals.api.extraction.data.builders.fluent;

import cern.nxcals.api.utils.TimeUtils;

import java.time.Instant;

import lombok.NonNull;

/**
 * Use this stage to specify the start of the requested data period.
 *
 */
public class TimeStartStage<N extends Stage<?, T>, T> extends Stage<N, T> {

    /**
     * Keeps next so the end-time stage can return it once the window is complete.
     */
    TimeStartStage(N next) {
        super(next);
    }

    /**
     * Set the start time of the requested data period.
     *
     * @param startTime {@link Instant}
     * @return {@link TimeEndStage}
     */
    public TimeEndStage<N, T> startTime(@NonNull Instant startTime) {
        data().setStartTime(startTime);
        // The time is written to the shared data; the end stage receives only next, not this
        // stage.
        return new TimeEndStage<>(next());
    }

    /**
     * Set the start time of the requested data period.
     *
     * @param nanos - epoch time in nanoseconds
     * @return {@link TimeEndStage}
     */
    public TimeEndStage<N, T> startTime(long nanos) {
        // The nanos are converted first, so every overload goes through the Instant form and its
        // null check.
        return startTime(TimeUtils.getInstantFromNanos(nanos));
    }

    /**
     * Set the start time of the requested data period.
     *
     * @param startTimeUtc - start time of the requested data period in <code>yyyy-MM-dd HH:mm:ss.SSSSSSSSS</code> UTC
     *                     format
     * @return {@link TimeEndStage}
     */
    public TimeEndStage<N, T> startTime(@NonNull String startTimeUtc) {
        // The string must match the UTC pattern in the doc; parsing is left to TimeUtils.
        return startTime(TimeUtils.getInstantFromString(startTimeUtc));
    }

    /**
     * Specifies that the data should be fetched from the exact single point in time.
     *
     * @param timeStamp - point in time for which data should be fetched
     * @return N - the next stage
     */
    public N atTime(@NonNull Instant timeStamp) {
        // Chains through the end stage with a zero duration and returns next directly.
        return startTime(timeStamp).duration(0);
    }

    /**
     * Specifies that the data should be fetched from the exact single point in time.
     *
     * @param nanos - epoch time in nanoseconds
     * @return N - the next stage
     */
    public N atTime(long nanos) {
        return atTime(TimeUtils.getInstantFromNanos(nanos));
    }

    /**
     * Specifies that the data should be fetched from the exact single point in time.
     *
     * @param timeStampUtc - point in time for which data should be fetched in <code>yyyy-MM-dd HH:mm:ss.SSSSSSSSS</code>
     *                     UTC format
     * @return N - the next stage
     */
    public N atTime(@NonNull String timeStampUtc) {
        return atTime(TimeUtils.getInstantFromString(timeStampUtc));
    }
}
