/*
 * DataSink that copies a record's entries, in their order, into a name-to-value map, passes it
 * with the entity and timestamp to FolderEntityService.store, then reports the result through the
 * callback.
 */
package cern.nxcals.api.ingestion;

import cern.cmw.datax.ImmutableEntry;
import cern.nxcals.stub.FolderEntityService;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.RequiredArgsConstructor;

/**
 * Sends records to the stand-in NXCALS service, which stores them in its folder.
 */
@RequiredArgsConstructor
class FolderDataSink implements DataSink<RecordData, DefaultCallback> {
    /**
     * A single empty Result shared by every successful send.
     */
    private static final Result STORED = new Result() {
    };

    private final FolderEntityService service;

    @Override
    public void send(RecordData data, DefaultCallback callback) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (ImmutableEntry entry : data.getData().getEntries()) {
            fields.put(entry.getName(), entry.getValue());
        }
        try {
            service.store(data.getEntity(), data.getTimestamp(), fields);
        } catch (RuntimeException e) {
            callback.accept(null, e);
            return;
        }
        callback.accept(STORED, null);
    }

    @Override
    public void close() {
    }
}
