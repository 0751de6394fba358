/*
 * Boots the Spring Boot application serving hierarchy variable queries, importing the SparkContext
 * configuration alongside the scanned components.
 */
package cern.nxcals.ds.importer.hierarchy.query;

import cern.nxcals.common.config.SparkContext;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

@SpringBootApplication
@Import(SparkContext.class)
public class HierarchyQuery {

    public static void main(String[] args) {
        SpringApplication.run(HierarchyQuery.class, args);
    }
}
