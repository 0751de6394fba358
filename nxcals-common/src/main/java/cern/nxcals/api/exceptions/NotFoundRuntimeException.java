/*
 * Unchecked exception built from a message alone, with no cause attached.
 */
package cern.nxcals.api.exceptions;

@SuppressWarnings({"WeakerAccess", "unused"})
public class NotFoundRuntimeException extends RuntimeException {

    public NotFoundRuntimeException(String message) {
        super(message);
    }

}
