/*
 * Starts the retransmission application on an in-memory H2 database in Oracle mode, filled from
 * the schema and test-row scripts. It then runs the shell commands directly and reads back what
 * was published from the records file in a temporary folder. Each stored record is reduced to
 * "name=value@seconds|group", so that the expectations can be written from stamps in readable
 * form.
 */
package cern.nxcals.ds.importer.retransmission.commands;

import static org.assertj.core.api.Assertions.assertThat;

import cern.nxcals.ds.importer.retransmission.app.WinccOaOracleToNxcalsRetransmissionApplication;
import cern.nxcals.stub.ServiceFolder;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The shell is non-interactive so the commands can be called directly. NON_KEYWORDS=VALUE lets a
 * column be named VALUE, and DB_CLOSE_DELAY=-1 keeps the in-memory database alive between
 * connections.
 */
@SpringBootTest(classes = WinccOaOracleToNxcalsRetransmissionApplication.class, properties = {
        "spring.shell.interactive.enabled=false",
        "spring.datasource.url=jdbc:oracle-on-h2:mem:transfer;MODE=Oracle;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1",
        "spring.sql.init.mode=always",
        "spring.sql.init.schema-locations=classpath:importer-schema.sql",
        "spring.sql.init.data-locations=classpath:test-rows.sql" })
class RetransmissionCommandsTest {

    // The folder is static because the @BeforeAll method that fills it is static, so all tests
    // share one folder.
    @TempDir
    static Path folder;

    @Autowired
    private RetransmissionCommands commands;

    @BeforeAll
    static void serviceFolder() throws IOException {
        System.setProperty(ServiceFolder.FOLDER_PROPERTY, folder.toString());
        // The partition key here is application_arcgroup, the field that stored() reads as the
        // group.
        Files.writeString(folder.resolve(ServiceFolder.SYSTEMS), "[{\"id\": 1, \"name\": \"WINCCOA\","
                + " \"entityKeys\": {\"variable_name\": \"string\"}, \"partitionKeys\": {\"application_arcgroup\": \"string\"},"
                + " \"timeKeys\": {\"timestamp\": \"long\"}}]");
    }

    @BeforeEach
    void noRecords() throws IOException {
        // The records file is removed before each test, so every test sees only its own
        // publications.
        Files.deleteIfExists(folder.resolve(ServiceFolder.RECORDS));
    }

    /**
     * "name=value@stamp" of each stored record, in the order stored.
     */
    private static List<String> stored() throws IOException {
        Path records = folder.resolve(ServiceFolder.RECORDS);
        List<String> result = new ArrayList<>();
        // A missing records file, as when nothing was published, gives an empty list.
        for (String line : Files.exists(records) ? Files.readAllLines(records) : Collections.<String>emptyList()) {
            JsonNode fields = ServiceFolder.MAPPER.readTree(line).get("fields");
            // Timestamps are stored in nanoseconds and divided down to whole seconds to match
            // at().
            result.add(fields.get("variable_name").asText() + "=" + fields.get("value").asText() + "@"
                    + fields.get("timestamp").asLong() / 1_000_000_000L + "|" + fields.get("application_arcgroup").asText());
        }
        return result;
    }

    private static String at(String stamp) {
        // Epoch seconds, the same unit that stored() produces.
        return String.valueOf(java.time.Instant.parse(stamp).getEpochSecond());
    }

    @Test
    void sendAllPublishesWhatTheFilterKeepsInTheRange() throws IOException {
        // The range is one whole day, and the end given is midnight of the next day.
        commands.sendAll("EVENTS", "2026-01-01", "00:00:00", "2026-01-02", "00:00:00");

        // not the value at from, nor after to, not even in the window that starts at to; no locked, unregistered or not logged variable; the obsolete one
        // up to its obsolete stamp; a NaN is published as a missing value
        assertThat(stored()).containsExactlyInAnyOrder(
                "P1=2.0@" + at("2026-01-01T06:30:00Z") + "|EVENTS",
                "P1=null@" + at("2026-01-01T08:00:00Z") + "|EVENTS",
                "P1=3.0@" + at("2026-01-02T00:00:00Z") + "|EVENTS",
                "P2=20.0@" + at("2026-01-01T07:00:00Z") + "|EVENTS",
                "OBSOLETE=40.0@" + at("2026-01-01T11:00:00Z") + "|EVENTS");
    }

    @Test
    void sendVariablesPublishesOnlyThoseVariables() throws IOException {
        commands.sendVariables("EVENTS", Collections.singletonList(2L), "2026-01-01", "00:00:00", "2026-01-02",
                "00:00:00");

        // Only variable id 2, P2, is requested, so only its value in the range is expected.
        assertThat(stored()).containsExactly("P2=20.0@" + at("2026-01-01T07:00:00Z") + "|EVENTS");
    }

    @Test
    void anUnknownSourceOrAReadErrorEndsWithNothingPublished() throws IOException {
        // An unknown source name is expected to publish nothing.
        commands.sendAll("NOPE", "2026-01-01", "00:00:00", "2026-01-02", "00:00:00");
        // MISSING has a transfer group but no data table
        commands.sendAll("MISSING", "2026-01-01", "00:00:00", "", "");

        // Neither call may leave a records file with content.
        assertThat(stored()).isEmpty();
    }
}
