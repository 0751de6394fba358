/*
 * Holds one recorded change to a hierarchy: the hierarchy id, paired old and new name, parent,
 * group and system ids, a creation instant, an operation type and client info. Callers start from
 * builder(), whose Builder.build() gives the object the id Long.MIN_VALUE. Jackson deserialization
 * and toBuilder() go through InnerBuilder, which also carries an id and keeps it in build(). Both
 * paths end in the one private constructor. Every field except the id has a public setter, and
 * equals and hashCode read all thirteen fields, so a setter call after creation changes both
 * results.
 */
package cern.nxcals.api.domain;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.time.Instant;

@JsonDeserialize(builder = HierarchyChangelog.InnerBuilder.class)
public class HierarchyChangelog implements Identifiable {
    /**
     * Final and without a setter, so the id given at build time stays for the object's life; it is
     * Long.MIN_VALUE when the object comes from Builder.
     */
    private final long id;
    private long hierarchyId;
    private String oldHierarchyName;
    private String newHierarchyName;
    /**
     * The boxed Long fields, unlike hierarchyId, can hold null; same() treats two nulls as equal,
     * and hash() gives null the value 43.
     */
    private Long oldParentId;
    private Long newParentId;
    private Long oldGroupId;
    private Long newGroupId;
    private Long oldSystemId;
    private Long newSystemId;
    private Instant createTimeUtc;
    private OperationType opType;
    private String clientInfo;

    /**
     * The only constructor, and it is private, so every instance comes from innerBuilder(...) or
     * userBuilder(...); it stores each argument as given, with no null checks.
     */
    private HierarchyChangelog(long id,
            long hierarchyId,
            String oldHierarchyName,
            String newHierarchyName,
            Long oldParentId,
            Long newParentId,
            Long oldGroupId,
            Long newGroupId,
            Long oldSystemId,
            Long newSystemId,
            Instant createTimeUtc,
            OperationType opType,
            String clientInfo) {
        this.id = id;
        this.hierarchyId = hierarchyId;
        this.oldHierarchyName = oldHierarchyName;
        this.newHierarchyName = newHierarchyName;
        this.oldParentId = oldParentId;
        this.newParentId = newParentId;
        this.oldGroupId = oldGroupId;
        this.newGroupId = newGroupId;
        this.oldSystemId = oldSystemId;
        this.newSystemId = newSystemId;
        this.createTimeUtc = createTimeUtc;
        this.opType = opType;
        this.clientInfo = clientInfo;
    }

    /**
     * The no-argument overload, used by toBuilder(); it returns the concrete InnerBuilder so that
     * id(...) can start the chain.
     */
    private static InnerBuilder innerBuilder() {
        return new InnerBuilder();
    }

    /**
     * Last step of InnerBuilder.build(): it passes the id through unchanged, so a deserialized or
     * toBuilder() copy keeps its id, or gets 0 if id(...) was never called.
     */
    private static HierarchyChangelog innerBuilder(long id, long hierarchyId, String oldHierarchyName,
            String newHierarchyName, Long oldParentId, Long newParentId, Long oldGroupId, Long newGroupId,
            Long oldSystemId, Long newSystemId, Instant createTimeUtc, OperationType opType, String clientInfo) {
        return new HierarchyChangelog(id, hierarchyId, oldHierarchyName, newHierarchyName, oldParentId, newParentId,
                oldGroupId, newGroupId, oldSystemId, newSystemId, createTimeUtc, opType, clientInfo);
    }

    // Objects built by users have no id yet, marked by Long.MIN_VALUE
    private static HierarchyChangelog userBuilder(long hierarchyId, String oldHierarchyName, String newHierarchyName,
            Long oldParentId, Long newParentId, Long oldGroupId, Long newGroupId, Long oldSystemId, Long newSystemId,
            Instant createTimeUtc, OperationType opType, String clientInfo) {
        // Two changelogs built this way with the same field values compare equal, because both
        // carry the same Long.MIN_VALUE id.
        return new HierarchyChangelog(Long.MIN_VALUE, hierarchyId, oldHierarchyName, newHierarchyName, oldParentId,
                newParentId, oldGroupId, newGroupId, oldSystemId, newSystemId, createTimeUtc, opType, clientInfo);
    }

    /**
     * Starts from an InnerBuilder so the copy keeps this id. Each InnerBuilder setter returns
     * InnerBuilder, so the whole chain stays on it, and the Builder-typed result still builds
     * through InnerBuilder.build(). Changing fields on it and calling build() therefore gives a
     * modified copy with the same id, unlike builder().
     */
    public Builder toBuilder() {
        return innerBuilder().id(id).hierarchyId(hierarchyId).oldHierarchyName(oldHierarchyName)
                .newHierarchyName(newHierarchyName).oldParentId(oldParentId).newParentId(newParentId)
                .oldGroupId(oldGroupId).newGroupId(newGroupId).oldSystemId(oldSystemId).newSystemId(newSystemId)
                .createTimeUtc(createTimeUtc).opType(opType).clientInfo(clientInfo);
    }

    /**
     * Its build() goes through userBuilder(...), so a changelog made this way has the id
     * Long.MIN_VALUE.
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public long getId() {
        return id;
    }

    public long getHierarchyId() {
        return hierarchyId;
    }

    public String getOldHierarchyName() {
        return oldHierarchyName;
    }

    public String getNewHierarchyName() {
        return newHierarchyName;
    }

    public Long getOldParentId() {
        return oldParentId;
    }

    public Long getNewParentId() {
        return newParentId;
    }

    public Long getOldGroupId() {
        return oldGroupId;
    }

    public Long getNewGroupId() {
        return newGroupId;
    }

    public Long getOldSystemId() {
        return oldSystemId;
    }

    public Long getNewSystemId() {
        return newSystemId;
    }

    public Instant getCreateTimeUtc() {
        return createTimeUtc;
    }

    public OperationType getOpType() {
        return opType;
    }

    public String getClientInfo() {
        return clientInfo;
    }

    /**
     * The setters change fields in place, and equals and hashCode read those fields, so a
     * changelog must not be changed while it is a key in a hash-based collection.
     */
    public void setHierarchyId(long hierarchyId) {
        this.hierarchyId = hierarchyId;
    }

    public void setOldHierarchyName(String oldHierarchyName) {
        this.oldHierarchyName = oldHierarchyName;
    }

    public void setNewHierarchyName(String newHierarchyName) {
        this.newHierarchyName = newHierarchyName;
    }

    public void setOldParentId(Long oldParentId) {
        this.oldParentId = oldParentId;
    }

    public void setNewParentId(Long newParentId) {
        this.newParentId = newParentId;
    }

    public void setOldGroupId(Long oldGroupId) {
        this.oldGroupId = oldGroupId;
    }

    public void setNewGroupId(Long newGroupId) {
        this.newGroupId = newGroupId;
    }

    public void setOldSystemId(Long oldSystemId) {
        this.oldSystemId = oldSystemId;
    }

    public void setNewSystemId(Long newSystemId) {
        this.newSystemId = newSystemId;
    }

    public void setCreateTimeUtc(Instant createTimeUtc) {
        this.createTimeUtc = createTimeUtc;
    }

    public void setOpType(OperationType opType) {
        this.opType = opType;
    }

    public void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
    }

    @Override
    public boolean equals(Object o) {
        // Short-circuits on identity. Otherwise it needs a HierarchyChangelog that also accepts
        // this one through canEqual, then compares the two primitive ids with != before the
        // nullable fields.
        if (o == this) {
            return true;
        }
        if (!(o instanceof HierarchyChangelog)) {
            return false;
        }
        HierarchyChangelog other = (HierarchyChangelog) o;
        // Asks the other side as well, so a subclass that overrides canEqual to accept only its
        // own type is not reported equal to a plain HierarchyChangelog from either direction.
        if (!other.canEqual(this)) {
            return false;
        }
        if (getId() != other.getId()) {
            return false;
        }
        if (getHierarchyId() != other.getHierarchyId()) {
            return false;
        }
        // Fields are compared in declaration order, and && stops at the first difference;
        // createTimeUtc uses Instant.equals, so the instants must match down to the nanosecond.
        return same(getOldHierarchyName(), other.getOldHierarchyName())
                && same(getNewHierarchyName(), other.getNewHierarchyName())
                && same(getOldParentId(), other.getOldParentId())
                && same(getNewParentId(), other.getNewParentId())
                && same(getOldGroupId(), other.getOldGroupId())
                && same(getNewGroupId(), other.getNewGroupId())
                && same(getOldSystemId(), other.getOldSystemId())
                && same(getNewSystemId(), other.getNewSystemId())
                && same(getCreateTimeUtc(), other.getCreateTimeUtc())
                && same(getOpType(), other.getOpType())
                && same(getClientInfo(), other.getClientInfo());
    }

    private static boolean same(Object first, Object second) {
        // Null-safe equality: two nulls match, a null never matches a non-null, and otherwise the
        // call goes to first.equals(second).
        return first == null ? second == null : first.equals(second);
    }

    protected boolean canEqual(Object other) {
        return other instanceof HierarchyChangelog;
    }

    @Override
    public int hashCode() {
        // Folds each field into result as result * 59 + fieldHash, in the same order and over the
        // same fields as equals, so equal objects get equal hashes; int overflow wraps, as Java
        // int arithmetic does.
        final int prime = 59;
        int result = 1;
        long idValue = getId();
        // The expression parses as (idValue >>> 32) ^ idValue, which folds the high 32 bits onto
        // the low ones before the int cast. For the id Long.MIN_VALUE, 0x8000000000000000 >>> 32
        // is 0x80000000, the XOR gives 0x8000000080000000, and the cast keeps 0x80000000, which is
        // Integer.MIN_VALUE.
        result = result * prime + (int) (idValue >>> 32 ^ idValue);
        long hierarchyIdValue = getHierarchyId();
        result = result * prime + (int) (hierarchyIdValue >>> 32 ^ hierarchyIdValue);
        result = result * prime + hash(getOldHierarchyName());
        result = result * prime + hash(getNewHierarchyName());
        result = result * prime + hash(getOldParentId());
        result = result * prime + hash(getNewParentId());
        result = result * prime + hash(getOldGroupId());
        result = result * prime + hash(getNewGroupId());
        result = result * prime + hash(getOldSystemId());
        result = result * prime + hash(getNewSystemId());
        result = result * prime + hash(getCreateTimeUtc());
        result = result * prime + hash(getOpType());
        result = result * prime + hash(getClientInfo());
        return result;
    }

    private static int hash(Object value) {
        // A null field adds the constant 43, so a null and a value whose own hashCode is 43 hash
        // alike; equals still tells them apart.
        return value == null ? 43 : value.hashCode();
    }

    @Override
    public String toString() {
        // Prints every field, the id included, so an object made by Builder shows
        // id=-9223372036854775808.
        return "HierarchyChangelog(id=" + getId() + ", hierarchyId=" + getHierarchyId() + ", oldHierarchyName="
                + getOldHierarchyName() + ", newHierarchyName=" + getNewHierarchyName() + ", oldParentId="
                + getOldParentId() + ", newParentId=" + getNewParentId() + ", oldGroupId=" + getOldGroupId()
                + ", newGroupId=" + getNewGroupId() + ", oldSystemId=" + getOldSystemId() + ", newSystemId="
                + getNewSystemId() + ", createTimeUtc=" + getCreateTimeUtc() + ", opType=" + getOpType()
                + ", clientInfo=" + getClientInfo() + ")";
    }

    /**
     * Holds every field except the id. Unset fields keep their defaults, 0 for hierarchyId and
     * null for the rest. build() does not change the builder, so it can be called again, and each
     * call makes a new changelog from the current values.
     */
    public static class Builder {
        private long hierarchyId;
        private String oldHierarchyName;
        private String newHierarchyName;
        private Long oldParentId;
        private Long newParentId;
        private Long oldGroupId;
        private Long newGroupId;
        private Long oldSystemId;
        private Long newSystemId;
        private Instant createTimeUtc;
        private OperationType opType;
        private String clientInfo;

        /**
         * The constructor is package-private, so outside this package builders come only from
         * builder() or toBuilder().
         */
        Builder() {
        }

        public Builder hierarchyId(long hierarchyId) {
            this.hierarchyId = hierarchyId;
            return this;
        }

        public Builder oldHierarchyName(String oldHierarchyName) {
            this.oldHierarchyName = oldHierarchyName;
            return this;
        }

        public Builder newHierarchyName(String newHierarchyName) {
            this.newHierarchyName = newHierarchyName;
            return this;
        }

        public Builder oldParentId(Long oldParentId) {
            this.oldParentId = oldParentId;
            return this;
        }

        public Builder newParentId(Long newParentId) {
            this.newParentId = newParentId;
            return this;
        }

        public Builder oldGroupId(Long oldGroupId) {
            this.oldGroupId = oldGroupId;
            return this;
        }

        public Builder newGroupId(Long newGroupId) {
            this.newGroupId = newGroupId;
            return this;
        }

        public Builder oldSystemId(Long oldSystemId) {
            this.oldSystemId = oldSystemId;
            return this;
        }

        public Builder newSystemId(Long newSystemId) {
            this.newSystemId = newSystemId;
            return this;
        }

        public Builder createTimeUtc(Instant createTimeUtc) {
            this.createTimeUtc = createTimeUtc;
            return this;
        }

        public Builder opType(OperationType opType) {
            this.opType = opType;
            return this;
        }

        public Builder clientInfo(String clientInfo) {
            this.clientInfo = clientInfo;
            return this;
        }

        public HierarchyChangelog build() {
            // Takes no id and hands the values to userBuilder(...), which sets the id to
            // Long.MIN_VALUE.
            return HierarchyChangelog.userBuilder(hierarchyId, oldHierarchyName, newHierarchyName, oldParentId,
                    newParentId, oldGroupId, newGroupId, oldSystemId, newSystemId, createTimeUtc, opType, clientInfo);
        }

        @Override
        public String toString() {
            return "HierarchyChangelog.Builder(hierarchyId=" + hierarchyId + ", oldHierarchyName=" + oldHierarchyName
                    + ", newHierarchyName=" + newHierarchyName + ", oldParentId=" + oldParentId + ", newParentId="
                    + newParentId + ", oldGroupId=" + oldGroupId + ", newGroupId=" + newGroupId + ", oldSystemId="
                    + oldSystemId + ", newSystemId=" + newSystemId + ", createTimeUtc=" + createTimeUtc + ", opType="
                    + opType + ", clientInfo=" + clientInfo + ")";
        }
    }

    // Builder used for deserialization and toBuilder(), it also carries the id
    @JsonPOJOBuilder(withPrefix = "")
    public static class InnerBuilder extends Builder {
        /**
         * InnerBuilder keeps its own copy of every field instead of Builder's private ones. Each
         * setter is overridden to write here, and build() reads only these fields, so Builder's
         * own fields stay at their defaults on an InnerBuilder.
         */
        private long id;
        private long hierarchyId;
        private String oldHierarchyName;
        private String newHierarchyName;
        private Long oldParentId;
        private Long newParentId;
        private Long oldGroupId;
        private Long newGroupId;
        private Long oldSystemId;
        private Long newSystemId;
        private Instant createTimeUtc;
        private OperationType opType;
        private String clientInfo;

        InnerBuilder() {
        }

        /**
         * Exists only on InnerBuilder. With withPrefix = "", Jackson maps a JSON property named id
         * to this method, and each other property to the method of the same name below.
         */
        public InnerBuilder id(long id) {
            this.id = id;
            return this;
        }

        /**
         * The overrides return InnerBuilder, so a chain started by id(...) keeps its access to
         * InnerBuilder-only methods and ends in this class's build().
         */
        @Override
        public InnerBuilder hierarchyId(long hierarchyId) {
            this.hierarchyId = hierarchyId;
            return this;
        }

        @Override
        public InnerBuilder oldHierarchyName(String oldHierarchyName) {
            this.oldHierarchyName = oldHierarchyName;
            return this;
        }

        @Override
        public InnerBuilder newHierarchyName(String newHierarchyName) {
            this.newHierarchyName = newHierarchyName;
            return this;
        }

        @Override
        public InnerBuilder oldParentId(Long oldParentId) {
            this.oldParentId = oldParentId;
            return this;
        }

        @Override
        public InnerBuilder newParentId(Long newParentId) {
            this.newParentId = newParentId;
            return this;
        }

        @Override
        public InnerBuilder oldGroupId(Long oldGroupId) {
            this.oldGroupId = oldGroupId;
            return this;
        }

        @Override
        public InnerBuilder newGroupId(Long newGroupId) {
            this.newGroupId = newGroupId;
            return this;
        }

        @Override
        public InnerBuilder oldSystemId(Long oldSystemId) {
            this.oldSystemId = oldSystemId;
            return this;
        }

        @Override
        public InnerBuilder newSystemId(Long newSystemId) {
            this.newSystemId = newSystemId;
            return this;
        }

        @Override
        public InnerBuilder createTimeUtc(Instant createTimeUtc) {
            this.createTimeUtc = createTimeUtc;
            return this;
        }

        @Override
        public InnerBuilder opType(OperationType opType) {
            this.opType = opType;
            return this;
        }

        @Override
        public InnerBuilder clientInfo(String clientInfo) {
            this.clientInfo = clientInfo;
            return this;
        }

        @Override
        public HierarchyChangelog build() {
            // Passes on the carried id; if id(...) was never called, for example when the JSON has
            // no id property, the result has id 0 rather than Long.MIN_VALUE.
            return HierarchyChangelog.innerBuilder(id, hierarchyId, oldHierarchyName, newHierarchyName, oldParentId,
                    newParentId, oldGroupId, newGroupId, oldSystemId, newSystemId, createTimeUtc, opType, clientInfo);
        }

        @Override
        public String toString() {
            return "HierarchyChangelog.InnerBuilder(id=" + id + ", hierarchyId=" + hierarchyId + ", oldHierarchyName="
                    + oldHierarchyName + ", newHierarchyName=" + newHierarchyName + ", oldParentId=" + oldParentId
                    + ", newParentId=" + newParentId + ", oldGroupId=" + oldGroupId + ", newGroupId=" + newGroupId
                    + ", oldSystemId=" + oldSystemId + ", newSystemId=" + newSystemId + ", createTimeUtc="
                    + createTimeUtc + ", opType=" + opType + ", clientInfo=" + clientInfo + ")";
        }
    }
}
