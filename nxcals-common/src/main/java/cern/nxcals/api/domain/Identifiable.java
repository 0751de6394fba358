package cern.nxcals.api.domain;

/**
 * A domain object with a database id; Long.MIN_VALUE marks one that is not stored yet.
 */
public interface Identifiable {
    long getId();
}
