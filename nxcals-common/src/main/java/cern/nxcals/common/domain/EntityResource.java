/*
 * Immutable value grouping an entity history, a resource and a time window, with an optional
 * variable config, built through a Lombok builder that Jackson also uses for deserialisation. It
 * is not final, so it can be subclassed, and its all-arguments constructor is package-private.
 */
package cern.nxcals.common.domain;

import cern.nxcals.api.domain.EntityHistory;
import cern.nxcals.api.domain.Resource;
import cern.nxcals.api.domain.TimeWindow;
import cern.nxcals.api.domain.VariableConfig;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

@Builder(toBuilder = true, builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Value
@NonFinal
@JsonDeserialize(builder = EntityResource.Builder.class)
public class EntityResource {
    @NonNull
    EntityHistory entityHistory;
    @NonNull
    Resource resource;
    @NonNull
    TimeWindow timeWindow;
    VariableConfig variableConfig;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
