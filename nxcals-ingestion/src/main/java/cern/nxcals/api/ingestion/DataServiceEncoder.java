/*
 * Derives the entity key, partition key, schema and time values from one record, each with its own
 * result type.
 */
package cern.nxcals.api.ingestion;

import cern.cmw.datax.ImmutableData;

public interface DataServiceEncoder<K, P, S, T> {
    K encodeEntityKeyValues(ImmutableData data);

    P encodePartitionKeyValues(ImmutableData data);

    S encodeRecordFieldDefinitions(ImmutableData data);

    T encodeTimeKeyValues(ImmutableData data);
}
