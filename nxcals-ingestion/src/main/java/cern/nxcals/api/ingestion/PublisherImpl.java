/*
 * Publishes values asynchronously. On the given executor, each value is converted to data and
 * checked against the field limit and for a positive timestamp. It is then resolved to an entity
 * and handed to the sink. The returned future completes from the sink callback, or exceptionally
 * when a check fails or any step throws. close does nothing.
 */
package cern.nxcals.api.ingestion;

import cern.cmw.datax.EntryType;
import cern.cmw.datax.ImmutableData;
import cern.cmw.datax.ImmutableEntry;
import cern.nxcals.api.domain.Entity;
import cern.nxcals.api.domain.KeyValues;
import cern.nxcals.common.SystemFields;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
class PublisherImpl<V> implements Publisher<V> {

    @NonNull
    private final PublisherHelper<V> helper;

    /**
     * Nothing is held by this class itself, and the helper's collaborators are not closed here.
     */
    @Override
    public void close() {
    }

    @Override
    public CompletableFuture<Result> publishAsync(V value, Executor executor) {
        // These checks run on the calling thread, so a null argument throws at once instead of
        // failing the returned future.
        Objects.requireNonNull(executor);
        Objects.requireNonNull(value, "Input value must not be null");

        // Completed later on the executor's thread by a rejection below, by the sink callback, or
        // by the catch block.
        final CompletableFuture<Result> result = new CompletableFuture<>();

        //Rely on the executor for async processing.
        executor.execute(() -> {
            try {
                //Convert to data.
                final ImmutableData data = helper.getConverter().apply(value);

                // A record with more entries than Constants.MAX_FIELDS is rejected before any
                // encoding or entity lookup takes place.
                if (data.getEntryCount() > Constants.MAX_FIELDS) {
                    result.completeExceptionally(new IllegalRecordRuntimeException(
                            "Record has " + data.getEntryCount() + " fields with limit of " + Constants.MAX_FIELDS
                                    + ". This large number of fields cannot be processes with Spark at extraction. Please re-model your data."));
                    return;
                }

                //Find device and property.
                final KeyValues entityKeyValues = helper.getEncoder().encodeEntityKeyValues(data);
                //It can be null here because of corrupted data
                final Long timestamp = helper.getEncoder().encodeTimeKeyValues(data);

                // A missing, zero or negative timestamp fails the future; for example, 0 is
                // rejected while 1 passes.
                if (timestamp == null || timestamp <= 0) {
                    result.completeExceptionally(
                            new IllegalRecordRuntimeException(
                                    "Illegal record timestamp for entityKey=" + entityKeyValues
                                            + " system id=" + helper.getSystemId()
                                            + " timestamp=" + timestamp));
                    return;
                }

                //Get or create entity.
                final Entity entityData = findEntityData(data, entityKeyValues, timestamp);

                //Data sink but with custom callback so we can pass the result back to the caller from the callback.
                helper.getDataSink().send(new RecordData(entityData, data, timestamp),
                        (res, except) -> {
                            // The sink decides when the future ends: a non-null exception fails
                            // it, otherwise the sink's result becomes the future's value.
                            if (except != null) {
                                result.completeExceptionally(except);
                            } else {
                                result.complete(res);
                            }
                        });
            } catch (Exception exception) {
                // Converter, encoder, entity service and sink failures, including the missing
                // partition id error, reach the caller through the future instead of being lost on
                // the executor thread.
                result.completeExceptionally(exception);
            }
        });

        return result;
    }

    /**
     * Resolves the entity either from explicit ids carried in the record or from the encoded
     * entity and partition key values.
     */
    private Entity findEntityData(ImmutableData record, KeyValues entityKeyValues,
            Long timestamp) {
        Long partitionId = null;
        Long entityId;

        // The partition id is read only when an entity id is present, so partitionId stays null
        // whenever entityId is null.
        if ((entityId = getId(record, SystemFields.NXC_ENTITY_ID.getValue())) != null) {
            partitionId = getId(record, SystemFields.NXC_PARTITION_ID.getValue());
        }

        // Both ids present means lookup by ids. No entity id means lookup by key values, ignoring
        // any partition id. An entity id without a partition id falls to the error branch.
        if (entityId != null && partitionId != null) {
            // entity and partition ids are neither encoded nor split into partition and entity fields
            return helper.getEntityService().findOrCreateEntityFor(helper.getSystemId(), entityId, partitionId,
                    helper.getEncoder().encodeRecordFieldDefinitions(record), timestamp);
        } else if (entityId == null) {
            // no entity id was provided -- we take entity and partition key values as defined in the record
            return helper.getEntityService()
                    .findOrCreateEntityFor(helper.getSystemId(), entityKeyValues,
                            helper.getEncoder().encodePartitionKeyValues(record),
                            helper.getEncoder().encodeRecordFieldDefinitions(record),
                            timestamp);
        } else { // the condition entityId != null && partition == null is true
            // Thrown inside the executor task, so the catch in publishAsync turns it into a failed
            // future.
            throw new IllegalRecordRuntimeException(
                    "Must have both entityId and partitionId set in a record for entityKey="
                            + entityKeyValues.getKeyValues()
                            + " system id=" + helper.getSystemId()
                            + " timestamp=" + timestamp
            );
        }
    }

    /**
     * Returns the named field read as a 64-bit integer, or null when the record has no such entry.
     */
    private Long getId(ImmutableData record, String fieldName) {
        ImmutableEntry entry = record.getEntry(fieldName);
        return entry != null ? entry.getAs(EntryType.INT64) : null;
    }
}
