package cern.nxcals.stub;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the NXCALS service: its state is one folder of plain JSON files, given by the system property
 * {@value #FOLDER_PROPERTY} or else the environment variable {@value #FOLDER_VARIABLE} (default {@code nxcals-service}
 * in the working directory).
 * <ul>
 * <li>{@code systems.json}: the systems, written by hand</li>
 * <li>{@code hierarchies.json}, {@code variables.json}: hierarchies and variables, written by hand</li>
 * <li>{@code entities.json}: the entities the ingestion side found or created</li>
 * <li>{@code records.json}: one record a line: system, entityId, entityKeyValues, timestamp (ns UTC), fields</li>
 * </ul>
 */
public final class ServiceFolder {
    public static final String FOLDER_PROPERTY = "nxcals.service.folder";
    public static final String FOLDER_VARIABLE = "NXCALS_SERVICE_FOLDER";
    public static final String SYSTEMS = "systems.json";
    public static final String HIERARCHIES = "hierarchies.json";
    public static final String VARIABLES = "variables.json";
    public static final String ENTITIES = "entities.json";
    public static final String RECORDS = "records.json";

    public static final ObjectMapper MAPPER = new ObjectMapper();

    private ServiceFolder() {
    }

    public static Path file(String name) {
        return Paths.get(System.getProperty(FOLDER_PROPERTY,
                System.getenv().getOrDefault(FOLDER_VARIABLE, "nxcals-service"))).resolve(name);
    }

    /**
     * The list held by the file, or an empty one when the file does not exist.
     */
    public static <T> List<T> read(String name, TypeReference<List<T>> type) {
        Path file = file(name);
        try {
            return Files.exists(file) ? MAPPER.readValue(file.toFile(), type) : Collections.emptyList();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
    }

    public static synchronized void write(String name, Object value) {
        try {
            Files.createDirectories(file(name).getParent());
            MAPPER.writerWithDefaultPrettyPrinter().writeValue(file(name).toFile(), value);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + file(name), e);
        }
    }

    public static synchronized void appendLine(String name, Object value) {
        try {
            Files.createDirectories(file(name).getParent());
            Files.write(file(name), (MAPPER.writeValueAsString(value) + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + file(name), e);
        }
    }
}
