package cern.nxcals.ds.importer.producer.listener;

import java.time.Instant;

/**
 * Told when the producer schedules, starts and finishes the processing of a group, and when it shuts down.
 */
public interface DataProducerListener {

    void onInitialProcessingScheduled(ProcessInfo info, Instant scheduledTime);

    void onProcessingStart(ProcessInfo info);

    void onProcessingFinish(ProcessInfo info);

    void onShutdown(ProcessInfo info);
}
