package cern.nxcals.ds.importer.producer.dao;

import cern.nxcals.ds.importer.common.model.BatchData;
import cern.nxcals.ds.importer.producer.model.Metadata;
import cern.nxcals.ds.importer.producer.model.VariableData;
import cern.nxcals.ds.importer.producer.status.PublicationStatusManagerImpl;

import java.time.Duration;
import java.time.Instant;

import lombok.Builder;
import lombok.Value;

/**
 * Reads the values of a transfer group window by window, and records what was published.
 */
public interface BatchDAO {

    /**
     * The values of the group stamped in (from, to].
     */
    Batch getBatchFor(Metadata md, Instant from, Instant to);

    /**
     * The same, for the variables checked up to checkedTo.
     */
    Batch getBatchFor(Metadata checkedAt, Instant checkedTo, Instant from, Instant to);

    void updateBatchInfo(PublicationStatusManagerImpl.PublicationStatus status);

    void updateLastLoggedValues(PublicationStatusManagerImpl.PublicationStatus status);

    /**
     * The values read for a window; the cause is set when reading failed.
     */
    @Value
    @Builder
    class Batch {
        Metadata metadata;
        Instant from;
        BatchData<VariableData> batchData;
        PublicationTime publicationTime;
        Duration queryTime;
        Exception cause;
    }

    /**
     * The stamp up to which a batch publishes the group.
     */
    @Value
    class PublicationTime {
        /**
         * Nothing to publish: the group has no more windows to read.
         */
        public static final PublicationTime NONE = new PublicationTime(null);

        Instant time;
    }
}
