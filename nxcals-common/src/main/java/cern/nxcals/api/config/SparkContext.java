/*
 * Spring configuration that turns the properties bound under the "spark" prefix into a SparkConf,
 * and then into a SparkSession, with AuthenticationContext imported alongside. The properties bean
 * feeds createSparkConf, and its result feeds createSparkSession, so Spring creates the three
 * beans in that order.
 */
package cern.nxcals.api.config;

import cern.nxcals.common.config.AuthenticationContext;
import cern.nxcals.common.config.SparkSessionModifier;
import cern.nxcals.common.utils.SparkUtils;

import java.util.List;

import org.apache.spark.SparkConf;
import org.apache.spark.sql.SparkSession;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Default wiring for Spark config
 */
@Configuration
@Import(AuthenticationContext.class)
public class SparkContext {

    @Bean
    public SparkConf createSparkConf(SparkProperties config)  {
        return SparkUtils.createSparkConf(config);
    }

    /**
     * The new session is passed with the injected SparkSessionModifier beans to
     * SparkUtils.modifySparkSession, so consumers receive it only after that step.
     */
    @Bean
    public SparkSession createSparkSession(SparkConf conf, List<SparkSessionModifier> sessionModifiers) {
        SparkSession session = SparkUtils.createSparkSession(conf);
        SparkUtils.modifySparkSession(session, sessionModifiers);
        return session;
    }

    @Bean
    @ConfigurationProperties(prefix = "spark")
    public SparkProperties createSparkPropertiesConfig() {
        return new SparkProperties();
    }

}
