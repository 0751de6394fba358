/*
 * Immutable description of a system: its name, string definitions of its entity, time and
 * partition keys, an optional record-version key definition, and a numeric id. Two Lombok builders
 * feed the one private constructor. Builder, for users, always sets the id to Long.MIN_VALUE,
 * while InnerBuilder also accepts an id and is the one Jackson and toBuilder use. Equality and
 * hash use only the name.
 */
package cern.nxcals.api.domain;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode(of="name")
@JsonDeserialize(builder = SystemSpec.InnerBuilder.class)
public class SystemSpec implements Identifiable {

    /**
     * Lombok adds null checks for the four marked parameters and throws NullPointerException on
     * null; recordVersionKeyDefinitions alone may be null.
     */
    private SystemSpec(long id, @NonNull String name,
                       @NonNull String entityKeyDefinitions, @NonNull String timeKeyDefinitions, @NonNull String partitionKeyDefinitions,
                       String recordVersionKeyDefinitions) {
        this.id = id;
        this.name = name;
        this.entityKeyDefinitions = entityKeyDefinitions;
        this.timeKeyDefinitions = timeKeyDefinitions;
        this.partitionKeyDefinitions = partitionKeyDefinitions;
        this.recordVersionKeyDefinitions = recordVersionKeyDefinitions;
    }

    // Full builder including the id, used for deserialization and toBuilder()
    @lombok.Builder(builderMethodName = "innerBuilder", builderClassName = "InnerBuilder")
    private static SystemSpec innerBuilder(long id, String name,
                                           String entityKeyDefinitions, String timeKeyDefinitions, String partitionKeyDefinitions,
                                           String recordVersionKeyDefinitions) {
        return new SystemSpec(id, name,
                entityKeyDefinitions, timeKeyDefinitions, partitionKeyDefinitions,
                recordVersionKeyDefinitions);
    }

    // User-facing builder; the id is not set by users
    @lombok.Builder(builderClassName = "Builder")
    private static SystemSpec userBuilder(String name,
                                          String entityKeyDefinitions, String timeKeyDefinitions, String partitionKeyDefinitions,
                                          String recordVersionKeyDefinitions) {
        // Long.MIN_VALUE fills the id, which this path never lets callers set.
        return new SystemSpec(Long.MIN_VALUE, name,
                entityKeyDefinitions, timeKeyDefinitions, partitionKeyDefinitions,
                recordVersionKeyDefinitions);
    }

    /**
     * Starts from InnerBuilder so the current id is carried over. InnerBuilder redeclares the
     * setters and build() with the same signatures, so calls made on the returned Builder
     * reference still reach the inner versions.
     */
    public Builder toBuilder() {
        return innerBuilder()
                .id(id)
                .name(name)
                .entityKeyDefinitions(entityKeyDefinitions)
                .timeKeyDefinitions(timeKeyDefinitions)
                .partitionKeyDefinitions(partitionKeyDefinitions)
                .recordVersionKeyDefinitions(recordVersionKeyDefinitions);
    }

    /**
     * Hand-written entry point to the user builder, which has no id setter.
     */
    public static Builder builder() {
        return new Builder();
    }

    private static InnerBuilder innerBuilder() {
        return new InnerBuilder();
    }

    /**
     * Left out of equals and hashCode, so two specs with the same name but different ids compare
     * equal.
     */
    private final long id;

    @NonNull
    private final String name;

    @NonNull
    private final String entityKeyDefinitions;

    @NonNull
    private final String timeKeyDefinitions;

    @NonNull
    private final String partitionKeyDefinitions;

    private final String recordVersionKeyDefinitions;

    public static class Builder {
    }

    /**
     * Extends Builder so toBuilder can return it typed as Builder; the empty prefix lets Jackson
     * map JSON fields directly onto the setters named after the fields.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class InnerBuilder extends Builder {
    }
}
