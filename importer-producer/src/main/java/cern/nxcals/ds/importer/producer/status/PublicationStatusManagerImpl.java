/*
 * Records the outcome of one published batch by passing its status to the DAOs in a fixed order:
 * first the batch info, then the last logged values, then the variable locks. The producer runs
 * this on its update executor.
 */
package cern.nxcals.ds.importer.producer.status;

import cern.nxcals.ds.importer.producer.dao.BatchDAO;
import cern.nxcals.ds.importer.producer.dao.MetadataDAO;
import cern.nxcals.ds.importer.producer.model.Metadata;

import lombok.Value;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PublicationStatusManagerImpl implements PublicationStatusManager {

    private final BatchDAO batchDAO;
    private final MetadataDAO metadataDAO;

    @Autowired
    public PublicationStatusManagerImpl(BatchDAO batchDAO, MetadataDAO metadataDAO) {
        this.batchDAO = batchDAO;
        this.metadataDAO = metadataDAO;
    }

    @Override
    public void update(PublicationStatus status) {
        batchDAO.updateBatchInfo(status);
        batchDAO.updateLastLoggedValues(status);
        // The status's own metadata goes along as the group whose variables may be locked.
        metadataDAO.lockVariablesForChangesIfNeeded(status.getMetadata(), status);
    }

    /**
     * How many records of a batch were published and how many failed.
     */
    @Value
    public static class PublicationStatus {
        Metadata metadata;
        BatchDAO.Batch batch;
        /**
         * DataProducer fills this with the records converted minus those that failed.
         */
        int publishedCount;
        /**
         * The failures are counted per record, so this count can be non-zero while other records
         * of the batch were published.
         */
        int failedCount;
    }
}
