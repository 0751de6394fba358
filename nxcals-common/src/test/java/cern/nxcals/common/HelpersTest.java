/*
 * Tests three helpers: the RecordKey serialization round trip and its refusal of altered bytes,
 * the nanosecond round trip of TimeUtils, and TimeConverterImpl reading the single long field of
 * an Avro record.
 */
package cern.nxcals.common;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cern.nxcals.api.domain.RecordKey;
import cern.nxcals.api.utils.TimeUtils;
import cern.nxcals.common.converters.TimeConverterImpl;

import java.time.Instant;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.apache.avro.generic.GenericData;
import org.junit.jupiter.api.Test;

class HelpersTest {

    @Test
    void recordKeyRoundTripsAndRefusesForeignBytes() {
        RecordKey key = RecordKey.builder().systemId(1).partitionId(2).schemaId(3).entityId(4).timestamp(5).build();

        assertThat(RecordKey.deserialize(key.serialize())).isEqualTo(key);
        byte[] foreign = key.serialize();
        // Overwriting only the first byte with 0 is enough for deserialize to refuse the array
        // with IllegalArgumentException.
        foreign[0] = 0;
        assertThatThrownBy(() -> RecordKey.deserialize(foreign)).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void timeUtilsKeepNanoseconds() {
        // Nine fraction digits, so the round trip fails if either direction keeps less than
        // nanosecond precision.
        Instant instant = Instant.parse("2026-01-01T10:00:00.123456789Z");

        assertThat(TimeUtils.getInstantFromNanos(TimeUtils.getNanosFromInstant(instant))).isEqualTo(instant);
    }

    @Test
    void timeConverterTakesOnlyASingleLongField() {
        Schema time = SchemaBuilder.record("time").fields().requiredLong("stamp").endRecord();
        GenericData.Record record = new GenericData.Record(time);
        record.put("stamp", 42L);
        // A record with two long fields makes the converter throw, even though neither field holds
        // a value.
        Schema two = SchemaBuilder.record("two").fields().requiredLong("a").requiredLong("b").endRecord();

        assertThat(new TimeConverterImpl().convert(record)).isEqualTo(42L);
        assertThatThrownBy(() -> new TimeConverterImpl().convert(new GenericData.Record(two)))
                .isInstanceOf(IllegalArgumentException.class);
    }
}
