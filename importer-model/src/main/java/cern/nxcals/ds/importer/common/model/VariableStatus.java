package cern.nxcals.ds.importer.common.model;

/**
 * Registration status of a variable (meta_variables.variable_status).
 */
public enum VariableStatus {
    /**
     * Known to the importer, not registered in NXCALS yet.
     */
    NEW_VARIABLE,
    REGISTERED_VARIABLE
}
