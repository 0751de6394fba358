package cern.nxcals.ds.importer.producer.dao;

import cern.nxcals.ds.importer.producer.model.Metadata;
import cern.nxcals.ds.importer.producer.status.PublicationStatusManagerImpl;

import java.time.Instant;
import java.util.Collection;

/**
 * The transfer groups to process and their locks.
 */
public interface MetadataDAO {

    int getLockedMetadata(int groupId);

    Collection<Metadata> getMetadata(int groupId);

    int getPendingVariableChanges(int groupId);

    int getPendingVariableRegistrations(int groupId);

    /**
     * Locks the group for processing, checked up to at.
     */
    Metadata lockMetadata(Metadata md, Instant at);

    void lockVariablesForChangesIfNeeded(Metadata md, PublicationStatusManagerImpl.PublicationStatus status);

    void resetNullCheckedStamps(Metadata md);
}
