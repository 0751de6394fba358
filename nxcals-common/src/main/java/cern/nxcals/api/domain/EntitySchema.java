/*
 * Immutable wrapper around an Avro schema held as JSON text, with an id when it comes from
 * storage. Both builders store only the text, and the static factories place its parse in a
 * supplier handed to Lazy, which getSchema reads through. Equality, hashing and toString use the
 * text alone. getSchema is hidden from Jackson, so only the id and the text are serialised, and
 * deserialisation rebuilds the Lazy from the text.
 */
package cern.nxcals.api.domain;

import cern.nxcals.common.utils.Lazy;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Objects;

import lombok.NonNull;

import org.apache.avro.Schema;

/**
 * Entity schema referenced by EntityHistory. Holds the Avro schema in its JSON form, parsed lazily on first access.
 */
@JsonDeserialize(builder = EntitySchema.InnerBuilder.class)
public class EntitySchema implements Identifiable {
    /**
     * Long.MIN_VALUE for user-built schemas.
     */
    private final long id;
    @NonNull
    private final String schemaJson;

    /**
     * Always built by the factories from schemaJson, never taken from a caller.
     */
    private final Lazy<Schema> schema;

    private EntitySchema(long id, String schemaJson, Lazy<Schema> schema) {
        if (schemaJson == null) {
            throw new NullPointerException("schemaJson is marked non-null but is null");
        }
        this.id = id;
        this.schemaJson = schemaJson;
        this.schema = schema;
    }

    @JsonIgnore
    public Schema getSchema() {
        return schema.get();
    }

    private static InnerBuilder innerBuilder() {
        return new InnerBuilder();
    }

    private static EntitySchema innerBuilder(long id, String schemaJson) {
        return new EntitySchema(id, schemaJson, schemaLazy(schemaJson));
    }

    private static EntitySchema userBuilder(String schemaJson) {
        return new EntitySchema(Long.MIN_VALUE, schemaJson, schemaLazy(schemaJson));
    }

    public Builder toBuilder() {
        // Carries the id and text; the rebuilt instance gets its own Lazy around a new supplier
        // rather than sharing this one.
        return innerBuilder().id(id).schemaJson(schemaJson);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public long getId() {
        return id;
    }

    @NonNull
    public String getSchemaJson() {
        return schemaJson;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof EntitySchema)) {
            return false;
        }
        EntitySchema other = (EntitySchema) o;
        if (!other.canEqual(this)) {
            return false;
        }
        // Two schemas with the same JSON text are equal whatever their ids; texts that differ only
        // in whitespace are not.
        return Objects.equals(getSchemaJson(), other.getSchemaJson());
    }

    protected boolean canEqual(Object other) {
        return other instanceof EntitySchema;
    }

    @Override
    public int hashCode() {
        // For text hash t the result is 59 + t.
        final int PRIME = 59;
        int result = 1;
        Object schemaJsonValue = getSchemaJson();
        result = result * PRIME + (schemaJsonValue == null ? 43 : schemaJsonValue.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "EntitySchema(schemaJson=" + getSchemaJson() + ")";
    }

    /**
     * Redeclares both fields and overrides schemaJson, so Builder's field stays unused; Jackson
     * maps properties to these un-prefixed setters.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class InnerBuilder extends Builder {
        private long id;
        private String schemaJson;

        InnerBuilder() {
        }

        public InnerBuilder id(long id) {
            this.id = id;
            return this;
        }

        @Override
        public InnerBuilder schemaJson(String schemaJson) {
            this.schemaJson = schemaJson;
            return this;
        }

        @Override
        public EntitySchema build() {
            return EntitySchema.innerBuilder(id, schemaJson);
        }

        @Override
        public String toString() {
            return "EntitySchema.InnerBuilder(id=" + id + ", schemaJson=" + schemaJson + ")";
        }
    }

    public static class Builder {
        private String schemaJson;

        Builder() {
        }

        public Builder schemaJson(String schemaJson) {
            this.schemaJson = schemaJson;
            return this;
        }

        /**
         * Public path: the id becomes Long.MIN_VALUE, and a null text makes the constructor throw
         * NullPointerException.
         */
        public EntitySchema build() {
            return EntitySchema.userBuilder(schemaJson);
        }

        @Override
        public String toString() {
            return "EntitySchema.Builder(schemaJson=" + schemaJson + ")";
        }
    }

    private static Lazy<Schema> schemaLazy(String schemaJson) {
        // Uses a fresh Schema.Parser per schema, so named types defined by one schema cannot clash
        // with those parsed earlier for another.
        return new Lazy<>(() -> new Schema.Parser().parse(schemaJson));
    }
}
