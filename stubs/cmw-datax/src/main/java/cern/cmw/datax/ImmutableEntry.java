package cern.cmw.datax;

import lombok.Value;

/**
 * Stand-in for CMW DataX: one named value of a record.
 */
@Value
public class ImmutableEntry {
    String name;
    Object value;

    /**
     * The value as that type; a value of another type throws ClassCastException.
     */
    public <T> T getAs(EntryType<T> type) {
        return type.cast(value);
    }
}
