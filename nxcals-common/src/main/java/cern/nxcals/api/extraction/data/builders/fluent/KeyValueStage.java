package cern.nxcals.api.extraction.data.builders.fluent;

import java.util.Map;
import java.util.Objects;

import lombok.NonNull;

/**
 * Use this stage to filter data by generic attributes stored in the NXCALS System.
 * It will be quite rare for the users to use this feature, but it all the attribute types does not match the
 * Device/Property/Field schema the entities can be searched by any attributes available.
 *
 */
public class KeyValueStage<T> extends Stage<KeyValueStageLoop<T>, T> {

    KeyValueStage(QueryData<T> data) {
        super(data);
    }

    /**
     * Add a criteria based on the given key and value.
     *
     * @param key   attribute key
     * @param value attribute value
     * @return {@link KeyValueStageLoop}
     */
    public KeyValueStageLoop<T> keyValue(@NonNull String key, @NonNull Object value) {
        // Criteria go into the entity still being built, which joins the query only when
        // closeEntity runs. Repeated calls therefore describe one entity.
        data().addToEntity(key, value, false);
        // The new loop stage wraps the same QueryData, so criteria accumulate across the whole
        // chain.
        return new KeyValueStageLoop<>(data());
    }

    /**
     * Add a "like" criteria based on the given key and value. Specifying value "%blah%" would match any
     * entries having blah somewhere in the value.
     *
     * @param key   attribute key
     * @param value attribute value
     * @return {@link KeyValueStageLoop}
     */
    public KeyValueStageLoop<T> keyValueLike(@NonNull String key, @NonNull Object value) {
        data().addToEntity(key, value, true);
        return new KeyValueStageLoop<>(data());
    }

    /**
     * Add criteria for each entry in the map as if calling {@link #keyValue(String, Object)}.
     *
     * @param keyValues attribute (a map of values about key-value pair based)
     * @return {@link KeyValueStageLoop}
     */
    public KeyValueStageLoop<T> keyValues(@NonNull Map<String, Object> keyValues) {
        // Map iteration order sets the order of the added key-values. A null key or value throws
        // partway, leaving earlier entries already added.
        Objects.requireNonNull(keyValues).forEach((key, value) -> data().addToEntity(key, value, false));
        return new KeyValueStageLoop<>(data());
    }

    /**
     * Add criteria for each entry in the map as if calling {@link #keyValueLike(String, Object)}.
     *
     * @param keyValues attribute (a map of values about key-value pair based)
     * @return {@link KeyValueStageLoop}
     */
    public KeyValueStageLoop<T> keyValuesLike(@NonNull Map<String, Object> keyValues) {
        // Same as keyValues, but every entry is a wildcard match; an empty map adds nothing.
        Objects.requireNonNull(keyValues).forEach((key, value) -> data().addToEntity(key, value, true));
        return new KeyValueStageLoop<>(data());
    }
}
