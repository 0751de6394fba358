/*
 * Packs five long identifiers of a record into a fixed 76-byte key and reads them back. serialize
 * writes two magic bytes, a short protocol version, the five longs in field order, then four zero
 * longs as padding. deserialize first checks length and magic through isValid, skips the version
 * and reads the five longs back in that same order, so both sides must keep one field order.
 */
package cern.nxcals.api.domain;

import java.nio.ByteBuffer;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public final class RecordKey {
    /**
     * 2 magic + 2 version + 5*8 key + 4*8 zero padding = 76 bytes; if the layout grows past this
     * total the puts overflow the buffer, and if it shrinks trailing zeros are left in the key.
     */
    private static final int SIZE = 76;
    private static final byte[] MAGIC_BYTES = new byte[] { -128, -128 };
    private static final short PROTOCOL_VERSION = 1;

    long systemId;
    long partitionId;
    long schemaId;
    long entityId;
    long timestamp;

    RecordKey(long systemId, long partitionId, long schemaId, long entityId, long timestamp) {
        this.systemId = systemId;
        this.partitionId = partitionId;
        this.schemaId = schemaId;
        this.entityId = entityId;
        this.timestamp = timestamp;
    }

    public byte[] serialize() {
        return serialize(systemId, partitionId, schemaId, entityId, timestamp);
    }

    public static byte[] serialize(long systemId, long partitionId, long schemaId, long entityId, long timestamp) {
        ByteBuffer buffer = ByteBuffer.allocate(SIZE);

        // magic bytes + version = 4 bytes
        return buffer.put(MAGIC_BYTES).putShort(PROTOCOL_VERSION)

                // key = 5*8 = 40 bytes
                .putLong(systemId).putLong(partitionId).putLong(schemaId).putLong(entityId).putLong(timestamp)

                // unused key parts are set to 0 for future extension = 4*8 = 32 bytes
                .putLong(0).putLong(0).putLong(0).putLong(0)

                // return byte array
                .array();
    }

    public static RecordKey deserialize(byte[] array) {
        if (!isValid(array)) {
            throw new IllegalArgumentException("Invalid record key array");
        }

        // The view starts after the magic bytes, so the first read is the version short;
        // ByteBuffer's default big-endian order matches serialize. The version value is not
        // compared, and the 32 padding bytes are never read.
        ByteBuffer buffer = ByteBuffer.wrap(array, MAGIC_BYTES.length, array.length - MAGIC_BYTES.length);
        // skip version
        buffer.getShort();

        return new RecordKey(buffer.getLong(), buffer.getLong(), buffer.getLong(), buffer.getLong(), buffer.getLong());
    }

    /**
     * Checks only the length and the two magic bytes; a null array throws NullPointerException
     * when its length is read.
     */
    public static boolean isValid(byte[] array) {
        return array.length == SIZE && array[0] == MAGIC_BYTES[0] && array[1] == MAGIC_BYTES[1];
    }
}
