/*
 * Immutable record tying an entity to one schema and one partition for a validity window, with an
 * id when it comes from storage. Instances sort latest start first; Entity keeps them in that
 * order and relies on it in getFirstEntityHistory. As with Entity, the public Builder stamps the
 * id with Long.MIN_VALUE, while InnerBuilder, used by toBuilder and Jackson, passes an id through.
 * Both reach the constructor, which rejects a null schema, partition, validity or entity.
 */
package cern.nxcals.api.domain;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Comparator;
import java.util.Objects;

import lombok.NonNull;

/**
 * Specifies a time window for which data for a given EntitySchema is valid and in a given Partition.
 */
@JsonDeserialize(builder = EntityHistory.InnerBuilder.class)
public class EntityHistory implements Comparable<EntityHistory>, Identifiable {

    /**
     * Long.MIN_VALUE for user-built histories; not part of equality, hashing or ordering.
     */
    private final long id;
    @NonNull
    private final EntitySchema entitySchema;
    @NonNull
    private final Partition partition;
    /**
     * Its start time alone drives compareTo.
     */
    @NonNull
    private final TimeWindow validity;
    @NonNull
    private final Entity entity;

    private EntityHistory(long id, EntitySchema entitySchema, Partition partition, TimeWindow validity,
            Entity entity) {
        if (entitySchema == null) {
            throw new NullPointerException("entitySchema is marked non-null but is null");
        }
        if (partition == null) {
            throw new NullPointerException("partition is marked non-null but is null");
        }
        if (validity == null) {
            throw new NullPointerException("validity is marked non-null but is null");
        }
        if (entity == null) {
            throw new NullPointerException("entity is marked non-null but is null");
        }
        this.id = id;
        this.entitySchema = entitySchema;
        this.partition = partition;
        this.validity = validity;
        this.entity = entity;
    }

    /**
     * Compares start times only, boxed to Long. Example: for starts 200 and 100 the reversed
     * comparison of 200 with 100 is negative, so the history starting at 200 sorts first and the
     * one at 100 sorts last. Two histories with the same start compare as 0 even when unequal, so
     * a sorted set keeps only one of them.
     */
    @Override
    public int compareTo(EntityHistory o) {
        // reverse order of validity start: latest first, earliest last
        return Comparator.<Long>reverseOrder().compare(validity.getStartTimeNanos(), o.validity.getStartTimeNanos());
    }

    private static InnerBuilder innerBuilder() {
        return new InnerBuilder();
    }

    private static EntityHistory innerBuilder(long id, EntitySchema entitySchema, Partition partition,
            TimeWindow validity, Entity entity) {
        return new EntityHistory(id, entitySchema, partition, validity, entity);
    }

    private static EntityHistory userBuilder(EntitySchema entitySchema, Partition partition, TimeWindow validity,
            Entity entity) {
        return new EntityHistory(Long.MIN_VALUE, entitySchema, partition, validity, entity);
    }

    public Builder toBuilder() {
        // Returns an InnerBuilder typed as Builder, so the id survives a rebuild while schema,
        // partition, validity and entity can be replaced.
        return innerBuilder().id(id).entitySchema(entitySchema).partition(partition).validity(validity).entity(entity);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public long getId() {
        return id;
    }

    @NonNull
    public EntitySchema getEntitySchema() {
        return entitySchema;
    }

    @NonNull
    public Partition getPartition() {
        return partition;
    }

    @NonNull
    public TimeWindow getValidity() {
        return validity;
    }

    @NonNull
    public Entity getEntity() {
        return entity;
    }

    @Override
    public String toString() {
        return "EntityHistory(id=" + getId() + ", entitySchema=" + getEntitySchema() + ", partition=" + getPartition()
                + ", validity=" + getValidity() + ", entity=" + getEntity() + ")";
    }

    @Override
    public boolean equals(Object o) {
        // Equality covers schema, partition, validity and entity but not the id; the entity part
        // compares only the Entity's key values and system.
        if (o == this) {
            return true;
        }
        if (!(o instanceof EntityHistory)) {
            return false;
        }
        EntityHistory other = (EntityHistory) o;
        if (!other.canEqual(this)) {
            return false;
        }
        return Objects.equals(getEntitySchema(), other.getEntitySchema())
                && Objects.equals(getPartition(), other.getPartition())
                && Objects.equals(getValidity(), other.getValidity())
                && Objects.equals(getEntity(), other.getEntity());
    }

    protected boolean canEqual(Object other) {
        return other instanceof EntityHistory;
    }

    @Override
    public int hashCode() {
        // Folds the same four fields as equals with 59, giving ((((59 + a)*59 + b)*59 + c)*59 + d)
        // for the field hashes a to d in order; the 43 fallback for null cannot occur, because the
        // constructor rejects nulls.
        final int PRIME = 59;
        int result = 1;
        Object entitySchemaValue = getEntitySchema();
        result = result * PRIME + (entitySchemaValue == null ? 43 : entitySchemaValue.hashCode());
        Object partitionValue = getPartition();
        result = result * PRIME + (partitionValue == null ? 43 : partitionValue.hashCode());
        Object validityValue = getValidity();
        result = result * PRIME + (validityValue == null ? 43 : validityValue.hashCode());
        Object entityValue = getEntity();
        result = result * PRIME + (entityValue == null ? 43 : entityValue.hashCode());
        return result;
    }

    /**
     * Public builder with no id setter; build() always uses Long.MIN_VALUE, and any unset
     * reference makes the constructor throw NullPointerException.
     */
    public static class Builder {
        private EntitySchema entitySchema;
        private Partition partition;
        private TimeWindow validity;
        private Entity entity;

        Builder() {
        }

        public Builder entitySchema(EntitySchema entitySchema) {
            this.entitySchema = entitySchema;
            return this;
        }

        public Builder partition(Partition partition) {
            this.partition = partition;
            return this;
        }

        public Builder validity(TimeWindow validity) {
            this.validity = validity;
            return this;
        }

        public Builder entity(Entity entity) {
            this.entity = entity;
            return this;
        }

        public EntityHistory build() {
            return EntityHistory.userBuilder(entitySchema, partition, validity, entity);
        }

        @Override
        public String toString() {
            return "EntityHistory.Builder(entitySchema=" + entitySchema + ", partition=" + partition + ", validity="
                    + validity + ", entity=" + entity + ")";
        }
    }

    /**
     * Jackson maps JSON property names straight to these setters. Every field is redeclared and
     * every setter overridden, so Builder's fields stay unused; a Builder setter without an
     * override here would be lost on build().
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class InnerBuilder extends Builder {
        private long id;
        private EntitySchema entitySchema;
        private Partition partition;
        private TimeWindow validity;
        private Entity entity;

        InnerBuilder() {
        }

        public InnerBuilder id(long id) {
            this.id = id;
            return this;
        }

        @Override
        public InnerBuilder entitySchema(EntitySchema entitySchema) {
            this.entitySchema = entitySchema;
            return this;
        }

        @Override
        public InnerBuilder partition(Partition partition) {
            this.partition = partition;
            return this;
        }

        @Override
        public InnerBuilder validity(TimeWindow validity) {
            this.validity = validity;
            return this;
        }

        @Override
        public InnerBuilder entity(Entity entity) {
            this.entity = entity;
            return this;
        }

        @Override
        public EntityHistory build() {
            // Passes the id as set, or 0 when id was never called.
            return EntityHistory.innerBuilder(id, entitySchema, partition, validity, entity);
        }

        @Override
        public String toString() {
            return "EntityHistory.InnerBuilder(id=" + id + ", entitySchema=" + entitySchema + ", partition=" + partition
                    + ", validity=" + validity + ", entity=" + entity + ")";
        }
    }
}
