/*
 * Publishes records to NXCALS, one at a time, through a single publisher built once for the
 * configured system name. A record that fails is logged and counted, and the loop moves on to the
 * next one. The caller gets back only the number of failures.
 */
package cern.nxcals.ds.importer.producer;

import cern.cmw.datax.ImmutableData;
import cern.nxcals.api.ingestion.Publisher;
import cern.nxcals.api.ingestion.PublisherFactory;

import java.util.Collection;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Publishes records to the NXCALS system of the importer.
 */
@Component
public class DataProcessor {

    private static final Logger LOG = LoggerFactory.getLogger(DataProcessor.class);

    private final Publisher<ImmutableData> publisher;

    @Autowired
    public DataProcessor(@Value("${nxcals.system.name}") String systemName) {
        // Function.identity() is passed as the publisher's function because the records are
        // already ImmutableData.
        this.publisher = PublisherFactory.createPublisher(systemName, Function.identity());
    }

    /**
     * Publishes the records in order and returns how many failed.
     */
    public int process(Collection<ImmutableData> records) {
        // The count starts at zero, so an empty collection returns 0 without touching the
        // publisher.
        int failed = 0;
        for (ImmutableData record : records) {
            try {
                publisher.publish(record);
            } catch (RuntimeException e) {
                LOG.error("Cannot publish {}", record, e);
                failed++;
            }
        }
        return failed;
    }
}
