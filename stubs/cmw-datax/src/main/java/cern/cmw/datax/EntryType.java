package cern.cmw.datax;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

/**
 * Stand-in for CMW DataX: the type an entry's value is read as.
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class EntryType<T> {
    public static final EntryType<Long> INT64 = new EntryType<>(Long.class);

    private final Class<T> javaType;

    T cast(Object value) {
        return javaType.cast(value);
    }
}
