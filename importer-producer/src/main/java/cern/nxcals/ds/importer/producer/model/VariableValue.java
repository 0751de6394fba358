package cern.nxcals.ds.importer.producer.model;

import java.time.Instant;

import lombok.Value;

/**
 * One value of a variable with its UTC stamp; null where the value is missing.
 */
@Value
public class VariableValue {
    Double value;
    Instant stamp;
}
