/*
 * Marks versioned records and detects the unset-version sentinel.
 */
package cern.nxcals.api.domain;

public interface Versionable {

    long NOT_SET = Long.MIN_VALUE;

    long getRecVersion();

    default boolean hasVersion() {
        return getRecVersion() != NOT_SET;
    }
}
