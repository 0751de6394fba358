/*
 * Runs a single group through DataProducer with direct executors and a fixed clock, then checks
 * three things. The reads must come in consecutive one-hour windows, the last one clipped to the
 * clock. The group must leave the processing map. One record and one status update must be
 * produced per window.
 */
package cern.nxcals.ds.importer.producer;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import cern.nxcals.ds.importer.common.model.BatchData;
import cern.nxcals.ds.importer.common.model.VariableStatus;
import cern.nxcals.ds.importer.producer.dao.BatchDAO;
import cern.nxcals.ds.importer.producer.dao.MetadataDAO;
import cern.nxcals.ds.importer.producer.listener.DataProducerListener;
import cern.nxcals.ds.importer.producer.model.Metadata;
import cern.nxcals.ds.importer.producer.model.VariableData;
import cern.nxcals.ds.importer.producer.model.VariableValue;
import cern.nxcals.ds.importer.producer.stats.ProducerStats;
import cern.nxcals.ds.importer.producer.status.PublicationStatusManager;
import cern.nxcals.stub.ServiceFolder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataProducerTest {

    @TempDir
    Path folder;

    @Test
    void aGroupIsReadWindowByWindowUntilItCatchesUpWithTheClock() throws Exception {
        System.setProperty(ServiceFolder.FOLDER_PROPERTY, folder.toString());
        // The system definition uses "group" as its partition key, which matches the group field
        // given to the converter below.
        Files.writeString(folder.resolve(ServiceFolder.SYSTEMS), "[{\"id\": 1, \"name\": \"WINCCOA\","
                + " \"entityKeys\": {\"variable_name\": \"string\"}, \"partitionKeys\": {\"group\": \"string\"},"
                + " \"timeKeys\": {\"timestamp\": \"long\"}}]");
        PublicationStatusManager statusManager = mock(PublicationStatusManager.class);
        List<String> windows = new ArrayList<>();
        // Runnable::run as both executors makes the processing synchronous, so the assertions see
        // the final state. The clock is fixed at 02:30.
        DataProducer producer = new DataProducer(Runnable::run, Runnable::run, new DataProcessor("WINCCOA"),
                mock(MetadataDAO.class), mock(BatchDAO.class), mock(DataProducerListener.class),
                Clock.fixed(Instant.parse("2026-01-01T02:30:00Z"), ZoneOffset.UTC), mock(ProducerStats.class),
                statusManager, new DefaultBatchConverter("group")) {
            @Override
            protected BatchDAO.Batch getBatchFor(Metadata md, Instant from, Instant to) {
                // Each requested window is recorded as "from-to" so the order of the reads can be
                // checked.
                windows.add(from + "-" + to);
                VariableData variable = VariableData.builder().variableId(1).name("V").group("G")
                        .status(VariableStatus.REGISTERED_VARIABLE)
                        .values(Collections.singletonList(new VariableValue((double) windows.size(), to))).build();
                return BatchDAO.Batch.builder().metadata(md).from(from)
                        .batchData(new BatchData<>(windows.size(), Collections.singletonList(variable)))
                        .publicationTime(new BatchDAO.PublicationTime(to)).build();
            }

            // Unused by this test; only the collection-based collectAndProcess is exercised.
            @Override
            public void collectAndProcess(int groupId) {
            }
        };

        // The group starts checked at 00:00, two and a half hours before the clock.
        producer.collectAndProcess(Collections.singletonList(
                new Metadata(1, "EVENTS", Instant.parse("2026-01-01T00:00:00Z"), false)));

        // Three windows of the default 3600 s: two full ones, then one clipped at 02:30, where the
        // stamp reaches the clock and processing ends.
        assertThat(windows).containsExactly("2026-01-01T00:00:00Z-2026-01-01T01:00:00Z",
                "2026-01-01T01:00:00Z-2026-01-01T02:00:00Z", "2026-01-01T02:00:00Z-2026-01-01T02:30:00Z");
        // The processing map is empty once the last window has caught up.
        assertThat(producer.processingMetadata).isEmpty();
        // One line is expected in the records file for each published record, one per window.
        assertThat(Files.readAllLines(folder.resolve(ServiceFolder.RECORDS))).hasSize(3);
        verify(statusManager, times(3)).update(any());
    }
}
