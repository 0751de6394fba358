/*
 * Immutable description of a named variable within a system spec. It holds an optional description
 * and unit, a declared type and a sorted set of time-bounded configurations. Instances come from
 * two builders. The public Builder leaves id and recVersion at Long.MIN_VALUE. InnerBuilder, used
 * by Jackson deserialization and by toBuilder, carries both values through. Both paths run verify,
 * which rejects configurations whose validity windows overlap, and then store an unmodifiable copy
 * of the set. Equality and hash code depend only on the variable name and system spec.
 */
package cern.nxcals.api.domain;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Collections;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * Representation of the variable in a specific system.
 * Contains configuration
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Value
@NonFinal
@EqualsAndHashCode(of = { "variableName", "systemSpec" })
@JsonDeserialize(builder = Variable.InnerBuilder.class)
public class Variable implements Identifiable, Versionable {

    // Holds Long.MIN_VALUE, the same value as Versionable.NOT_SET, when the variable is built
    // through the public Builder.
    long id;

    @NonNull
    String variableName;

    @NonNull
    SystemSpec systemSpec;

    String description;

    String unit;

    // Never null after construction: a null input becomes an empty set, and any other set is
    // copied and wrapped read-only.
    @NonNull
    SortedSet<VariableConfig> configs;

    VariableDeclaredType declaredType;

    long recVersion;

    // Public entry point with no setter for id or recVersion; build validates the configs and
    // fills both of those fields with NOT_SET.
    public static class Builder {
        private String variableName;
        private SystemSpec systemSpec;
        private String description;
        private String unit;
        private SortedSet<VariableConfig> configs;
        private VariableDeclaredType declaredType;

        Builder() {
        }

        public Builder variableName(String variableName) {
            this.variableName = variableName;
            return this;
        }

        public Builder systemSpec(SystemSpec systemSpec) {
            this.systemSpec = systemSpec;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder unit(String unit) {
            this.unit = unit;
            return this;
        }

        public Builder configs(SortedSet<VariableConfig> configs) {
            this.configs = configs;
            return this;
        }

        public Builder declaredType(VariableDeclaredType declaredType) {
            this.declaredType = declaredType;
            return this;
        }

        public Variable build() {
            return Variable.userBuilder(variableName, systemSpec, description, unit, configs, declaredType);
        }

        @Override
        public String toString() {
            return "Variable.Builder(variableName=" + variableName + ", systemSpec=" + systemSpec + ", description="
                    + description + ", unit=" + unit + ", configs=" + configs + ", declaredType=" + declaredType + ")";
        }
    }

    // Adds id and recVersion to Builder. It keeps its own copy of every field and overrides each
    // setter and build, so values set through it never reach the parent's fields. The empty prefix
    // lets Jackson map JSON property names straight onto these setter names.
    @JsonPOJOBuilder(withPrefix = "")
    public static class InnerBuilder extends Variable.Builder {
        private long id;
        private String variableName;
        private SystemSpec systemSpec;
        private String description;
        private String unit;
        private SortedSet<VariableConfig> configs;
        private VariableDeclaredType declaredType;
        private long recVersion;

        InnerBuilder() {
        }

        public Variable.InnerBuilder id(long id) {
            this.id = id;
            return this;
        }

        @Override
        public Variable.InnerBuilder variableName(String variableName) {
            this.variableName = variableName;
            return this;
        }

        @Override
        public Variable.InnerBuilder systemSpec(SystemSpec systemSpec) {
            this.systemSpec = systemSpec;
            return this;
        }

        @Override
        public Variable.InnerBuilder description(String description) {
            this.description = description;
            return this;
        }

        @Override
        public Variable.InnerBuilder unit(String unit) {
            this.unit = unit;
            return this;
        }

        @Override
        public Variable.InnerBuilder configs(SortedSet<VariableConfig> configs) {
            this.configs = configs;
            return this;
        }

        @Override
        public Variable.InnerBuilder declaredType(VariableDeclaredType declaredType) {
            this.declaredType = declaredType;
            return this;
        }

        public Variable.InnerBuilder recVersion(long recVersion) {
            this.recVersion = recVersion;
            return this;
        }

        @Override
        public Variable build() {
            return Variable.innerBuilder(id, variableName, systemSpec, description, unit, configs, declaredType,
                    recVersion);
        }

        @Override
        public String toString() {
            return "Variable.InnerBuilder(id=" + id + ", variableName=" + variableName + ", systemSpec=" + systemSpec
                    + ", description=" + description + ", unit=" + unit + ", configs=" + configs + ", declaredType="
                    + declaredType + ", recVersion=" + recVersion + ")";
        }
    }

    private static Variable.InnerBuilder innerBuilder() {
        return new Variable.InnerBuilder();
    }

    // Path for values that already carry an identity and version, such as deserialized or rebuilt
    // variables; it keeps id and recVersion as given.
    private static Variable innerBuilder(long id, String variableName, SystemSpec systemSpec, String description, String unit,
            SortedSet<VariableConfig> configs, VariableDeclaredType declaredType, long recVersion) {
        verify(configs);
        return new Variable(id, variableName, systemSpec, description, unit, immutable(configs), declaredType, recVersion);
    }

    private static Variable userBuilder(String variableName, SystemSpec systemSpec, String description, String unit,
            SortedSet<VariableConfig> configs, VariableDeclaredType declaredType) {
        verify(configs);
        return new Variable(Long.MIN_VALUE, variableName, systemSpec, description, unit, immutable(configs), declaredType,
                Long.MIN_VALUE);//NOT_SET
    }

    // Constructing a TreeSet from a SortedSet keeps the source set's comparator, so the copy sorts
    // the same way. Later changes to the caller's set do not reach the Variable.
    private static <S> SortedSet<S> immutable(SortedSet<S> in) {
        if (in == null) {
            return Collections.emptySortedSet();
        } else {
            return Collections.unmodifiableSortedSet(new TreeSet<>(in));
        }
    }

    // Runs on the caller's set before it is copied, so the overlap check follows that set's own
    // iteration order.
    private static void verify(SortedSet<VariableConfig> configs) {
        if (areTimeStampsIntersecting(configs)) {
            throw new IllegalStateException(
                    String.format("Variable configuration data is not valid! There are intersecting time windows : %s", configs));
        }
    }

    // Walks consecutive pairs in set order: it points at one element and itSkipOne at its
    // successor. Under VariableConfig's natural order (latest start first), next is the
    // later-starting window and prev the earlier one. Overlap therefore means the earlier window
    // ends after the later one starts. Example: windows start 100 end 200 and start 150 end 300
    // iterate as 150 then 100; 200 > 150 gives true. A window ending exactly where the next one
    // starts passes. Only neighbours are compared.
    private static boolean areTimeStampsIntersecting(SortedSet<VariableConfig> configs) {
        if (configs == null || configs.isEmpty()) {
            return false;
        }
        Iterator<VariableConfig> it = configs.iterator();
        Iterator<VariableConfig> itSkipOne = configs.iterator();
        // Cannot fail here because empty sets returned above; with a single element the loop never
        // runs and the result is false.
        itSkipOne.next(); // skip first element
        while (itSkipOne.hasNext()) {
            TimeWindow next = it.next().getValidity();
            TimeWindow prev = itSkipOne.next().getValidity();//consecutive element
            if (prev.getEndTimeNanos() > next.getStartTimeNanos()) {
                return true;
            }
        }
        return false;
    }

    // Returns an InnerBuilder seeded with every field, including id and recVersion, so a rebuilt
    // variable keeps its identity and version; build still re-verifies the configs.
    public Variable.Builder toBuilder() {
        return 	Variable.innerBuilder().id(
                this.id).variableName(this.variableName).systemSpec(this.systemSpec).description(this.description).unit(this.unit)
                .configs(this.configs).declaredType(this.declaredType).recVersion(this.recVersion);
    }

    // Starts with every field unset; build throws NullPointerException from the Lombok checks if
    // variableName or systemSpec is still null.
    public static Variable.Builder builder() {
        return new Variable.Builder();
    }

}
