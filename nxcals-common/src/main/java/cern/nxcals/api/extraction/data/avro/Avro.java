package cern.nxcals.api.extraction.data.avro;

import cern.nxcals.api.extraction.thin.AvroData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.file.DataFileReader;
import org.apache.avro.file.SeekableByteArrayInput;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;

/**
 * General purpose Avro utility class. Provides methods to parse Avro schema or data stored in a <code>byte[]</code>.
 */
public final class Avro {

    /**
     * This throws even when called through reflection, so no instance can exist.
     */
    private Avro() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Parse the contents of the <code>bytes</code> as Avro data. This method will throw one or more {@link Exception}
     * if the contents are not valid Avro data.
     *
     * @param bytes Avro data to be parsed
     * @return a list of {@link GenericRecord} instances as parsed from the <code>bytes</code>
     */
    public static List<GenericRecord> records(byte[] bytes) {
        // No reader schema is given, so records are decoded with the writer schema stored in the
        // data's header.
        GenericDatumReader<GenericRecord> datum = new GenericDatumReader<>();
        // The bytes must hold an Avro container file with a header, not bare encoded records.
        // Try-with-resources closes the reader on every exit.
        try (DataFileReader<GenericRecord> reader = new DataFileReader<>(new SeekableByteArrayInput(bytes), datum)) {
            List<GenericRecord> records = new ArrayList<>();
            while (reader.hasNext()) {
                // Every record is loaded into memory at once; a container with no records yields
                // an empty list.
                records.add(reader.next());
            }
            return records;
        } catch (IOException e) {
            // An IOException is rethrown as unchecked; other unchecked failures from malformed
            // data pass through unchanged.
            throw new IllegalArgumentException("Cannot read bytes", e);
        }
    }

    /**
     * Parse the contents of the {@link AvroData#getAvroBytes()} as Avro data. This method will throw one or more
     * {@link Exception} if the contents are not valid Avro data.
     *
     * @param response response from the <code>/extraction</code> service
     * @return a list of {@link GenericRecord} instances as parsed from the <code>response</code> Avro content.
     */
    public static List<GenericRecord> records(AvroData response) {
        return records(response.getAvroBytes().toByteArray());
    }

    /**
     * Parse the contents of the {@link AvroData#getAvroSchema()} as Avro data. This method will throw one or more
     * {@link Exception} if the schema is invalid.
     *
     * @param response response from the <code>/extraction</code> service
     * @return an Avro schema represented by a {@link Schema} instance obtained from the <code>response</code>
     */
    public static Schema schema(AvroData response) {
        // A fresh Parser is used each call, since one Parser rejects a named type it has already
        // parsed.
        return new Schema.Parser().parse(response.getAvroSchema());
    }
}
