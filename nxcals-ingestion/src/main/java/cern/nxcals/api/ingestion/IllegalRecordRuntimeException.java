/*
 * Unchecked exception used to fail records that break the field-count or timestamp rules.
 */
package cern.nxcals.api.ingestion;

public class IllegalRecordRuntimeException extends RuntimeException {

    public IllegalRecordRuntimeException(String message) {
        super(message);
    }
}
