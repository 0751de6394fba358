package cern.nxcals.ds.importer.producer.model;

import java.time.Instant;

import lombok.Value;

/**
 * One value of a variable with its UTC stamp.
 */
@Value
public class VariableValue {
    double value;
    Instant stamp;
}
