/*
 * Publishes values by buffering them. publishAsync runs the writer on the given executor and
 * returns a future that the writer either fails at once or carries inside a buffered message.
 * Constructing the publisher starts the reader with the flushing period, and close closes that
 * reader. DelayedMessage makes each buffered record Delayed, so its order and readiness follow its
 * expiry time.
 */
package cern.nxcals.api.ingestion;

import cern.cmw.datax.ImmutableData;
import cern.nxcals.api.domain.Entity;

import com.google.common.primitives.Ints;

import java.io.IOException;
import java.time.Clock;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Delayed;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import lombok.Builder;
import lombok.Data;
import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

/**
 * This {@link Publisher} stores all the data in the buffer and relies on the {@link BufferReader} to flush it into
 * Data Sink at provided <b>flushingPeriod</b>.
 */
@Slf4j
class BufferedPublisher<V> implements Publisher<V> {

    private final BufferWriter<V> writer;
    private final BufferReader reader;

    /**
     * Because the reader is started in the constructor, flushing begins as soon as the publisher
     * exists.
     */
    BufferedPublisher(BufferWriter<V> writer, BufferReader reader, Duration flushingPeriod) {
        this.writer = writer;
        this.reader = reader;
        this.reader.start(flushingPeriod);
    }

    @SuppressWarnings({"squid:S2445"})
    @Override
    public CompletableFuture<Result> publishAsync(@NonNull V value, @NonNull Executor executor) {
        CompletableFuture<Result> result = new CompletableFuture<>();
        // Any exception thrown by put, such as a converter failure, fails the returned future
        // instead of escaping on the executor thread. With the caller-thread executor, put
        // finishes before the future is returned.
        executor.execute(() -> {
            try {
                writer.put(value, result, executor);
            } catch (Exception exception) {
                result.completeExceptionally(exception);
            }
        });
        return result;
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }

    @Builder(toBuilder = true)
    @Data
    static class EntityData {
        private final @NonNull String entityKey;
        private final @NonNull String partitionKey;
        private final @NonNull String schemaKey;
        private final @NonNull Long time;
        private final @NonNull Supplier<Entity> entityMaker;
    }

    @Builder(toBuilder = true)
    @Data
    @ToString(of = "entityData")
    static class DelayedMessage implements Delayed {
        private final @NonNull CompletableFuture<Result> result;
        private final @NonNull Clock clock;
        private final @NonNull ImmutableData data;
        private final long expiredAt;
        private final @NonNull Executor executor;
        private final @NonNull EntityData entityData;

        /**
         * @param unit {@link TimeUnit} specifying the out value unit.
         * @return a delay in a selected <b>unit</b>.
         */
        @Override
        public long getDelay(TimeUnit unit) {
            // The delay is positive until expiry and zero or negative afterwards; converting 1500
            // ms to SECONDS yields 1 because the conversion truncates.
            long diff = expiredAt - clock.millis();
            return unit.convert(diff, TimeUnit.MILLISECONDS);
        }

        @Override
        public int compareTo(@NonNull Delayed other) {
            // Earlier expiry sorts first, and saturatedCast clamps differences beyond int range so
            // the sign stays correct. The other element must be a DelayedMessage or the cast
            // fails.
            return Ints.saturatedCast(expiredAt - ((DelayedMessage) other).expiredAt);
        }

        void completeExceptionally(Throwable t) {
            result.completeExceptionally(t);
        }

        void complete(Result result) {
            this.result.complete(result);
        }
    }

}
