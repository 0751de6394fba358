/*
 * Drives the getVariableData endpoint of the HierarchyQuery application through MockMvc. Its data
 * is read from JSON files written into a temporary folder that a system property points to. The
 * folder holds the node /plant/pumps with variables P1 and P2, their definitions by entity key and
 * field, and five records, one per line. The tests check the time window, the result order and
 * format, the one-minute default window, the variableName filter, an unknown path and a badly
 * formatted date.
 */
package cern.nxcals.ds.importer.hierarchy.query.rest;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cern.nxcals.ds.importer.hierarchy.query.HierarchyQuery;
import cern.nxcals.stub.ServiceFolder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(classes = HierarchyQuery.class)
@AutoConfigureMockMvc
class VariableDataControllerTest {

    @TempDir
    static Path folder;

    @Autowired
    private MockMvc mvc;

    @BeforeAll
    static void writeServiceFolder() throws IOException {
        // The property names the folder from which the files below are read.
        System.setProperty(ServiceFolder.FOLDER_PROPERTY, folder.toString());
        Files.writeString(folder.resolve(ServiceFolder.HIERARCHIES),
                "[{\"nodePath\": \"/plant/pumps\", \"variables\": [\"P1\", \"P2\"]}]");
        Files.writeString(folder.resolve(ServiceFolder.VARIABLES), "["
                + "{\"variableName\": \"P1\", \"system\": \"WINCCOA\", \"entityKeyValues\": {\"variable_name\": \"P1\"}, \"fieldName\": \"value\"},"
                + "{\"variableName\": \"P2\", \"system\": \"WINCCOA\", \"entityKeyValues\": {\"variable_name\": \"P2\"}, \"fieldName\": \"value\"}]");
        // Records are written out of time order, and P1 at 09:59:59 lies before the window, so the
        // expected output shows both the window filter and the sort by time.
        Files.writeString(folder.resolve(ServiceFolder.RECORDS), record(1, "P1", "10:00:00", 1.5)
                + record(2, "P2", "10:00:30", 7) + record(1, "P1", "10:02:00", 2.5) + record(1, "P1", "09:59:59", 0)
                + record(2, "P2", "10:04:00", null));
    }

    private static String record(long entityId, String name, String time, Object value) {
        // Turns the given time of day on the test's fixed day, in the system default zone, into
        // nanoseconds since the epoch, the unit of the records' timestamp.
        long nanos = ChronoUnit.NANOS.between(Instant.EPOCH, LocalDateTime.parse("2026-01-01T" + time).atZone(ZoneId.systemDefault()).toInstant());
        return String.format("{\"system\": \"WINCCOA\", \"entityId\": %d, \"entityKeyValues\": {\"variable_name\": \"%s\"},"
                + " \"timestamp\": %d, \"fields\": {\"value\": %s}}%n", entityId, name, nanos, value);
    }

    @Test
    void returnsTheValuesOfTheNodeVariablesInTheWindow() throws Exception {
        // The window 10:00:00 to 10:05:00 keeps four of the five records; P1 at 09:59:59 falls
        // before it.
        mvc.perform(get("/api/getVariableData").param("hierarchyPath", "/plant/pumps")
                        .param("fromDate", "01/01/2026 10:00:00 AM").param("toDate", "01/01/2026 10:05:00 AM"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$[*].name", contains("P1", "P1", "P2", "P2")))
                .andExpect(jsonPath("$[*].value", contains(1.5, 2.5, 7.0, null)))
                .andExpect(jsonPath("$[*].timestamp", contains("01/01/2026 10:00:00:000", "01/01/2026 10:02:00:000",
                        "01/01/2026 10:00:30:000", "01/01/2026 10:04:00:000")));

        // without toDate the window is one minute; variableName keeps that variable only
        mvc.perform(get("/api/getVariableData").param("hierarchyPath", "/plant/pumps").param("variableName", "P1")
                        .param("fromDate", "01/01/2026 10:00:00 AM"))
                .andExpect(jsonPath("$[*].value", contains(1.5)));
    }

    @Test
    void anUnknownPathGivesAnEmptyListAndABadDateIsRefused() throws Exception {
        // A path missing from the hierarchy file is not an error: the response is 200 with an
        // empty array.
        mvc.perform(get("/api/getVariableData").param("hierarchyPath", "/nowhere")
                        .param("fromDate", "01/01/2026 10:00:00 AM"))
                .andExpect(status().isOk()).andExpect(jsonPath("$", hasSize(0)));
        // A date in another layout does not match the expected pattern, and the request is
        // answered with 400.
        mvc.perform(get("/api/getVariableData").param("hierarchyPath", "/plant/pumps")
                        .param("fromDate", "2026-01-01 10:00:00"))
                .andExpect(status().isBadRequest());
    }
}
