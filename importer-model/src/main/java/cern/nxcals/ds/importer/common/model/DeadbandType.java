/*
 * Defines the two deadband kinds as plain constants, with no fields or behaviour.
 */
package cern.nxcals.ds.importer.common.model;

public enum DeadbandType {
    /**
     * Absolute
     */
    ABS,
    /**
     * Percentage
     */
    PCT;
}
