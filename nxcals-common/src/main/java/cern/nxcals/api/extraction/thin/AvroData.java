/*
 * Carries a schema string (field 1), a byte payload (field 2) and a record count (field 3) as a
 * protocol buffer message. Messages are made either by the Builder, which collects values and
 * copies them out in buildPartial, or by PARSER, which runs the private parsing constructor over a
 * CodedInputStream. The schema is held as either a String or a UTF-8 ByteString, and the getters
 * switch between the two forms on demand. Fields at their default value (empty or zero) are
 * skipped on write. writeTo and getSerializedSize test the same conditions, so the computed size
 * matches the bytes written.
 */
package cern.nxcals.api.extraction.thin;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class AvroData extends GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:cern.nxcals.api.extraction.thin.AvroData)
        AvroDataOrBuilder {
private static final long serialVersionUID = 0L;
    /**
     * Used by Builder.buildPartial, which then copies the field values into the new message.
     */
    private AvroData(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }
    /**
     * Sets the defaults: an empty schema, the shared empty bytes, and recordCount left at 0.
     * DEFAULT_INSTANCE and the parsing constructor both start from here.
     */
    private AvroData() {
        avroSchema_ = "";
        avroBytes_ = com.google.protobuf.ByteString.EMPTY;
    }

    /**
     * Returns a fresh empty message when the protobuf runtime asks for a new instance of this
     * type.
     */
    @Override
    @SuppressWarnings({"unused"})
    protected Object newInstance(
        UnusedPrivateParameter unused) {
        return new AvroData();
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        return this.unknownFields;
    }
    /**
     * Reads fields until the end of input. Each tag packs the field number and wire type as
     * (number << 3) | type, so 10 is field 1 length-delimited, 18 is field 2 length-delimited and
     * 24 is field 3 varint.
     */
    private AvroData(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any input is consumed.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Fields with unrecognised tags are collected here instead of being dropped, and writeTo
        // later writes them back out.
        UnknownFieldSet.Builder unknownFields =
            UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    // readTag returns 0 at the end of input, which ends the loop.
                    case 0:
                        done = true;
                        break;
                    default: {
                        // An unrecognised field is stored in unknownFields; a false return also
                        // stops reading.
                        if (!parseUnknownField(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 10: {
                        // Invalid UTF-8 makes readStringRequireUtf8 throw, so a parsed schema is
                        // stored as decoded text.
                        String s = input.readStringRequireUtf8();

                        avroSchema_ = s;
                        break;
                    }
                    case 18: {

                        // Each case simply overwrites its field, so if a field appears more than
                        // once, the last occurrence wins.
                        avroBytes_ = input.readBytes();
                        break;
                    }
                    case 24: {

                        recordCount_ = input.readInt64();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message so callers can recover whatever was read before
            // the error.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            // Other I/O failures are wrapped in the protobuf exception type, again with the
            // partial message attached.
            throw new InvalidProtocolBufferException(
                e).setUnfinishedMessage(this);
        } finally {
            // Runs even on failure, so a partial message still holds the unknown fields gathered
            // so far.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }
    public static final Descriptors.Descriptor
    getDescriptor() {
        return ExtractionServiceOuterClass.internal_static_cern_nxcals_api_extraction_thin_AvroData_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Binds reflective field access to AvroData and its Builder on first use.
        return ExtractionServiceOuterClass.internal_static_cern_nxcals_api_extraction_thin_AvroData_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        AvroData.class, AvroData.Builder.class);
    }

    public static final int AVRO_SCHEMA_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a UTF-8 ByteString, and the two getters below replace it with
     * whichever form was last asked for. For example, after parsing it is a String, one
     * getAvroSchemaBytes call swaps in the ByteString, and a later getAvroSchema converts it back.
     * volatile makes the swapped reference visible to other threads.
     */
    private volatile Object avroSchema_;
    
    @Override
    public String getAvroSchema() {
        Object ref = avroSchema_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                (ByteString) ref;
            String s = bs.toStringUtf8();
            avroSchema_ = s;
            return s;
        }
    }
    
    @Override
    public ByteString
    getAvroSchemaBytes() {
        Object ref = avroSchema_;
        if (ref instanceof String) {
            ByteString b =
                ByteString.copyFromUtf8(
                    (String) ref);
            avroSchema_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int AVRO_BYTES_FIELD_NUMBER = 2;
    private ByteString avroBytes_;
    
    @Override
    public ByteString getAvroBytes() {
        return avroBytes_;
    }

    public static final int RECORD_COUNT_FIELD_NUMBER = 3;
    /**
     * Zero is the default and is neither written nor merged.
     */
    private long recordCount_;
    
    @Override
    public long getRecordCount() {
        return recordCount_;
    }

    /**
     * -1 means not yet computed, 1 means true and 0 means false. Nothing is checked, so the first
     * call stores 1 and every call returns true.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
        // Each field is written only when it differs from its default, in field-number order,
        // followed by the stored unknown fields. The emptiness test here also converts the cached
        // schema to its ByteString form.
        if (!getAvroSchemaBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, avroSchema_);
        }
        if (!avroBytes_.isEmpty()) {
            output.writeBytes(2, avroBytes_);
        }
        if (recordCount_ != 0L) {
            output.writeInt64(3, recordCount_);
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // The result is cached in memoizedSize, where -1 means not yet computed. For example,
        // schema "ab", empty bytes and count 5 give 1 tag + 1 length + 2 = 4 bytes for field 1 and
        // 1 tag + 1 varint = 2 bytes for field 3, a total of 6.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (!getAvroSchemaBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, avroSchema_);
        }
        if (!avroBytes_.isEmpty()) {
            size += CodedOutputStream
              .computeBytesSize(2, avroBytes_);
        }
        if (recordCount_ != 0L) {
            size += CodedOutputStream
              .computeInt64Size(3, recordCount_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AvroData)) {
            return super.equals(obj);
        }
        AvroData other = (AvroData) obj;

        // Schemas compare as decoded strings, so a String and a ByteString holding the same text
        // are equal; unknown fields must match as well.
        if (!getAvroSchema()
                .equals(other.getAvroSchema())) return false;
        if (!getAvroBytes()
                .equals(other.getAvroBytes())) return false;
        if (getRecordCount()
                != other.getRecordCount()) return false;
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // A cached 0 means not yet computed. The hash mixes the descriptor, each field number and
        // value, and the unknown fields, which are the same things equals compares.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + AVRO_SCHEMA_FIELD_NUMBER;
        hash = (53 * hash) + getAvroSchema().hashCode();
        hash = (37 * hash) + AVRO_BYTES_FIELD_NUMBER;
        hash = (53 * hash) + getAvroBytes().hashCode();
        hash = (37 * hash) + RECORD_COUNT_FIELD_NUMBER;
        // Folds the 64-bit count into an int before mixing it in.
        hash = (53 * hash) + Internal.hashLong(
            getRecordCount());
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every parseFrom overload delegates to PARSER. Byte-based overloads throw
     * InvalidProtocolBufferException on malformed data, and stream-based ones can also throw
     * IOException.
     */
    public static AvroData parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static AvroData parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static AvroData parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static AvroData parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static AvroData parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static AvroData parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static AvroData parseFrom(InputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static AvroData parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix first and then exactly that many bytes, so several messages can
     * follow one another in one stream.
     */
    public static AvroData parseDelimitedFrom(InputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }
    public static AvroData parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static AvroData parseFrom(
            CodedInputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static AvroData parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }
    /**
     * Starts from the empty default message, whose toBuilder returns a blank Builder without
     * merging.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Copies the non-default fields of prototype into a new Builder.
     */
    public static Builder newBuilder(AvroData prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // The default instance needs no merge, since every field is already at its default.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // Builder tied to a parent, so that its onChanged calls can be reported upward.
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * Mutable holder for the three fields; its setters reject null and call onChanged, and build
     * copies the current values into a new message. Its avroSchema_ switches between String and
     * ByteString in the same way as the message field.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:cern.nxcals.api.extraction.thin.AvroData)
            AvroDataOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return ExtractionServiceOuterClass.internal_static_cern_nxcals_api_extraction_thin_AvroData_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return ExtractionServiceOuterClass.internal_static_cern_nxcals_api_extraction_thin_AvroData_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            AvroData.class, AvroData.Builder.class);
        }
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
            BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }
        private void maybeForceBuilderInitialization() {
            if (AvroData
                    .alwaysUseFieldBuilders) {
            }
        }
        @Override
        public Builder clear() {
            // super.clear resets the state held by the base builder before the three fields go
            // back to their defaults.
            super.clear();
            avroSchema_ = "";

            avroBytes_ = com.google.protobuf.ByteString.EMPTY;

            recordCount_ = 0L;

            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return ExtractionServiceOuterClass.internal_static_cern_nxcals_api_extraction_thin_AvroData_descriptor;
        }

        @Override
        public AvroData
        getDefaultInstanceForType() {
            return AvroData.getDefaultInstance();
        }

        @Override
        public AvroData build() {
            // result.isInitialized always returns true here, so build never throws and returns the
            // same as buildPartial.
            AvroData result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public AvroData buildPartial() {
            // The message and builder end up sharing the same immutable String or ByteString
            // objects, so later setter calls on the builder do not alter the built message.
            AvroData result = new AvroData(this);
            result.avroSchema_ = avroSchema_;
            result.avroBytes_ = avroBytes_;
            result.recordCount_ = recordCount_;
            onBuilt();
            return result;
        }
        @Override
        public Builder clone() {
            return super.clone();
        }
        @Override
        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }
        @Override
        public Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }
        @Override
        public Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }
        @Override
        public Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }
        @Override
        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }
        @Override
        public Builder mergeFrom(Message other) {
            // A message of another type falls back to the base class's field-by-field merge.
            if (other instanceof AvroData) {
                return mergeFrom((AvroData) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Overwrites only fields set in other: a non-empty schema, bytes other than the shared
         * empty instance, and a non-zero count. For example, merging {count 5} into a builder
         * holding schema "s" gives schema "s" and count 5. Unknown fields are merged, not
         * replaced.
         */
        public Builder mergeFrom(AvroData other) {
            if (other == AvroData.getDefaultInstance()) {
                return this;
            }
            if (!other.getAvroSchema().isEmpty()) {
                // Copies the raw reference, so a ByteString form is kept without conversion.
                avroSchema_ = other.avroSchema_;

                onChanged();
            }
            if (other.getAvroBytes() != ByteString.EMPTY) {
                setAvroBytes(other.getAvroBytes());
            }
            if (other.getRecordCount() != 0L) {
                setRecordCount(other.getRecordCount());
            }
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }
        @Override
        public final boolean isInitialized() {
            return true;
        }
        @Override
        public Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            AvroData parsedMessage = null;
            try {
                // On success, the finally block merges the parsed message. On failure, whatever
                // was parsed before the error is merged there too, and then the exception is
                // rethrown.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
              return this;
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (AvroData) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
        }

        /**
         * Switches between String and ByteString in the same way as the message field, converted
         * and cached by the two getters below.
         */
        private Object avroSchema_ = "";
        
        @Override
        public String getAvroSchema() {
            Object ref = avroSchema_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                avroSchema_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        
        @Override
        public ByteString
        getAvroSchemaBytes() {
            Object ref = avroSchema_;
            if (ref instanceof String) {
                ByteString b = 
                    ByteString.copyFromUtf8(
                        (String) ref);
                avroSchema_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        
        public Builder setAvroSchema(
            String value) {
            // Null is rejected; any other string, including an empty one, is stored as given, and
            // an empty one is then omitted on write.
            if (value == null) {
            throw new NullPointerException();
            }
            
            avroSchema_ = value;
            onChanged();
            return this;
        }
        
        public Builder clearAvroSchema() {
            
            // Restores the empty-string default taken from the default instance.
            avroSchema_ = getDefaultInstance().getAvroSchema();
            onChanged();
            return this;
        }
        
        public Builder setAvroSchemaBytes(
            ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects bytes that are not valid UTF-8, so the schema can always be decoded as text.
            checkByteStringIsUtf8(value);
            
            avroSchema_ = value;
            onChanged();
            return this;
        }

        private ByteString avroBytes_ = ByteString.EMPTY;
        
        @Override
        public ByteString getAvroBytes() {
            return avroBytes_;
        }
        
        public Builder setAvroBytes(ByteString value) {
            // Null is rejected; the ByteString is kept by reference.
            if (value == null) {
                throw new NullPointerException();
            }

            avroBytes_ = value;
            onChanged();
            return this;
        }
        
        public Builder clearAvroBytes() {
            
            avroBytes_ = getDefaultInstance().getAvroBytes();
            onChanged();
            return this;
        }

        private long recordCount_;
        
        @Override
        public long getRecordCount() {
            return recordCount_;
        }
        
        public Builder setRecordCount(long value) {
            
            // Any long is accepted; 0 equals the default and so is not serialized.
            recordCount_ = value;
            onChanged();
            return this;
        }
        
        public Builder clearRecordCount() {
            
            recordCount_ = 0L;
            onChanged();
            return this;
        }
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

    }

    /**
     * Shared empty message returned by getDefaultInstance and used as the base for newBuilder; it
     * is built once, when the class loads.
     */
    private static final AvroData DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new AvroData();
    }

    public static AvroData
    getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Creates messages through the parsing constructor. parsePartialFrom skips the initialization
     * check, which the inherited parseFrom methods add on top.
     */
    private static final Parser<AvroData>
            PARSER = new AbstractParser<AvroData>() {
        @Override
        public AvroData parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new AvroData(input, extensionRegistry);
        }
    };

    public static Parser<AvroData> parser() {
        return PARSER;
    }

    @Override
    public Parser<AvroData> getParserForType() {
        return PARSER;
    }

    @Override
    public AvroData getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
