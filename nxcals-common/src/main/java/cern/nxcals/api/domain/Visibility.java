/*
 * Fixed set of two visibility levels, public and protected.
 */
package cern.nxcals.api.domain;

public enum Visibility {
    PUBLIC, PROTECTED
}
