/*
 * Subtype of IllegalRecordRuntimeException that only passes its message to the parent.
 */
package cern.nxcals.api.ingestion;

public class RecordTooBigRuntimeException extends IllegalRecordRuntimeException{
    public RecordTooBigRuntimeException(String msg) {
        super(msg);
    }
}
