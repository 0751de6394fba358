package cern.nxcals.common;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Names of the fields NXCALS adds to every record.
 */
@Getter
@AllArgsConstructor
public enum SystemFields {
    NXC_SYSTEM_ID("nxcals_system_id"),
    NXC_ENTITY_ID("nxcals_entity_id"),
    NXC_PARTITION_ID("nxcals_partition_id"),
    NXC_SCHEMA_ID("nxcals_schema_id"),
    NXC_TIMESTAMP("nxcals_timestamp");

    private final String value;
}
