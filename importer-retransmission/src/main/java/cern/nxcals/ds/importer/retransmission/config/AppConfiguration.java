/*
 * Registers the batch converter with the column label application_arcgroup, the alias the
 * retransmission data queries give to each row's RDB source.
 */
package cern.nxcals.ds.importer.retransmission.config;

import cern.nxcals.ds.importer.producer.DefaultBatchConverter;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AppConfiguration {

    @Bean
    public DefaultBatchConverter defaultBatchConverter() {
        return new DefaultBatchConverter("application_arcgroup");
    }
}
