package cern.nxcals.api.ingestion;

import java.io.Closeable;

/**
 * Destination to which record data is sent, reporting the outcome through a callback.
 */
interface DataSink<D extends RecordData, C extends Callback> extends Closeable {
    /**
     * The outcome of sending is reported through the callback, not through a return value.
     */
    void send(D data, C callback);
}
