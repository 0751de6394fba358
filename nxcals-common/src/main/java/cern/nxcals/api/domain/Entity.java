/*
 * Immutable description of one data source, identified by its key values within a system, together
 * with its partition, its time-ordered histories, an optional lock stamp and a record version. Two
 * builders create it: the public Builder sets the id and record version to Long.MIN_VALUE, while
 * InnerBuilder, used by toBuilder and by Jackson deserialization, carries both through. Each
 * reaches the private constructor through a static factory that first copies the key map and
 * history set into unmodifiable collections, so later changes to the caller's collections do not
 * reach the entity. Equality and hashing look only at key values and system.
 */
package cern.nxcals.api.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

import lombok.NonNull;

/**
 * Specifies a unique instance of data source (i.e. device) per entity key values. It identifies only the data source and
 * does not say anything about attributes. The attributes for a given data source may vary with time giving
 * raise to different entity schemas of the entity.
 */
@JsonDeserialize(builder = Entity.InnerBuilder.class)
public class Entity implements Identifiable {

    /**
     * Long.MIN_VALUE when built through the public Builder; an InnerBuilder whose id was never set
     * leaves it at 0.
     */
    private final long id;
    @NonNull
    private final Map<String /* key */, Object /* value, typically String for a device/property */> entityKeyValues;
    @NonNull
    private final SystemSpec systemSpec;
    @NonNull
    private final Partition partition;
    /**
     * Never null after construction: a null input becomes an empty sorted set.
     */
    private final SortedSet<EntityHistory> entityHistory;
    /**
     * May be null; unlock() on either builder clears it.
     */
    private final Instant lockedUntilStamp;
    private final long recVersion;

    private Entity(long id, Map<String, Object> entityKeyValues, SystemSpec systemSpec, Partition partition,
            SortedSet<EntityHistory> entityHistory, Instant lockedUntilStamp, long recVersion) {
        // These checks guard the three required references; the factories have already copied the
        // map, so a null map fails earlier, inside the HashMap copy.
        if (entityKeyValues == null) {
            throw new NullPointerException("entityKeyValues is marked non-null but is null");
        }
        if (systemSpec == null) {
            throw new NullPointerException("systemSpec is marked non-null but is null");
        }
        if (partition == null) {
            throw new NullPointerException("partition is marked non-null but is null");
        }
        this.id = id;
        this.entityKeyValues = entityKeyValues;
        this.systemSpec = systemSpec;
        this.partition = partition;
        this.entityHistory = entityHistory;
        this.lockedUntilStamp = lockedUntilStamp;
        this.recVersion = recVersion;
    }

    /**
     * Histories are kept in reverse order of validity start, so the earliest one is the last element.
     */
    @JsonIgnore
    public EntityHistory getFirstEntityHistory() {
        // Under EntityHistory.compareTo the last element has the smallest start time; on an entity
        // built without histories the set is empty and last() throws NoSuchElementException.
        return entityHistory.last();
    }

    private static InnerBuilder innerBuilder() {
        return new InnerBuilder();
    }

    private static Entity innerBuilder(long id, Map<String, Object> entityKeyValues, SystemSpec systemSpec,
            Partition partition, SortedSet<EntityHistory> entityHistory, Instant lockedUntilStamp, long recVersion) {
        return new Entity(id, immutable(entityKeyValues), systemSpec, partition, immutable(entityHistory),
                lockedUntilStamp, recVersion);
    }

    // Entities built by users carry no id and no record version yet
    private static Entity userBuilder(Map<String, Object> entityKeyValues, SystemSpec systemSpec, Partition partition,
            SortedSet<EntityHistory> entityHistory, Instant lockedUntilStamp) {
        return new Entity(Long.MIN_VALUE, immutable(entityKeyValues), systemSpec, partition, immutable(entityHistory),
                lockedUntilStamp, Long.MIN_VALUE);
    }

    /**
     * Returns an InnerBuilder typed as Builder, so the id and record version survive a rebuild; a
     * cast is needed to call id or recVersion again. The collections are copied again on build.
     */
    public Builder toBuilder() {
        return innerBuilder().id(id).entityKeyValues(entityKeyValues).systemSpec(systemSpec).partition(partition)
                .entityHistory(entityHistory).lockedUntilStamp(lockedUntilStamp).recVersion(recVersion);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public long getId() {
        return id;
    }

    @NonNull
    public Map<String, Object> getEntityKeyValues() {
        return entityKeyValues;
    }

    @NonNull
    public SystemSpec getSystemSpec() {
        return systemSpec;
    }

    @NonNull
    public Partition getPartition() {
        return partition;
    }

    public SortedSet<EntityHistory> getEntityHistory() {
        return entityHistory;
    }

    public Instant getLockedUntilStamp() {
        return lockedUntilStamp;
    }

    public long getRecVersion() {
        return recVersion;
    }

    @Override
    public String toString() {
        return "Entity(id=" + getId() + ", entityKeyValues=" + getEntityKeyValues() + ", systemSpec=" + getSystemSpec()
                + ", partition=" + getPartition() + ", entityHistory=" + getEntityHistory() + ", lockedUntilStamp="
                + getLockedUntilStamp() + ", recVersion=" + getRecVersion() + ")";
    }

    @Override
    public boolean equals(Object o) {
        // Only key values and system take part; id, partition, histories, lock stamp and record
        // version are ignored, so a user-built entity with id Long.MIN_VALUE equals the stored
        // entity with the same keys and system.
        if (o == this) {
            return true;
        }
        if (!(o instanceof Entity)) {
            return false;
        }
        Entity other = (Entity) o;
        // canEqual lets a subclass that overrides it refuse equality, keeping equals symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        return Objects.equals(getEntityKeyValues(), other.getEntityKeyValues())
                && Objects.equals(getSystemSpec(), other.getSystemSpec());
    }

    protected boolean canEqual(Object other) {
        return other instanceof Entity;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals. With key-map hash k and system hash s the result is
        // (1*59 + k)*59 + s, that is 3481 + 59k + s; the 43 fallback for null never applies, since
        // the constructor rejects nulls. Histories are left out, so hashing an EntityHistory,
        // which hashes its entity, does not loop back to them.
        final int PRIME = 59;
        int result = 1;
        Object entityKeyValuesValue = getEntityKeyValues();
        result = result * PRIME + (entityKeyValuesValue == null ? 43 : entityKeyValuesValue.hashCode());
        Object systemSpecValue = getSystemSpec();
        result = result * PRIME + (systemSpecValue == null ? 43 : systemSpecValue.hashCode());
        return result;
    }

    /**
     * Jackson calls these un-prefixed setters by JSON property name. The class declares its own
     * copy of every field and overrides every setter, so values never land in Builder's fields; a
     * setter added to Builder without an override here would be silently ignored by this build().
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class InnerBuilder extends Builder {
        private long id;
        private Map<String, Object> entityKeyValues;
        private SystemSpec systemSpec;
        private Partition partition;
        private SortedSet<EntityHistory> entityHistory;
        private Instant lockedUntilStamp;
        private long recVersion;

        InnerBuilder() {
        }

        @Override
        public InnerBuilder unlock() {
            this.lockedUntilStamp = null;
            return this;
        }

        public InnerBuilder id(long id) {
            this.id = id;
            return this;
        }

        @Override
        public InnerBuilder entityKeyValues(Map<String, Object> entityKeyValues) {
            this.entityKeyValues = entityKeyValues;
            return this;
        }

        @Override
        public InnerBuilder systemSpec(SystemSpec systemSpec) {
            this.systemSpec = systemSpec;
            return this;
        }

        @Override
        public InnerBuilder partition(Partition partition) {
            this.partition = partition;
            return this;
        }

        @Override
        public InnerBuilder entityHistory(SortedSet<EntityHistory> entityHistory) {
            this.entityHistory = entityHistory;
            return this;
        }

        @Override
        public InnerBuilder lockedUntilStamp(Instant lockedUntilStamp) {
            this.lockedUntilStamp = lockedUntilStamp;
            return this;
        }

        public InnerBuilder recVersion(long recVersion) {
            this.recVersion = recVersion;
            return this;
        }

        @Override
        public Entity build() {
            // Goes through the id-keeping factory, passing id and recVersion exactly as set, or 0
            // when they were never set.
            return Entity.innerBuilder(id, entityKeyValues, systemSpec, partition, entityHistory, lockedUntilStamp,
                    recVersion);
        }

        @Override
        public String toString() {
            return "Entity.InnerBuilder(id=" + id + ", entityKeyValues=" + entityKeyValues + ", systemSpec="
                    + systemSpec + ", partition=" + partition + ", entityHistory=" + entityHistory
                    + ", lockedUntilStamp=" + lockedUntilStamp + ", recVersion=" + recVersion + ")";
        }
    }

    /**
     * Public builder for new entities: it has no id or recVersion setters, and build() always
     * stamps both with Long.MIN_VALUE.
     */
    public static class Builder {
        private Map<String, Object> entityKeyValues;
        private SystemSpec systemSpec;
        private Partition partition;
        private SortedSet<EntityHistory> entityHistory;
        private Instant lockedUntilStamp;

        Builder() {
        }

        public Builder unlock() {
            this.lockedUntilStamp = null;
            return this;
        }

        public Builder entityKeyValues(Map<String, Object> entityKeyValues) {
            this.entityKeyValues = entityKeyValues;
            return this;
        }

        public Builder systemSpec(SystemSpec systemSpec) {
            this.systemSpec = systemSpec;
            return this;
        }

        public Builder partition(Partition partition) {
            this.partition = partition;
            return this;
        }

        public Builder entityHistory(SortedSet<EntityHistory> entityHistory) {
            this.entityHistory = entityHistory;
            return this;
        }

        public Builder lockedUntilStamp(Instant lockedUntilStamp) {
            this.lockedUntilStamp = lockedUntilStamp;
            return this;
        }

        public Entity build() {
            return Entity.userBuilder(entityKeyValues, systemSpec, partition, entityHistory, lockedUntilStamp);
        }

        @Override
        public String toString() {
            return "Entity.Builder(entityKeyValues=" + entityKeyValues + ", systemSpec=" + systemSpec + ", partition="
                    + partition + ", entityHistory=" + entityHistory + ", lockedUntilStamp=" + lockedUntilStamp + ")";
        }
    }

    /**
     * Copies into a TreeSet built from a SortedSet, which keeps the source's comparator; for
     * EntityHistory in natural order that puts the latest start first. Null yields the shared
     * empty sorted set.
     */
    private static <S> SortedSet<S> immutable(SortedSet<S> in) {
        if (in == null) {
            return Collections.emptySortedSet();
        } else {
            return Collections.unmodifiableSortedSet(new TreeSet<>(in));
        }
    }

    /**
     * Copies into a HashMap before wrapping, so the entity does not share the caller's map; a null
     * map makes the copy throw NullPointerException.
     */
    private static <K, V> Map<K, V> immutable(Map<K, V> in) {
        return Collections.unmodifiableMap(new HashMap<>(in));
    }

}
