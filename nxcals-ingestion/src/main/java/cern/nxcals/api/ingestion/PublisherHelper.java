/*
 * Immutable bundle of what a publisher needs: system id, value-to-data converter, entity service,
 * key and timestamp encoder, and data sink. The builder rejects null for each object field.
 */
package cern.nxcals.api.ingestion;

import cern.cmw.datax.ImmutableData;
import cern.nxcals.api.domain.KeyValues;
import cern.nxcals.internal.extraction.metadata.InternalEntityService;

import java.util.function.Function;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * Helper class for passing to the implementation.
 */
@Value
@NonFinal
@Builder
class PublisherHelper<V> {
    long systemId;
    @NonNull
    Function<V, ImmutableData> converter;
    @NonNull
    InternalEntityService entityService;
    @NonNull
    DataServiceEncoder<KeyValues, KeyValues, String, Long> encoder;
    @NonNull
    DataSink<RecordData, DefaultCallback> dataSink;
}
