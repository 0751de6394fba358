/*
 * Immutable value carrying one updatable flag for a partition, read from JSON through the
 * annotated constructor or assembled with the builder; equality and the string form cover that
 * flag.
 */
package cern.nxcals.api.domain;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@JsonDeserialize
@Builder(builderClassName = "Builder")
public class PartitionProperties {
    @Getter
    private final boolean updatable;

    /**
     * Jackson passes the updatable JSON property into this constructor, so the final field needs
     * no setter.
     */
    @JsonCreator
    public PartitionProperties(@JsonProperty("updatable") boolean updatable) {
        this.updatable = updatable;
    }

    public static Builder builder() {
        return new Builder();
    }
}
