package cern.nxcals.api.ingestion;

/**
 * Future result of a {@link Publisher#publishAsync(Object, Executor)} call.
 *
 */
public interface Result {
}
