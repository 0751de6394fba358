package cern.nxcals.ds.importer.retransmission.stats;

import cern.nxcals.ds.importer.producer.dao.BatchDAO;
import cern.nxcals.ds.importer.producer.model.Metadata;
import cern.nxcals.ds.importer.producer.stats.ProducerStats;

import java.util.Set;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * The EmptyProducerStats class is a no-operation implementation
 * of the ProducerStats interface.
 * It can be used in cases where specific metrics are not required.
 * It provides empty methods for all methods defined in the ProducerStats interface.
 */
@Component
@Primary
public class EmptyProducerStats implements ProducerStats {
    /**
     * No-op implementation of the updateInitialProcessorMetrics method.
     *
     * @param groupId The group id.
     */
    @Override
    public void updateInitialProcessorMetrics(int groupId) {
        //no op
    }


    /**
     * No-op implementation of the collectStatsFor method.
     *
     * @param batch The Batch object containing batch details.
     * @param groupId The group id.
     */
    @Override
    public void collectStatsFor(BatchDAO.Batch batch, int groupId) {
        //no op
    }

    /**
     *
     * No-op implementation of the updateProcessingMetadata method.
     *
     * @param groupId The group id.
     * @param processingMetadataKeys A set of processing metadata.
     * @return Always returns 0.
     */
    @Override
    public int updateProcessingMetadata(int groupId, Set<Metadata> processingMetadataKeys) {
        // Returns 0 for every group and ignores processingMetadataKeys, so anything reading this
        // count always sees zero processing metadata.
        return 0;
        //no op
    }

    /**
     * No-op implementation of the incrementPublishError method.
     */
    @Override
    public void incrementPublishError(int groupId) {
        //no op
    }

    /**
     * No-op implementation of the updateReadWriteErrors method.
     *
     * @param groupId The group id.
     */
    @Override
    public void updateReadWriteErrors(int groupId) {
        //no op
    }

    /**
     * No-op implementation of the resetReadTime method.
     */
    @Override
    public void resetReadTime(int groupId) {
        //no op
    }
}
