/*
 * Reads the time from a record whose schema has exactly one field of Avro long type and returns
 * that field's value. Any other shape throws an IllegalArgumentException naming the offending
 * field or field list.
 */
package cern.nxcals.common.converters;

import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.apache.avro.generic.GenericRecord;

public class TimeConverterImpl implements TimeConverter {
    private static final Schema.Type LONG_TYPE = SchemaBuilder.builder().longType().getType();

    @Override
    public Long convert(GenericRecord genericRecord) {
        List<Schema.Field> fields = genericRecord.getSchema().getFields();
        // A schema with zero fields, or with two fields such as separate seconds and nanos, is
        // rejected here.
        if (fields.size() == 1) {
            Schema.Field field = fields.get(0);
            if (LONG_TYPE.equals(field.schema().getType())) {
                return (Long) genericRecord.get(field.pos());
            } else {
                throw new IllegalArgumentException("Unsupported field type for time conversion " + field);
            }
        } else {
            throw new IllegalArgumentException("Unsupported field list for time conversion " + fields);
        }
    }
}
