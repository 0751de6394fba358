/*
 * Spring configuration that binds properties prefixed "spark" into SparkProperties, turns them
 * into a SparkConf, and builds a SparkSession from it. Spring orders the steps through the bean
 * parameters: properties, then conf, then session. It also imports AuthenticationContext.
 */
package cern.nxcals.common.config;

import cern.nxcals.api.config.SparkProperties;
import cern.nxcals.common.utils.SparkUtils;

import java.util.List;

import org.apache.spark.SparkConf;
import org.apache.spark.sql.SparkSession;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Deprecated
@Configuration
@Import({ AuthenticationContext.class })
public class SparkContext {

    @Bean
    public SparkConf createSparkConf(SparkProperties config) {
        return SparkUtils.createSparkConf(config);
    }

    @Bean
    public SparkSession createSparkSession(SparkConf conf, List<SparkSessionModifier> sessionModifiers) {
        SparkSession session = SparkUtils.createSparkSession(conf);
        // Every SparkSessionModifier bean in the injected list is applied to the session after it
        // has been built.
        SparkUtils.modifySparkSession(session, sessionModifiers);
        return session;
    }

    @Bean
    @ConfigurationProperties(prefix = "spark")
    public SparkProperties createSparkPropertiesConfig() {
        return new SparkProperties();
    }

}
