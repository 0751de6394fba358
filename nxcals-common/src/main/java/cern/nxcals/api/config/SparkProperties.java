package cern.nxcals.api.config;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * Settings of the Spark session, bound from the "spark" prefix.
 */
@Data
public class SparkProperties {
    private String appName;
    private String masterType;
    /**
     * Any Spark configuration, by its Spark name.
     */
    private Map<String, String> properties = new HashMap<>();
}
