package cern.nxcals.api.ingestion;

import java.io.Closeable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

/**
 * Publisher is responsible for publishing data to NXCALS.
 */
public interface Publisher<V> extends Closeable {

    enum Constants {
        /**
         * Empty enum with no instances, serving only as a holder for constants.
         */
        ;
        static final int MAX_FIELDS = 1000;
        /**
         * Runs each task on the calling thread, so publish does its work before join.
         */
        static final Executor CURRENT_THREAD_EXECUTOR = Runnable::run;
    }

    /**
     * Synchronously publish the record to NXCALS. Note that it will block the thread until the publishing completes.
     *
     * @param value data to be send
     * @return published data result.
     */
    default Result publish(V value) {
        // join rethrows a failure wrapped in an unchecked CompletionException.
        return publishAsync(value, Constants.CURRENT_THREAD_EXECUTOR).join();
    }

    /**
     * Asynchronously publish data using {@link ForkJoinPool#commonPool()}.
     *
     * @param value data to be send
     * @return published data result.
     */
    default CompletableFuture<Result> publishAsync(V value) {
        return publishAsync(value, ForkJoinPool.commonPool());
    }

    /**
     * Asynchronously publish data using dedicated <b>executor</b>.
     *
     * @param value    data to be send
     * @param executor to be used for this publisher
     * @return published data result.
     */
    CompletableFuture<Result> publishAsync(V value, Executor executor);

}
