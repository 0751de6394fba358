/*
 * Immutable Lombok value describing one compaction of source files into a destination directory.
 * It is built through the generated builder, which Jackson also uses to deserialise it, with
 * unprefixed setter names. Equality and hash code use only the id, which defaults to a random UUID
 * when none is given, so two jobs with identical fields but different ids are unequal.
 */
package cern.nxcals.common.domain;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.net.URI;
import java.util.List;
import java.util.UUID;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

/**
 * Information required to perform compaction of files from a source directory into a destination directory.
 */
@Value
@Builder(builderClassName = "Builder")
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@JsonDeserialize(builder = CompactionJob.Builder.class)
public class CompactionJob implements DataPartitioningJob {
    @lombok.Builder.Default
    @EqualsAndHashCode.Include
    String id = UUID.randomUUID().toString();
    String filePrefix;
    URI destinationDir;
    URI sourceDir;
    /**
     * Left out of toString, so the string stays short however many files are listed.
     */
    @ToString.Exclude
    List<URI> files;
    long totalSize;
    int partitionCount;
    long systemId;
    boolean sortEnabled;

    @JsonPOJOBuilder(withPrefix = "")
    public static final class Builder {

    }

    /**
     * The type is fixed as COMPACT for every instance.
     */
    @Override
    public JobType getType() {
        return JobType.COMPACT;
    }
}
