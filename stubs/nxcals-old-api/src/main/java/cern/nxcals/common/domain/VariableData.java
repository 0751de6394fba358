package cern.nxcals.common.domain;

import java.util.Map;

import lombok.Data;

/**
 * Stand-in for the old NXCALS client's variable: its values are the field {@code fieldName} of the records of the
 * entity with these key values in this system. Read from {@code variables.json} of the stand-in folder.
 */
@Data
public class VariableData {
    private String variableName;
    private String system;
    private Map<String, Object> entityKeyValues;
    private String fieldName;
}
