package cern.nxcals.common.config;

import java.util.function.Consumer;

import org.apache.spark.sql.SparkSession;

/**
 * Used to modify a SparkSession after its creation.
 */
public interface SparkSessionModifier extends Consumer<SparkSession> {

}
