/*
 * Runtime exception that takes only a message, so callers need not declare it.
 */
package cern.nxcals.api.exceptions;

@SuppressWarnings({"WeakerAccess", "unused"})
public class UnauthorizedException extends RuntimeException {

    public UnauthorizedException(String message) {
        super(message);
    }
}
