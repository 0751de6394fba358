/*
 * Collects the parts of a data query as fluent stages call its package methods, then turns them
 * into a result through the finalizer. Device, property and other key-value criteria build up in
 * one pending entity until closeEntity stores it. Variables, aliases, system and times are kept
 * alongside. build closes the pending entity, checks the collected state and hands this object to
 * the finalizer.
 */
package cern.nxcals.api.extraction.data.builders.fluent;

import cern.nxcals.api.domain.TimeWindow;
import cern.nxcals.common.domain.EntityKeyValue;
import cern.nxcals.common.domain.EntityKeyValues;
import cern.nxcals.common.domain.QueryDataCriteria;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import javax.annotation.concurrent.NotThreadSafe;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@NotThreadSafe
@Getter
@ToString
@EqualsAndHashCode
@RequiredArgsConstructor
public class QueryData<T> {

    @VisibleForTesting
    static final String DEVICE_KEY = "device";
    @VisibleForTesting
    static final String PROPERTY_KEY = "property";

    private final Function<QueryData<T>, T> finalizer;

    /**
     * Maps each variable name to its wildcard flag, and the first flag given for a name is kept.
     */
    private final Map<String, Boolean> variables = new HashMap<>();

    private final List<EntityKeyValues> entities = new ArrayList<>(10);

    private final Map<String, String> aliases = new HashMap<>();

    private String system;

    private Instant startTime;

    private Instant endTime;

    private EntityKeyValues.Builder ongoingEntityBuilder = EntityKeyValues.builder();

    void setVariableKey(String key, boolean enableWildcard) {
        Objects.requireNonNull(key, "Variable key cannot be null!");
        // Only the first call for a key sets its flag: calling with ("X", true) and then ("X",
        // false) keeps true.
        if (!variables.containsKey(key)) {
            variables.put(key, enableWildcard);
        }
    }

    void setSystem(String system) {
        this.system = Objects.requireNonNull(system, "System cannot be null!");
    }

    void setStartTime(Instant startTime) {
        this.startTime = Objects.requireNonNull(startTime, "StartTime cannot be null!");
    }

    void setEndTime(Instant endTime) {
        this.endTime = Objects.requireNonNull(endTime, "EndTime cannot be null!");
    }

    void addToEntity(@NonNull String key, @NonNull Object value, boolean wildcard) {
        ongoingEntityBuilder.keyValue(EntityKeyValue.builder().key(key).value(value).wildcard(wildcard).build());
    }

    void addDevice(String device, boolean wildcard) {
        addToEntity(DEVICE_KEY, device, wildcard);
    }

    void addProperty(String property, boolean wildcard) {
        addToEntity(PROPERTY_KEY, property, wildcard);
    }

    public void closeEntity() {
        EntityKeyValues entityKeyValues = ongoingEntityBuilder.build();
        // An entity with no criteria is dropped, so repeated calls without new criteria add
        // nothing.
        if (!entityKeyValues.isEmpty()) {
            entities.add(entityKeyValues);
        }
        // A fresh builder makes later criteria start a new entity instead of extending the stored
        // one.
        ongoingEntityBuilder = EntityKeyValues.builder();
    }

    void addAlias(@NonNull String alias, @NonNull List<String> fields) {
        // A null field in the list fails with IllegalArgumentException before any mapping is
        // written.
        Preconditions.checkArgument(!fields.contains(null), "Alias cannot be null");
        for (String field : fields) {
            aliases.put(field, alias);
        }
    }

    void addAlias(@NonNull String alias, @NonNull String... fields) {
        for (String field : fields) {
            aliases.put(field, alias);
        }
    }

    public boolean isVariableSearch() {
        return !variables.isEmpty();
    }

    public TimeWindow getTimeWindow() {
        return TimeWindow.between(startTime, endTime);
    }

    /**
     * Criteria still in the pending builder are left out, and only entities already closed are
     * passed.
     */
    public QueryDataCriteria toQueryDataCriteria() {
        return QueryDataCriteria.builder()
                .systemName(system)
                .variables(variables)
                .entities(entities)
                .timeWindow(getTimeWindow())
                .build();
    }

    private void validate() {
        Objects.requireNonNull(system, "System cannot be null!");
        Objects.requireNonNull(startTime, "StartTime cannot be null!");
        Objects.requireNonNull(endTime, "EndTime cannot be null!");

        // Having neither closed entities nor variables means there is nothing to query.
        if(entities.isEmpty() && variables.isEmpty()) {
            throw new IllegalArgumentException("Please define some entities or variables to query data for");
        }
    }

    T build() {
        // Closing first lets the last open entity count in validation, e.g. a lone device and
        // property given without an explicit close.
        closeEntity();
        validate();
        return finalizer.apply(this);
    }
}
