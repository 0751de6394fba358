/*
 * Immutable record tying a variable name to an entity field for one validity window, with an id
 * and record version. As in Variable, the public Builder leaves id and recVersion at
 * Long.MIN_VALUE (Versionable.NOT_SET). It also substitutes TimeWindow.infinite() for a null
 * validity. InnerBuilder, used by Jackson and toBuilder, passes every value through unchanged.
 * Natural ordering is by validity start time, latest first, which is the order Variable's overlap
 * check walks. Equality uses entityId, fieldName and validity, so it is not the same test as the
 * ordering.
 */
package cern.nxcals.api.domain;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Comparator;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * Configuration of a variable for a given validity window.
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Value
@NonFinal
@EqualsAndHashCode(of = { "entityId", "fieldName", "validity" })
@JsonDeserialize(builder = VariableConfig.InnerBuilder.class)
public class VariableConfig implements Comparable<VariableConfig>, Identifiable, Versionable {
    long id;
    long entityId;
    String fieldName;
    String variableName;
    // InnerBuilder does not replace a null here, so a null validity on that path fails the Lombok
    // check with NullPointerException.
    @NonNull
    TimeWindow validity;

    long recVersion;

    public static class Builder {
        private long entityId;
        private String fieldName;
        private String variableName;
        private TimeWindow validity;

        Builder() {
        }

        public Builder entityId(long entityId) {
            this.entityId = entityId;
            return this;
        }

        public Builder fieldName(String fieldName) {
            this.fieldName = fieldName;
            return this;
        }

        public Builder variableName(String variableName) {
            this.variableName = variableName;
            return this;
        }

        public Builder validity(TimeWindow validity) {
            this.validity = validity;
            return this;
        }

        public VariableConfig build() {
            return VariableConfig.userBuilder(entityId, fieldName, variableName, validity);
        }

        @Override
        public String toString() {
            return "VariableConfig.Builder(entityId=" + entityId + ", fieldName=" + fieldName + ", variableName="
                    + variableName + ", validity=" + validity + ")";
        }
    }

    // Jackson builder that also carries id and recVersion. It shadows every Builder field, so each
    // setter and build are overridden to work on its own copies.
    @JsonPOJOBuilder(withPrefix = "")
    public static class InnerBuilder extends VariableConfig.Builder {
        private long id;
        private long entityId;
        private String fieldName;
        private String variableName;
        private TimeWindow validity;
        private long recVersion;

        InnerBuilder() {
        }

        public VariableConfig.InnerBuilder id(long id) {
            this.id = id;
            return this;
        }

        @Override
        public VariableConfig.InnerBuilder entityId(long entityId) {
            this.entityId = entityId;
            return this;
        }

        @Override
        public VariableConfig.InnerBuilder fieldName(String fieldName) {
            this.fieldName = fieldName;
            return this;
        }

        @Override
        public VariableConfig.InnerBuilder variableName(String variableName) {
            this.variableName = variableName;
            return this;
        }

        @Override
        public VariableConfig.InnerBuilder validity(TimeWindow validity) {
            this.validity = validity;
            return this;
        }

        public VariableConfig.InnerBuilder recVersion(long recVersion) {
            this.recVersion = recVersion;
            return this;
        }

        @Override
        public VariableConfig build() {
            return VariableConfig.innerBuilder(id, entityId, fieldName, variableName, validity, recVersion);
        }

        @Override
        public String toString() {
            return "VariableConfig.InnerBuilder(id=" + id + ", entityId=" + entityId + ", fieldName=" + fieldName
                    + ", variableName=" + variableName + ", validity=" + validity + ", recVersion=" + recVersion + ")";
        }
    }

    private static VariableConfig.InnerBuilder innerBuilder() {
        return new VariableConfig.InnerBuilder();
    }

    private static VariableConfig innerBuilder(long id, long entityId, String fieldName, String variableName, TimeWindow validity,
            long recVersion) {
        return new VariableConfig(id, entityId, fieldName, variableName, validity, recVersion);
    }

    private static VariableConfig userBuilder(long entityId, String fieldName, String variableName, TimeWindow validity) {
        // A missing validity becomes TimeWindow.infinite(), so user-built configs always satisfy
        // the non-null check on validity.
        return new VariableConfig(Long.MIN_VALUE, entityId, fieldName, variableName,
                validity == null ? TimeWindow.infinite() : validity, Long.MIN_VALUE);
    }

    // Reversed ordering: the latest validity start comes first
    @Override
    public int compareTo(VariableConfig o) {
        // Example: starts 100 and 200 give a positive result for the config at 100, so the one at
        // 200 sorts first. Equal starts compare as 0, so a TreeSet keeps only one of two configs
        // with the same start even when their entity or field differ.
        return Comparator.<Long>reverseOrder().compare(this.validity.getStartTimeNanos(),
                o.validity.getStartTimeNanos());
    }

    // Rebuilds through InnerBuilder, so id, recVersion and the current validity are kept instead
    // of being reset.
    public VariableConfig.Builder toBuilder() {
        return 	VariableConfig.innerBuilder().id(
                this.id).entityId(this.entityId).fieldName(this.fieldName).variableName(this.variableName).validity(this.validity)
                .recVersion(this.recVersion);
    }

    public static VariableConfig.Builder builder() {
        return new VariableConfig.Builder();
    }
}
