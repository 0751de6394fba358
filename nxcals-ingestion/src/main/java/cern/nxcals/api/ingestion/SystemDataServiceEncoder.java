/*
 * Reads the field names of a system's entity, partition and time key definitions, each an Avro
 * record schema in JSON, once at construction. It then uses those names to pull key values out of
 * each record. It also builds an Avro record schema from a record's entries and their value types,
 * and reads the time key as a long of nanoseconds.
 */
package cern.nxcals.api.ingestion;

import cern.cmw.datax.EntryType;
import cern.cmw.datax.ImmutableData;
import cern.cmw.datax.ImmutableEntry;
import cern.nxcals.api.domain.KeyValues;
import cern.nxcals.api.domain.SystemSpec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;

/**
 * Encodes a record by the key definitions (Avro record schemas) of its system.
 */
class SystemDataServiceEncoder implements DataServiceEncoder<KeyValues, KeyValues, String, Long> {
    private final List<String> entityKeys;
    private final List<String> partitionKeys;
    private final String timeKey;

    SystemDataServiceEncoder(SystemSpec system) {
        this.entityKeys = fieldNames(system.getEntityKeyDefinitions());
        this.partitionKeys = fieldNames(system.getPartitionKeyDefinitions());
        // Only the first field of the time definition is used; a definition with no fields throws
        // IndexOutOfBoundsException here.
        this.timeKey = fieldNames(system.getTimeKeyDefinitions()).get(0);
    }

    private static List<String> fieldNames(String keyDefinitions) {
        // Parsing fails on text that is not Avro schema JSON, and getFields needs a record schema;
        // the names keep the schema's field order.
        return new Schema.Parser().parse(keyDefinitions).getFields().stream().map(Schema.Field::name)
                .collect(Collectors.toList());
    }

    @Override
    public KeyValues encodeEntityKeyValues(ImmutableData data) {
        return keyValues(data, entityKeys);
    }

    @Override
    public KeyValues encodePartitionKeyValues(ImmutableData data) {
        return keyValues(data, partitionKeys);
    }

    private static KeyValues keyValues(ImmutableData data, List<String> keys) {
        Map<String, Object> values = new HashMap<>();
        for (String key : keys) {
            ImmutableEntry entry = data.getEntry(key);
            // A key absent from the record is left out of the map instead of being put with null,
            // so a record may yield fewer keys than the definition names.
            if (entry != null) {
                values.put(key, entry.getValue());
            }
        }
        return new KeyValues(values);
    }

    /**
     * The Avro record schema of the record's fields.
     */
    @Override
    public String encodeRecordFieldDefinitions(ImmutableData data) {
        // Fields follow the record's entry order, and the record name is data for every system.
        SchemaBuilder.FieldAssembler<Schema> fields = SchemaBuilder.record("data").fields();
        for (ImmutableEntry entry : data.getEntries()) {
            // Each field's type comes from its value, so records of one entity whose values differ
            // in type produce different schemas.
            fields.name(entry.getName()).type(avroType(entry.getValue())).noDefault();
        }
        return fields.endRecord().toString();
    }

    private static String avroType(Object value) {
        if (value == null) {
            // A null value gives the Avro null type, so in this schema the field can hold nothing
            // but null.
            return "null";
        } else if (value instanceof Long || value instanceof Integer || value instanceof Double
                || value instanceof Float || value instanceof Boolean) {
            // The lower-cased simple class name gives the Avro type, e.g. Long becomes long and
            // Boolean becomes boolean; the replace turns Integer into int, Avro's name for it.
            return value.getClass().getSimpleName().replace("Integer", "int").toLowerCase();
        } else if (value instanceof String) {
            return "string";
        }
        // Any other value type, e.g. an array or a nested record, is refused.
        throw new IllegalArgumentException("Unsupported field type " + value.getClass().getName());
    }

    /**
     * The time field as ns, or null when the record has none.
     */
    @Override
    public Long encodeTimeKeyValues(ImmutableData data) {
        ImmutableEntry entry = data.getEntry(timeKey);
        // A record without the time key gives null, which the publisher then refuses as an illegal
        // timestamp.
        return entry != null ? entry.getAs(EntryType.INT64) : null;
    }
}
