/*
 * Tests the Publisher created by PublisherFactory end to end. Before each test it writes a WINCCOA
 * system definition into a temporary folder named by a system property. Stored records appear as
 * JSON lines in that folder's records file. The tests check entity ids assigned by key values,
 * lookup by given ids, refused records that fail the returned future and write nothing, and an
 * unknown system name.
 */
package cern.nxcals.api.ingestion;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cern.cmw.datax.ImmutableData;
import cern.nxcals.api.exceptions.NotFoundRuntimeException;
import cern.nxcals.common.SystemFields;
import cern.nxcals.stub.ServiceFolder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PublisherTest {

    @TempDir
    Path folder;

    private Publisher<ImmutableData> publisher;

    @BeforeEach
    void systemInFolder() throws Exception {
        System.setProperty(ServiceFolder.FOLDER_PROPERTY, folder.toString());
        // System id 7 with variable_name as entity key, application_arcgroup as partition key and
        // timestamp as time key.
        Files.writeString(folder.resolve(ServiceFolder.SYSTEMS), "[{\"id\": 7, \"name\": \"WINCCOA\","
                + " \"entityKeys\": {\"variable_name\": \"string\"}, \"partitionKeys\": {\"application_arcgroup\": \"string\"},"
                + " \"timeKeys\": {\"timestamp\": \"long\"}}]");
        // Created after the file is written, since the factory looks the system up immediately.
        publisher = PublisherFactory.createPublisher("WINCCOA", Function.identity());
    }

    /**
     * Returns the builder rather than the data, so tests can add entries before build; adding a
     * name again replaces its value.
     */
    private static ImmutableData.Builder record(String name, Object timestamp) {
        return ImmutableData.builder().add("variable_name", name).add("application_arcgroup", "EVENTS")
                .add("value", 1.5).add("timestamp", timestamp);
    }

    private List<String> stored() throws Exception {
        return Files.readAllLines(folder.resolve(ServiceFolder.RECORDS));
    }

    @Test
    void publishedRecordsAreStoredWithTheirEntity() throws Exception {
        publisher.publish(record("P1", 100L).build());
        publisher.publish(record("P2", 200L).build());
        publisher.publish(record("P1", 300L).build());

        // Ids follow the first use of each key value: P1 gets 1, P2 gets 2, and P1's second record
        // reuses 1.
        assertThat(stored()).hasSize(3);
        assertThat(stored().get(0)).contains("\"system\":\"WINCCOA\"", "\"entityId\":1",
                "\"entityKeyValues\":{\"variable_name\":\"P1\"}", "\"timestamp\":100", "\"value\":1.5");
        assertThat(stored().get(1)).contains("\"entityId\":2");
        assertThat(stored().get(2)).contains("\"entityId\":1", "\"timestamp\":300");
    }

    @Test
    void givenIdsFindTheEntityWithoutItsKeys() throws Exception {
        publisher.publish(record("P1", 100L).build());

        // The key value ignored matches no stored entity, yet the stored line carries P1's keys,
        // so the given ids take precedence over the keys.
        publisher.publish(record("ignored", 200L).add(SystemFields.NXC_ENTITY_ID.getValue(), 1L)
                .add(SystemFields.NXC_PARTITION_ID.getValue(), 1L).build());

        assertThat(stored().get(1)).contains("\"entityId\":1", "\"entityKeyValues\":{\"variable_name\":\"P1\"}");
    }

    @Test
    void refusedRecordsEndInTheReturnedFuture() {
        ImmutableData.Builder wide = record("P1", 100L);
        // Together with the four entries of record, MAX_FIELDS more fields go past the limit,
        // which the expected message shows as 1000.
        for (int i = 0; i < Publisher.Constants.MAX_FIELDS; i++) {
            wide.add("f" + i, i);
        }
        assertRefused(publisher.publishAsync(wide.build()), IllegalRecordRuntimeException.class, "fields with limit of 1000");
        // No timestamp entry at all, so the time key reads as null.
        assertRefused(publisher.publishAsync(ImmutableData.builder().add("variable_name", "P1").build()),
                IllegalRecordRuntimeException.class, "Illegal record timestamp");
        // A timestamp of 0 is refused too, with the value named in the message.
        assertRefused(publisher.publishAsync(record("P1", 0L).build()), IllegalRecordRuntimeException.class,
                "timestamp=0");
        // An entity id without a partition id is refused, because the ids are only used as a pair.
        assertRefused(publisher.publishAsync(record("P1", 100L).add(SystemFields.NXC_ENTITY_ID.getValue(), 1L).build()),
                IllegalRecordRuntimeException.class, "Must have both entityId and partitionId");
        // A converter that throws fails the future with its own exception as the cause.
        assertRefused(PublisherFactory.<String>createPublisher("WINCCOA", v -> {
            throw new IllegalStateException("cannot convert " + v);
        }).publishAsync("x"), IllegalStateException.class, "cannot convert x");
        // No records file exists, so none of the refused records reached the sink.
        assertThat(folder.resolve(ServiceFolder.RECORDS)).doesNotExist();
    }

    @Test
    void anUnknownSystemHasNoPublisher() {
        // The system file holds only WINCCOA, so OTHER fails when the publisher is created, not
        // when it publishes.
        assertThatThrownBy(() -> PublisherFactory.createPublisher("OTHER", Function.identity()))
                .isInstanceOf(NotFoundRuntimeException.class);
    }

    private static void assertRefused(CompletableFuture<Result> result, Class<? extends Exception> type, String message) {
        // get wraps the failure in ExecutionException, and the original exception is its cause.
        assertThatThrownBy(result::get).isInstanceOf(ExecutionException.class).getCause().isInstanceOf(type)
                .hasMessageContaining(message);
    }
}
