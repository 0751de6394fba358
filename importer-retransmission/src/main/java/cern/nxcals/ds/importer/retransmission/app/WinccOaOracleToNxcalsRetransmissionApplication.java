/*
 * Boots the retransmission tool as a Spring Boot application. Its component scan covers the
 * importer's app, consumer, producer, common and retransmission packages but leaves out the
 * sequential and parallel data producers and the two producer-stats classes, so none of those
 * become beans here. The context is built and run from main, and it is stopped once run returns.
 */
package cern.nxcals.ds.importer.retransmission.app;

import cern.nxcals.ds.importer.producer.ParallelDataProducer;
import cern.nxcals.ds.importer.producer.SequentialDataProducer;
import cern.nxcals.ds.importer.producer.stats.ProducerStatsCollector;
import cern.nxcals.ds.importer.producer.stats.ProducerStatsImpl;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;

@SpringBootApplication
@ComponentScan(basePackages = {
        "cern.nxcals.ds.importer.app",
        "cern.nxcals.ds.importer.consumer",
        "cern.nxcals.ds.importer.producer",
        "cern.nxcals.ds.importer.common",
        "cern.nxcals.ds.importer.retransmission"}, excludeFilters = {
        @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = {
                SequentialDataProducer.class,
                ParallelDataProducer.class,
                ProducerStatsImpl.class,
                ProducerStatsCollector.class})})
public class WinccOaOracleToNxcalsRetransmissionApplication {

    public static void main(String[] args) {
        SpringApplication app = new SpringApplication(WinccOaOracleToNxcalsRetransmissionApplication.class);
        ConfigurableApplicationContext context = app.run(args);
        // Stop only halts the context's lifecycle beans; it does not close the context.
        context.stop();
    }

}
