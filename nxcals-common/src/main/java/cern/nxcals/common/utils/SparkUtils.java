/*
 * Static helpers that build a SparkConf from SparkProperties, get or create a session from that
 * conf, then let each modifier adjust the session in list order.
 */
package cern.nxcals.common.utils;

import cern.nxcals.api.config.SparkProperties;
import cern.nxcals.common.config.SparkSessionModifier;

import java.util.List;

import org.apache.spark.SparkConf;
import org.apache.spark.sql.SparkSession;

public final class SparkUtils {

    private SparkUtils() {
    }

    public static SparkConf createSparkConf(SparkProperties config) {
        SparkConf conf = new SparkConf().setAppName(config.getAppName()).setMaster(config.getMasterType());
        // Applied after the app name and master, so an entry named spark.app.name or spark.master
        // in properties overrides them.
        config.getProperties().forEach(conf::set);
        return conf;
    }

    public static SparkSession createSparkSession(SparkConf conf) {
        return SparkSession.builder().config(conf).getOrCreate();
    }

    public static void modifySparkSession(SparkSession session, List<SparkSessionModifier> modifiers) {
        modifiers.forEach(modifier -> modifier.accept(session));
    }
}
