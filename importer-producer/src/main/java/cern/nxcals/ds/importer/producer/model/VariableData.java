package cern.nxcals.ds.importer.producer.model;

import cern.nxcals.ds.importer.common.model.VariableStatus;

import java.time.Instant;
import java.util.List;

import lombok.Builder;
import lombok.Value;

/**
 * A variable with the values read for it, oldest first.
 */
@Value
@Builder
public class VariableData {
    long variableId;
    String name;
    String group;
    VariableStatus status;
    Instant obsoleteSince;
    boolean locked;
    List<VariableValue> values;
}
