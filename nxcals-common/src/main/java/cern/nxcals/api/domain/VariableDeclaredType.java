/*
 * Fixed set of declared value kinds that a Variable carries.
 */
package cern.nxcals.api.domain;

public enum VariableDeclaredType {
    NUMERIC, NUMERIC_STATUS, TEXT, VECTOR_NUMERIC, FUNDAMENTAL, VECTOR_STRING, MATRIX_NUMERIC
}
