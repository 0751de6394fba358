package cern.nxcals.common.spark;

/**
 * Chooses whether nulls in any one, or in all, of the vector columns give a null result.
 */
public enum UDFVectorRestriction {
    /**
     * Returns null if any of vector columns provide nulls
     */
    ANY,

    /**
     * Returns null if all of vector columns provide nulls, in other words replaces nulls with default value
     * for the field type.
     */
    ALL
}
