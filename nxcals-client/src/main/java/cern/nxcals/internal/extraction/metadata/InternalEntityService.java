package cern.nxcals.internal.extraction.metadata;

import cern.nxcals.api.domain.Entity;
import cern.nxcals.api.domain.KeyValues;

/**
 * Finds, or registers, the entity that a record to publish belongs to.
 */
public interface InternalEntityService {

    /**
     * The entity of the system with these ids.
     */
    Entity findOrCreateEntityFor(long systemId, long entityId, long partitionId, String recordFieldDefinitions,
            long timestamp);

    /**
     * The entity of the system with these entity key values, created in the partition of these partition key values
     * when there is none.
     */
    Entity findOrCreateEntityFor(long systemId, KeyValues entityKeyValues, KeyValues partitionKeyValues,
            String recordFieldDefinitions, long timestamp);
}
