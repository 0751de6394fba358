package cern.nxcals.api.ingestion;

import java.util.function.BiConsumer;

/**
 * {@link BiConsumer} which combined result object and exception to indicate if a data publishing was successful
 */
interface Callback<R extends Result, E extends Exception> extends BiConsumer<R, E> {
}
