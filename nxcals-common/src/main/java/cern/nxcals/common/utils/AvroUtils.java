/*
 * Static helpers around Avro: classifying schema types, unwrapping nullable unions, encoding one
 * datum to bytes and back with a reusable encoder, decoder and record, merging two record schemas,
 * and opening container file writers. In a merge, verifyCompatibility rejects clashing fields
 * before copyFieldsFrom rebuilds the combined field list.
 */
package cern.nxcals.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

import org.apache.avro.Schema;
import org.apache.avro.file.CodecFactory;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryDecoder;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DatumReader;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.io.EncoderFactory;

import static org.apache.avro.Schema.Type.BOOLEAN;
import static org.apache.avro.Schema.Type.DOUBLE;
import static org.apache.avro.Schema.Type.FLOAT;
import static org.apache.avro.Schema.Type.INT;
import static org.apache.avro.Schema.Type.LONG;
import static org.apache.avro.Schema.Type.NULL;
import static org.apache.avro.Schema.Type.RECORD;
import static org.apache.avro.Schema.Type.STRING;
import static org.apache.avro.Schema.Type.UNION;

@UtilityClass
@Slf4j
public class AvroUtils {
    /**
     * Numeric here includes BOOLEAN; STRING is kept out, and only isPrimitiveType adds it.
     */
    private static final Set<Schema.Type> PRIMITIVE_NUMERIC_TYPES = Collections.unmodifiableSet(
            EnumSet.of(BOOLEAN, INT, LONG, FLOAT, DOUBLE)
    );

    public boolean isPrimitiveNumericType(@NonNull Schema.Type type) {
        return PRIMITIVE_NUMERIC_TYPES.contains(type);
    }

    public boolean isPrimitiveType(@NonNull Schema.Type type) {
        return STRING.equals(type) || isPrimitiveNumericType(type);
    }

    public boolean isUnion(@NonNull Schema.Type type) {
        return UNION.equals(type);
    }

    public boolean hasNonPrimitiveTypes(@NonNull Set<Schema.Type> types) {
        // Tested against the numeric set alone, so {INT, STRING} yields true and an empty set
        // yields false.
        return types.stream().anyMatch(type -> !isPrimitiveNumericType(type));
    }

    public Schema.Type getSchemaTypeFor(@NonNull Schema schema) {
        //a UNION is interpreted as the type of its non-null member
        if (isUnion(schema.getType())) {
            // For example, [null, double] resolves to DOUBLE.
            return getSchemaTypeFor(getSchemaUnionType(schema));
        } else {
            return schema.getType();
        }
    }

    public Schema getSchemaUnionType(@NonNull Schema schema) {
        // The first non-null member wins, so [null, int, string] gives int; a union holding only
        // null throws.
        return schema.getTypes().stream().filter(s -> s.getType() != NULL).findFirst().orElseThrow(
                () -> new IllegalArgumentException("Provided UNION schema is missing field type " + schema));
    }

    public byte[] serializeToAvro(Object record, BinaryEncoder encoder, GenericDatumWriter<Object> writer) {
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            // The given encoder is passed as the reuse instance and pointed at the new buffer; a
            // direct encoder writes through unbuffered, so the bytes are complete without a flush.
            encoder = EncoderFactory.get().directBinaryEncoder(bos, encoder);
            writer.write(record, encoder);
            return bos.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public GenericRecord deserializeFromAvro(byte[] content, DatumReader<GenericRecord> reader,
            BinaryDecoder decoder, GenericRecord reuse) {
        try (ByteArrayInputStream in = new ByteArrayInputStream(content)) {
            // As with encoding, the given decoder is reused and pointed at the content, and reuse
            // may be filled and returned instead of a new record.
            decoder = DecoderFactory.get().directBinaryDecoder(in, decoder);
            return reader.read(reuse, decoder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean isChildSchemaCoveredWithNonEmptyValues(GenericRecord record, Schema schema) {
        // True only when every field of schema has a non-null value in record; a schema with no
        // fields gives true.
        for (Schema.Field f : schema.getFields()) {
            if (record.get(f.name()) == null) {
                return false;
            }
        }
        return true;
    }


    /**
     * Merges the fields of the two provided schemas into new schema. If the oldSchema has a field with the
     * same name as in the newSchema then it must have the same definition. Otherwise fields are treated as disjoint and
     * the result is a schema with all fields with metadata from the newSchema in case a field appears in both.
     * If either argument is null then the other argument is returned as result.
     *
     * @param oldSchema schema to be merged into the new schema
     * @param newSchema schema to be merged into the old schema
     * @return new schema with the fields of old schema and new schema
     */
    public Schema mergeSchemas(Schema oldSchema, Schema newSchema) {
        if (oldSchema == null) {
            return newSchema;
        } else if (newSchema == null) {
            return oldSchema;
        } else if (RECORD.equals(oldSchema.getType()) && RECORD.equals(newSchema.getType())) {
            verifyCompatibility(oldSchema, newSchema);
            // Old fields come first, so the merged order is old fields, then new-only fields; for
            // old {a,b} and new {b,c} the list a,b,b,c becomes a,b,c.
            List<Schema.Field> fields = new ArrayList<>(oldSchema.getFields());
            fields.addAll(newSchema.getFields());
            // Fresh Field objects are needed because Avro rejects a field already placed in
            // another schema; the copies keep only name, schema, doc and default value.
            fields = copyFieldsFrom(fields.stream());
            Schema schema = Schema
                    .createRecord(newSchema.getName(), newSchema.getDoc(), newSchema.getNamespace(),
                            newSchema.isError());
            schema.setFields(fields);
            return schema;
        } else {
            // Any other type pair, such as a record and a string, yields newSchema unchanged.
            return newSchema;
        }
    }

    private void verifyCompatibility(Schema oldSchema, Schema newSchema) {
        for (Schema.Field f : oldSchema.getFields()) {
            Schema.Field field = newSchema.getField(f.name());
            if (field != null) {
                // Only names present in both schemas are compared, and the whole field must be
                // equal, so a differing schema or default also conflicts.
                if (!f.equals(field)) {
                    throw new IllegalStateException(
                            "Conflict between schemas detected with field " + f + " and field " + field);
                }
            }
        }
    }

    private List<Schema.Field> copyFieldsFrom(Stream<Schema.Field> fields) {
        // distinct drops the second copy of a shared field, which verifyCompatibility has already
        // proved equal to the first.
        return fields.distinct().map(f -> new Schema.Field(f.name(), f.schema(), f.doc(), f.defaultVal()))
                .collect(Collectors.toList());
    }


    public DataFileWriter<Object> createDataFileWriter(Schema schema, OutputStream outstream, String codec,
            int syncIntervalBytes) throws IOException {
        DataFileWriter<Object> result = null;
        try {
            result = new DataFileWriter<>(new GenericDatumWriter<>(schema));
            // The sync interval, flush mode and codec must be set before create opens the file,
            // because DataFileWriter refuses them afterwards.
            result.setSyncInterval(syncIntervalBytes);
            result.setFlushOnEveryBlock(false);
            result.setCodec(CodecFactory.fromString(codec));
            result.create(schema, outstream);
            return result;
        } catch (IOException e) {
            log.error("Cannot create DataFileWriter for schema {} and {}", schema, e);
            // The partly built writer, if any, is closed before the original exception is rethrown
            // to the caller.
            silentClose(result);
            throw e;
        }
    }

    public void silentClose(DataFileWriter<Object> writer) {
        try {
            // Null is tolerated, and a close failure is only logged, never thrown.
            if (writer != null) {
                writer.close();
            }
        } catch (IOException ex) {
            log.error("Error closing DataFileWriter", ex);
        }
    }
}
