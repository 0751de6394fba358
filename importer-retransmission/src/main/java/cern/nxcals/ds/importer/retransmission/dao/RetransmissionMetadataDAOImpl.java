/*
 * Metadata DAO for retransmission whose only query finds which transfer groups hold unlocked
 * variables for a given data table. The counting and locking methods are stubs that return zero,
 * do nothing or build objects in memory, and getMetadata by group id throws. Each metadata row is
 * stamped with the caller's checked instant rather than a value read from the database.
 */
package cern.nxcals.ds.importer.retransmission.dao;

import cern.nxcals.ds.importer.producer.model.Metadata;
import cern.nxcals.ds.importer.producer.status.PublicationStatusManagerImpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.Collection;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

@Service
@Primary
public class RetransmissionMetadataDAOImpl implements RetransmissionMetadataDAO {

    private static final Logger log = LoggerFactory.getLogger(RetransmissionMetadataDAOImpl.class);

    private static final String TABLE_NAME = "tableName";

    /**
     * Yields one row per transfer group that has a variable in the table with locked_due null,
     * since distinct and group by both collapse duplicates; a table with no unlocked variable
     * gives an empty collection.
     */
    private static final String META_DATA_QUERY =
            "select distinct data_transfer_group_id, data_table_name " +
            "  from v_nxcals_transfer_variables " +
            " where data_table_name = :tableName " +
            "   and locked_due is null " +
            " group by data_transfer_group_id, data_table_name";

    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;

    @Override
    public int getLockedMetadata(int groupId) {
        return 0;
    }

    @Override
    public Collection<Metadata> getMetadata(int groupId) {
        throw new UnsupportedOperationException("Get metadata by groupId is not implemented!");
    }

    @Override
    public Collection<Metadata> getMetadata(Instant checkedStamp, String rdbSource) {
        return jdbcTemplate.query(
                META_DATA_QUERY,
                Collections.singletonMap(TABLE_NAME, rdbSource),
                new MetadataMapper(checkedStamp)
        );
    }

    @Override
    public int getPendingVariableChanges(int groupId) {
        return 0;
    }

    @Override
    public int getPendingVariableRegistrations(int groupId) {
        return 0;
    }

    /**
     * Nothing is locked in the database: the copy keeps the group, table, nullable flag and
     * lockedDue of md and only replaces the last-checked stamp with at.
     */
    @Override
    public Metadata lockMetadata(Metadata md, Instant at) {
        log.warn("Data retransmission process cannot lock metadata in the database!");
        Metadata ret = new Metadata(md.getGroupId(),
                md.getDataTableName(),
                at,
                md.isNullableLastCheckedUtcStamp());
        ret.setLockedDue(md.getLockedDue());

        return ret;
    }

    @Override
    public void lockVariablesForChangesIfNeeded(Metadata md, PublicationStatusManagerImpl.PublicationStatus status) {
        // Not needed
    }

    @Override
    public void resetNullCheckedStamps(Metadata md) {
        // Not needed
    }

    private static class MetadataMapper implements RowMapper<Metadata> {

        private final Instant checkedStamp;

        MetadataMapper(Instant checkedStamp) {
            this.checkedStamp = checkedStamp;
        }

        @Override
        public Metadata mapRow(ResultSet rs, int rowNum) throws SQLException {
            String tableName = rs.getString("data_table_name");
            int groupId = rs.getInt("data_transfer_group_id");

            // The nullable-last-checked flag is always false, and every row shares the
            // checkedStamp given to getMetadata.
            return new Metadata(groupId, tableName, checkedStamp, false);
        }
    }

}
