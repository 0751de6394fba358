/*
 * Describes where data is stored: one HBase namespace plus sets of HDFS paths and HBase table
 * names, built through a Lombok builder that Jackson also uses with unprefixed setter names.
 */
package cern.nxcals.api.domain;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.net.URI;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Singular;

@Getter
@Builder(builderClassName = "Builder")
@JsonDeserialize(builder = Resource.Builder.class)
public class Resource {

    @NonNull
    private final String hbaseNamespace;

    /**
     * The builder takes paths one at a time or in bulk; when none are added it builds an empty
     * set, not null.
     */
    @NonNull
    @Singular
    private final Set<URI> hdfsPaths;

    @NonNull
    @Singular
    private final Set<String> hbaseTableNames;

    @JsonPOJOBuilder(withPrefix = "")
    public static final class Builder {
        // namespace used when none is given
        private String hbaseNamespace = "default";
    }

}
