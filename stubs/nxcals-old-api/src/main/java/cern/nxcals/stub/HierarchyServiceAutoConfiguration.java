package cern.nxcals.stub;

import cern.nxcals.service.client.api.HierarchyService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Stand-in: gives a Spring Boot program the HierarchyService of the stand-in folder, as the client library would.
 */
@Configuration
public class HierarchyServiceAutoConfiguration {
    @Bean
    @ConditionalOnMissingBean
    public HierarchyService hierarchyService() {
        return new FolderHierarchyService();
    }
}
