/*
 * Spring configuration with one fixed-size thread pool bean, sized by query.threads.count (4 when
 * unset), which Spring shuts down with the context.
 */
package cern.nxcals.ds.importer.hierarchy.query;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class QueryContext {

    /**
     * Runs the Spark queries of one request concurrently.
     */
    @Bean(destroyMethod = "shutdown")
    public ExecutorService queryExecutors(@Value("${query.threads.count:4}") int threads) {
        return Executors.newFixedThreadPool(threads);
    }
}
