package cern.nxcals.ds.importer.producer.model;

import java.time.Instant;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A transfer group of a data table, checked up to a stamp. Two metadata of the same group and table are equal,
 * whatever their stamps.
 */
@Getter
@ToString
@EqualsAndHashCode(of = { "groupId", "dataTableName" })
public class Metadata {
    private final int groupId;
    private final String dataTableName;
    private final Instant lastCheckedUtcStamp;
    private final boolean nullableLastCheckedUtcStamp;
    @Setter
    private Instant lockedDue;

    public Metadata(int groupId, String dataTableName, Instant lastCheckedUtcStamp,
            boolean nullableLastCheckedUtcStamp) {
        this.groupId = groupId;
        this.dataTableName = dataTableName;
        this.lastCheckedUtcStamp = lastCheckedUtcStamp;
        this.nullableLastCheckedUtcStamp = nullableLastCheckedUtcStamp;
    }

    /**
     * The same group, checked up to that stamp.
     */
    public Metadata checkedAt(Instant stamp) {
        Metadata checked = new Metadata(groupId, dataTableName, stamp, nullableLastCheckedUtcStamp);
        checked.setLockedDue(lockedDue);
        return checked;
    }
}
