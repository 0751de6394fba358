/*
 * Read accessors shared by AvroData and its Builder, so callers can read the three fields from
 * either one.
 */
package cern.nxcals.api.extraction.thin;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface AvroDataOrBuilder extends MessageOrBuilder {
    
    String getAvroSchema();
    
    ByteString getAvroSchemaBytes();
    
    ByteString getAvroBytes();
    
    long getRecordCount();
}
