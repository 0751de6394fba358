/*
 * Shared string constants; the private constructor throws, so no instance can be created.
 */
package cern.nxcals.common;

public final class Constants {
    public static final String HIERARCHY_SEPARATOR = "/";
    public static final String SERVICE_TYPE = "HTTPS";

    private Constants() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
