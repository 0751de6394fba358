/*
 * Spring configuration that supplies the importer's producer thread pool, a two-thread
 * state-update pool and a JMX metrics naming rule; both pools are shut down when the context
 * closes.
 */
package cern.nxcals.ds.importer.producer.config;

import cern.nxcals.ds.importer.common.Utils;

import io.micrometer.core.instrument.config.NamingConvention;
import io.micrometer.jmx.JmxMeterRegistry;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.actuate.autoconfigure.metrics.MeterRegistryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ProducerContext {
    /**
     * Pool size for producerExecutor; it is 10 when the property is unset.
     */
    @Value("${producer.processing.threads.count:10}")
    private int producerNumberOfThreads;

    @Bean(destroyMethod = "shutdown")
    public ExecutorService producerExecutor() {
        // Core and max sizes match, so the pool stays fixed; once 10000 tasks are queued and every
        // thread is busy, the default abort policy throws RejectedExecutionException.
        return new ThreadPoolExecutor(producerNumberOfThreads, producerNumberOfThreads,
                2L, TimeUnit.MINUTES,
                new ArrayBlockingQueue<>(10000),
                Utils.createThreadFactory("data-producer-%d"));
    }

    @Bean(destroyMethod = "shutdown")
    public ExecutorService stateUpdater() {
        return Executors.newFixedThreadPool(2, Utils.createThreadFactory("state-updater-%d"));
    }

    @Bean
    MeterRegistryCustomizer<JmxMeterRegistry> jmxMetricsNamingConvention() {
        return (registry) -> registry.config().namingConvention(NamingConvention.snakeCase);
    }
}
