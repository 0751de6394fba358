/*
 * Request value carrying the entity key values and partition key values, both required non-null
 * maps, plus an optional schema string; Jackson deserialises it through the Lombok builder with
 * unprefixed setter names.
 */
package cern.nxcals.common.domain;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Map;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@Builder(builderClassName = "Builder")
@JsonDeserialize(builder = FindOrCreateEntityRequest.Builder.class)
public class FindOrCreateEntityRequest {
    @NonNull
    Map<String, Object> entityKeyValues;
    @NonNull
    Map<String, Object> partitionKeyValues;
    String schema;

    @JsonPOJOBuilder(withPrefix = "")
    public static final class Builder {

    }
}
