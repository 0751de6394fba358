/*
 * Describes a partition: a map of key values tied to a system spec, plus optional properties, an
 * id and a record version. Callers use builder(), whose build() sets both the id and recVersion to
 * Long.MIN_VALUE. Jackson and toBuilder() use InnerBuilder, which carries both values through.
 * Every build path copies the key map into an unmodifiable HashMap before the private constructor
 * checks that the map and the system spec are non-null.
 */
package cern.nxcals.api.domain;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

@JsonDeserialize(builder = Partition.InnerBuilder.class)
public class Partition implements Identifiable, Versionable {

    private final long id;
    @NonNull
    private final Map<String, Object> keyValues;
    @NonNull
    private final SystemSpec systemSpec;
    /**
     * The only field without a null check; it may be null, and equals and hashCode ignore it.
     */
    private final PartitionProperties properties;

    /**
     * Exposed through Versionable; it is Long.MIN_VALUE for partitions made by Builder, and equals
     * does not compare it.
     */
    private final long recVersion;

    private Partition(long id, Map<String, Object> keyValues, SystemSpec systemSpec,
            PartitionProperties properties, long recVersion) {
        // A null keyValues from either builder fails before this check, because immutable(...)
        // calls new HashMap<>(null), which throws NullPointerException without this message; a
        // null systemSpec does reach the check below.
        if (keyValues == null) {
            throw new NullPointerException("keyValues is marked non-null but is null");
        }
        if (systemSpec == null) {
            throw new NullPointerException("systemSpec is marked non-null but is null");
        }
        this.id = id;
        this.keyValues = keyValues;
        this.systemSpec = systemSpec;
        this.properties = properties;
        this.recVersion = recVersion;
    }

    private static InnerBuilder innerBuilder() {
        return new InnerBuilder();
    }

    private static Partition innerBuilder(long id, Map<String, Object> keyValues, SystemSpec systemSpec,
            PartitionProperties properties, long recVersion) {
        return new Partition(id, immutable(keyValues), systemSpec, properties, recVersion);
    }

    // Objects built by users have no id and version yet, marked by Long.MIN_VALUE
    private static Partition userBuilder(Map<String, Object> keyValues, SystemSpec systemSpec,
            PartitionProperties properties) {
        return new Partition(Long.MIN_VALUE, immutable(keyValues), systemSpec, properties, Long.MIN_VALUE);
    }

    /**
     * Copies the entries into a new HashMap and wraps it, so later changes to the caller's map do
     * not reach the partition, and callers cannot modify the map from getKeyValues(). The map
     * values are shared rather than copied, and the iteration order follows HashMap, not the input
     * map.
     */
    private static <K, V> Map<K, V> immutable(Map<K, V> in) {
        return Collections.unmodifiableMap(new HashMap<>(in));
    }

    /**
     * Carries id and recVersion over, so toBuilder().build() gives an equal partition with the
     * same id and version; the key map is copied again on build().
     */
    public Builder toBuilder() {
        return innerBuilder().id(id).keyValues(keyValues).systemSpec(systemSpec).properties(properties)
                .recVersion(recVersion);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public long getId() {
        return id;
    }

    @NonNull
    public Map<String, Object> getKeyValues() {
        return keyValues;
    }

    @NonNull
    public SystemSpec getSystemSpec() {
        return systemSpec;
    }

    public PartitionProperties getProperties() {
        return properties;
    }

    @Override
    public long getRecVersion() {
        return recVersion;
    }

    @Override
    public String toString() {
        return "Partition(id=" + getId() + ", keyValues=" + getKeyValues() + ", systemSpec=" + getSystemSpec()
                + ", properties=" + getProperties() + ", recVersion=" + getRecVersion() + ")";
    }

    // Equality only looks at the key values and the system
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Partition)) {
            return false;
        }
        Partition other = (Partition) o;
        if (!other.canEqual(this)) {
            return false;
        }
        // Map equality compares entries whatever the map class, so a partition with id
        // Long.MIN_VALUE made by Builder equals a stored one that has the same keys, values and
        // system spec.
        Object thisKeyValues = getKeyValues();
        Object otherKeyValues = other.getKeyValues();
        if (thisKeyValues == null ? otherKeyValues != null : !thisKeyValues.equals(otherKeyValues)) {
            return false;
        }
        Object thisSystemSpec = getSystemSpec();
        Object otherSystemSpec = other.getSystemSpec();
        if (thisSystemSpec == null ? otherSystemSpec != null : !thisSystemSpec.equals(otherSystemSpec)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof Partition;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals: result = 59 * (59 + keyValues.hashCode()) +
        // systemSpec.hashCode().
        final int prime = 59;
        int result = 1;
        Object keyValuesValue = getKeyValues();
        result = result * prime + (keyValuesValue == null ? 43 : keyValuesValue.hashCode());
        Object systemSpecValue = getSystemSpec();
        result = result * prime + (systemSpecValue == null ? 43 : systemSpecValue.hashCode());
        return result;
    }

    /**
     * Collects the three values a caller can set. It has no setter for id or recVersion, so
     * build() gives both the value Long.MIN_VALUE. If keyValues is left unset, build() throws
     * NullPointerException from the map copy.
     */
    public static class Builder {
        private Map<String, Object> keyValues;
        private SystemSpec systemSpec;
        private PartitionProperties properties;

        Builder() {
        }

        public Builder keyValues(Map<String, Object> keyValues) {
            this.keyValues = keyValues;
            return this;
        }

        public Builder systemSpec(SystemSpec systemSpec) {
            this.systemSpec = systemSpec;
            return this;
        }

        public Builder properties(PartitionProperties properties) {
            this.properties = properties;
            return this;
        }

        public Partition build() {
            return Partition.userBuilder(keyValues, systemSpec, properties);
        }

        @Override
        public String toString() {
            return "Partition.Builder(keyValues=" + keyValues + ", systemSpec=" + systemSpec + ", properties="
                    + properties + ")";
        }
    }

    // Builder used for deserialization and toBuilder(), it also carries id and version
    @JsonPOJOBuilder(withPrefix = "")
    public static class InnerBuilder extends Builder {
        /**
         * These are separate from Builder's fields; the overridden setters write here and build()
         * reads only these, with id and recVersion staying 0 when not set.
         */
        private long id;
        private Map<String, Object> keyValues;
        private SystemSpec systemSpec;
        private PartitionProperties properties;
        private long recVersion;

        InnerBuilder() {
        }

        public InnerBuilder id(long id) {
            this.id = id;
            return this;
        }

        @Override
        public InnerBuilder keyValues(Map<String, Object> keyValues) {
            this.keyValues = keyValues;
            return this;
        }

        @Override
        public InnerBuilder systemSpec(SystemSpec systemSpec) {
            this.systemSpec = systemSpec;
            return this;
        }

        @Override
        public InnerBuilder properties(PartitionProperties properties) {
            this.properties = properties;
            return this;
        }

        /**
         * Exists only on InnerBuilder, like id(...); because withPrefix is empty, Jackson calls it
         * for a JSON property named recVersion.
         */
        public InnerBuilder recVersion(long recVersion) {
            this.recVersion = recVersion;
            return this;
        }

        @Override
        public Partition build() {
            return Partition.innerBuilder(id, keyValues, systemSpec, properties, recVersion);
        }

        @Override
        public String toString() {
            return "Partition.InnerBuilder(id=" + id + ", keyValues=" + keyValues + ", systemSpec=" + systemSpec
                    + ", properties=" + properties + ", recVersion=" + recVersion + ")";
        }
    }
}
