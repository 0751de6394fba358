package cern.nxcals.ds.importer.retransmission.listener;

import cern.nxcals.ds.importer.producer.listener.DataProducerListener;
import cern.nxcals.ds.importer.producer.listener.ProcessInfo;

import java.time.Instant;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * The EmptyDataProducerListener class is a no-operation implementation of the DataProducerListener interface.
 * It provides empty implementations for all methods defined in the DataProducerListener interface,
 * and can be used in cases where listener events don't need to be processed.
 * This class can be useful when certain listener event handling is not required.
 */
@Component
@Primary
public class EmptyDataProducerListener implements DataProducerListener {

    /**
     * No-operation implementation of the onInitialProcessingScheduled method.
     *
     * @param info            The ProcessInfo object containing information about the initial processing step.
     * @param scheduledTime   The time when the initial processing step is scheduled.
     */
    @Override
    public void onInitialProcessingScheduled(ProcessInfo info, Instant scheduledTime) {
    }

    /**
     * No-operation implementation of the onProcessingStart method.
     *
     * @param info The ProcessInfo object containing information about the processing step that has started.
     */
    @Override
    public void onProcessingStart(ProcessInfo info) {
    }

    /**
     * No-operation implementation of the onProcessingFinish method.
     *
     * @param info The ProcessInfo object containing information about the processing step that has finished.
     */
    @Override
    public void onProcessingFinish(ProcessInfo info) {
    }

    /**
     * No-operation implementation of the onShutdown method.
     *
     * @param info The ProcessInfo object containing information about the processing step.
     */
    @Override
    public void onShutdown(ProcessInfo info) {
    }
}
