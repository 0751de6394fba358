package cern.nxcals.api.ingestion;

import cern.cmw.datax.ImmutableData;
import cern.nxcals.api.domain.Entity;

import lombok.Value;

/**
 * A record on its way to NXCALS, with the entity it belongs to and its time in ns.
 */
@Value
class RecordData {
    Entity entity;
    ImmutableData data;
    long timestamp;
}
