package cern.nxcals.ds.importer.producer.status;

/**
 * Records the outcome of publishing a batch.
 */
public interface PublicationStatusManager {

    void update(PublicationStatusManagerImpl.PublicationStatus status);
}
