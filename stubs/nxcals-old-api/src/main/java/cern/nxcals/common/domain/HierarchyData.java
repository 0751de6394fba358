package cern.nxcals.common.domain;

import java.util.List;

import lombok.Value;

/**
 * Stand-in for the old NXCALS client's hierarchy node: its path and its variables.
 */
@Value
public class HierarchyData {
    String nodePath;
    List<VariableData> variables;
}
