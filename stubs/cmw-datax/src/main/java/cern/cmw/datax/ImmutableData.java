package cern.cmw.datax;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for CMW DataX: a record of named values, in the order they were added.
 */
public final class ImmutableData {
    private final Map<String, ImmutableEntry> entries;

    private ImmutableData(Map<String, ImmutableEntry> entries) {
        this.entries = Collections.unmodifiableMap(entries);
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getEntryCount() {
        return entries.size();
    }

    /**
     * The entry of that name, or null.
     */
    public ImmutableEntry getEntry(String name) {
        return entries.get(name);
    }

    public Collection<ImmutableEntry> getEntries() {
        return new ArrayList<>(entries.values());
    }

    public static final class Builder {
        private final Map<String, ImmutableEntry> entries = new LinkedHashMap<>();

        private Builder() {
        }

        /**
         * A second value under the same name replaces the first.
         */
        public Builder add(String name, Object value) {
            entries.put(name, new ImmutableEntry(name, value));
            return this;
        }

        public ImmutableData build() {
            return new ImmutableData(new LinkedHashMap<>(entries));
        }
    }
}
