/*
 * Extracts a time value as a Long from an Avro record.
 */
package cern.nxcals.common.converters;

import org.apache.avro.generic.GenericRecord;

public interface TimeConverter {
    Long convert(GenericRecord genericRecord);
}
