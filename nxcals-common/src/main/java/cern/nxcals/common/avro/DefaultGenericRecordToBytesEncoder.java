/*
 * Serialises an Avro GenericRecord into Avro binary encoding using the record's own schema. No
 * schema header is written, so whoever decodes the bytes needs that same schema. An IOException is
 * rethrown as an UncheckedIOException.
 */
package cern.nxcals.common.avro;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import lombok.experimental.UtilityClass;

import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.io.EncoderFactory;

@UtilityClass
public class DefaultGenericRecordToBytesEncoder {
    public static byte[] convertToBytes(GenericRecord genericRecord) {
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            // A direct encoder writes straight to the stream without buffering, so the bytes are
            // complete when toByteArray is called and no flush is needed.
            BinaryEncoder binaryEncoder = EncoderFactory.get().directBinaryEncoder(outputStream, null);
            DatumWriter<GenericRecord> datumWriter = new GenericDatumWriter<>(genericRecord.getSchema());
            datumWriter.write(genericRecord, binaryEncoder);
            return outputStream.toByteArray();
        } catch (IOException ex) {
            throw new UncheckedIOException("Exception while creating byte array", ex);
        }
    }
}
