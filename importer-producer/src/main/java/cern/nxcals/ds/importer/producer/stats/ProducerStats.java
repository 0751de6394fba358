package cern.nxcals.ds.importer.producer.stats;

import cern.nxcals.ds.importer.producer.dao.BatchDAO;
import cern.nxcals.ds.importer.producer.model.Metadata;

import java.util.Set;

/**
 * Metrics of the producer, by transfer group.
 */
public interface ProducerStats {

    void updateInitialProcessorMetrics(int groupId);

    void collectStatsFor(BatchDAO.Batch batch, int groupId);

    /**
     * Returns the number of metadata being processed for the group.
     */
    int updateProcessingMetadata(int groupId, Set<Metadata> processingMetadataKeys);

    void incrementPublishError(int groupId);

    void updateReadWriteErrors(int groupId);

    void resetReadTime(int groupId);
}
