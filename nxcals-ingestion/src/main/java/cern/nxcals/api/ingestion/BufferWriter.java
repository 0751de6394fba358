/*
 * Validates a value and queues it for delayed sending. put converts the value with the helper's
 * converter. It fails the caller's future for records with too many fields or a missing or
 * non-positive timestamp. Otherwise it wraps the record, its derived keys and a lazy entity lookup
 * in a message and pushes that message to the shared buffer. On success the future is not
 * completed here; it travels inside the message to whoever drains the buffer.
 */
package cern.nxcals.api.ingestion;

import cern.cmw.datax.ImmutableData;
import cern.nxcals.api.domain.Entity;
import cern.nxcals.api.domain.KeyValues;

import java.time.Clock;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Lombok generates a constructor taking the four final fields in declaration order.
 */
@RequiredArgsConstructor
class BufferWriter<V> {
    private final Buffer<BufferedPublisher.DelayedMessage> buffer;
    private final PublisherHelper<V> helper;
    private final Duration bufferTime;
    private final Clock clock;

    @SuppressWarnings({"squid:S2445"})
    void put(@NonNull V value, @NonNull CompletableFuture<Result> result, @NonNull Executor executor) {
        // Converter or encoder exceptions are not caught here and propagate to the caller of put.
        ImmutableData data = helper.getConverter().apply(value);
        // More than MAX_FIELDS (1000) entries fails the future; exactly 1000 entries is accepted.
        if (data.getEntryCount() > Publisher.Constants.MAX_FIELDS) {
            result.completeExceptionally(new IllegalRecordRuntimeException(
                    "Record has " + data.getEntryCount() + " fields with limit of " + Publisher.Constants.MAX_FIELDS
                            + ". This large number of fields cannot be processes "
                            + "with Spark at extraction. Please re-model your data."));
            return;
        }

        // A null time value is rejected just below.
        Long timestamp = helper.getEncoder().encodeTimeKeyValues(data);

        // A null, zero or negative timestamp ends here: the future fails and nothing is buffered.
        if (timestamp == null || timestamp <= 0) {
            result.completeExceptionally(new IllegalRecordRuntimeException(
                    "Illegal record timestamp for record=" + data.toString(10) //10 attributes to be logged
                            + " system id=" + helper.getSystemId() + " timestamp=" + timestamp));
            return;
        }

        BufferedPublisher.EntityData entityData = entityDataOf(data, timestamp);
        // The message stays buffered for bufferTime: with the clock at 1000 ms and a 5 s buffer
        // time, expiredAt is 6000.
        BufferedPublisher.DelayedMessage msg = BufferedPublisher.DelayedMessage.builder()
                .result(result)
                .clock(clock)
                .data(data)
                .expiredAt(clock.millis() + bufferTime.toMillis())
                .executor(executor)
                .entityData(entityData)
                .build();
        buffer.push(msg);
    }

    /**
     * Schema, entity and partition keys are encoded once from the record. The entity itself is
     * resolved only when entityMaker is called, using the keys and timestamp captured here.
     */
    private BufferedPublisher.EntityData entityDataOf(ImmutableData record, Long timestamp) {
        String schemaKey = helper.getEncoder().encodeRecordFieldDefinitions(record);
        KeyValues entityKey = helper.getEncoder().encodeEntityKeyValues(record);
        KeyValues partitionKey = helper.getEncoder().encodePartitionKeyValues(record);
        Supplier<Entity> entitySupplier = () -> helper.getEntityService()
                .findOrCreateEntityFor(helper.getSystemId(), entityKey, partitionKey, schemaKey, timestamp);
        return BufferedPublisher.EntityData.builder().entityKey(entityKey.toString())
                .partitionKey(partitionKey.toString())
                .schemaKey(schemaKey).time(timestamp).entityMaker(entitySupplier).build();
    }
}
