/*
 * Pairs each system field name taken from SystemFields with an Avro long schema, so the system,
 * entity, partition, schema id and timestamp columns can be looked up with their type; Lombok
 * supplies the getters and the enum constructor.
 */
package cern.nxcals.common;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;

@Getter
@AllArgsConstructor
public enum Schemas {
    SYSTEM_ID(SchemaBuilder.builder().longType(), SystemFields.NXC_SYSTEM_ID.getValue()),
    ENTITY_ID(SchemaBuilder.builder().longType(), SystemFields.NXC_ENTITY_ID.getValue()),
    PARTITION_ID(SchemaBuilder.builder().longType(), SystemFields.NXC_PARTITION_ID.getValue()),
    SCHEMA_ID(SchemaBuilder.builder().longType(), SystemFields.NXC_SCHEMA_ID.getValue()),
    TIMESTAMP(SchemaBuilder.builder().longType(), SystemFields.NXC_TIMESTAMP.getValue());

    private final Schema schema;
    private final String fieldName;
}
