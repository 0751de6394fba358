/*
 * Command-line example that gets a Publisher for the system WINCCOA, passing records through
 * unchanged, and publishes two values of PUMP1.FLOW 30 seconds apart. Each record carries
 * variable_name, application_arcgroup, the field value and the timestamp in nanoseconds since the
 * epoch.
 */
package cern.nxcals.api.ingestion.example;

import cern.cmw.datax.ImmutableData;
import cern.nxcals.api.ingestion.Publisher;
import cern.nxcals.api.ingestion.PublisherFactory;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.function.Function;

/**
 * Publishes two values of a variable to the system WINCCOA (README).
 */
public final class PublishExample {

    private PublishExample() {
    }

    public static void main(String[] args) {
        Publisher<ImmutableData> publisher = PublisherFactory.createPublisher("WINCCOA", Function.identity());
        Instant time = Instant.parse("2026-01-01T10:00:00Z");
        for (double value : new double[] { 1.5, 2.5 }) {
            publisher.publish(ImmutableData.builder()
                    .add("variable_name", "PUMP1.FLOW")
                    .add("application_arcgroup", "EVENTS")
                    .add("value", value)
                    .add("timestamp", ChronoUnit.NANOS.between(Instant.EPOCH, time))
                    .build());
            System.out.println("Published " + value + " at " + time);
            // Instant is immutable, so the later time must be assigned back for the second record.
            time = time.plusSeconds(30);
        }
    }
}
