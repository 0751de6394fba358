/*
 * Reads logged values for one RDB source table and transfer group from Oracle and packs them into
 * batches. Each public fetch puts the metadata's table name into one of two SQL templates and
 * binds table, group, window and variable ids. It then calls the private getBatchFor, which runs
 * the query, groups rows per variable through DataMapper, passes them through the injected
 * VariableDataFilter, logs counts and wraps the result with an id from a shared counter. The
 * status-writing methods do nothing.
 */
package cern.nxcals.ds.importer.retransmission.dao;

import avro.shaded.com.google.common.collect.ImmutableMap;

import cern.nxcals.ds.importer.common.model.BatchData;
import cern.nxcals.ds.importer.common.model.VariableStatus;
import cern.nxcals.ds.importer.producer.dao.BatchDAO;
import cern.nxcals.ds.importer.producer.model.Metadata;
import cern.nxcals.ds.importer.producer.model.VariableData;
import cern.nxcals.ds.importer.producer.model.VariableValue;
import cern.nxcals.ds.importer.producer.status.PublicationStatusManagerImpl;
import cern.nxcals.ds.importer.retransmission.dao.filters.VariableDataFilter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;

@Component
@Primary
public class RetransmissionBatchDAOImpl implements RetransmissionBatchDAO {

    private static final Logger log = LoggerFactory.getLogger(RetransmissionBatchDAOImpl.class);

    private static final DataMapper DATA_MAPPER = new DataMapper();
    /**
     * Shared by all batches, including empty and failed ones, so ids run 1, 2, 3 and onward across
     * the whole JVM run; incrementAndGet keeps them unique under concurrent callers.
     */
    private static final AtomicLong ID_GENERATOR = new AtomicLong(0);

    /**
     * Selects rows with from < ts <= to, so consecutive windows sharing an edge never fetch a row
     * twice. NaN and infinite numbers come back as NULL. Ascending timestamp order keeps each
     * variable's values chronological in DataMapper. #table# is replaced by plain string
     * substitution, not bound.
     */
    private static final String DATA_QUERY = "select /*+ leading(t d) no_merge(d) push_pred(d) */ " +
            "    d.element_id, d.ts utc_stamp, mv.rdb_source application_arcgroup, " +
            "     (case when d.value_number is not nan and d.value_number is not infinite then d.value_number end) value, " +
            "     mv.variable_id, mv.variable_name, mv.variable_status, mv.obsolete_since_utc, mv.locked " +
            "from #table# d " +
            " join meta_variables mv on mv.element_id = d.element_id " +
            " join meta_variable_categories mvc on mvc.data_category_id = mv.data_category_id " +
            "where mv.rdb_source = :tableName and mvc.data_transfer_group_id = :groupId " +
            "  and mv.logging_required = 'Y' " +
            "  and d.ts > :from " +
            "  and d.ts <= :to " +
            "  order by d.ts ASC"
            ;

    /**
     * Same as DATA_QUERY plus one filter restricting rows to the bound variable id list.
     */
    private static final String DATA_QUERY_WITH_VARIABLE_IDS = "select /*+ leading(t d) no_merge(d) push_pred(d) */ " +
            "    d.element_id, d.ts utc_stamp, mv.rdb_source application_arcgroup, " +
            "     (case when d.value_number is not nan and d.value_number is not infinite then d.value_number end) value, " +
            "     mv.variable_id, mv.variable_name, mv.variable_status, mv.obsolete_since_utc, mv.locked " +
            "from #table# d " +
            " join meta_variables mv on mv.element_id = d.element_id " +
            " join meta_variable_categories mvc on mvc.data_category_id = mv.data_category_id " +
            "where mv.rdb_source = :tableName and mvc.data_transfer_group_id = :groupId " +
            "  and mv.logging_required = 'Y' " +
            "  and mv.variable_id in (:variableIds) " +
            "  and d.ts > :from " +
            "  and d.ts <= :to " +
            "  order by d.ts ASC"
            ;

    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;

    @Autowired
    private VariableDataFilter dataFilter;

    @Override
    public BatchDAO.Batch getBatchFor(Metadata md, Instant from, Instant to) {
        String query = DATA_QUERY.replace("#table#", md.getDataTableName());
        Map<String, Object> params = getParams(md, from, to);

        return getBatchFor(md, query, params, from, to);
    }

    @Override
    public BatchDAO.Batch getBatchFor(Metadata md, List<Long> variableIds, Instant from, Instant to) {
        String query = DATA_QUERY_WITH_VARIABLE_IDS.replace("#table#", md.getDataTableName());
        Map<String, Object> params = getParams(md, variableIds, from, to);

        return getBatchFor(md, query, params, from, to);
    }

    /**
     * Builds a data-less batch without touching the database; like the failure batch it carries
     * PublicationTime.NONE and no query time, but it has no cause, and it still consumes an id.
     */
    @Override
    public BatchDAO.Batch getEmptyBatchFor(Metadata md, Instant from, Instant to) {
        return BatchDAO.Batch.builder()
                .metadata(md)
                .from(from)
                .batchData(new BatchData(ID_GENERATOR.incrementAndGet(), Collections.emptyList()))
                .publicationTime(BatchDAO.PublicationTime.NONE)
                .build();
    }

    /**
     * The query time is measured from before the query until after filtering, so it includes the
     * filter's cost as well as the database round trip.
     */
    private BatchDAO.Batch getBatchFor(Metadata md, String query, Map<String, Object> params, Instant from, Instant to) {
        long queryStart = System.currentTimeMillis();
        try {
            log.debug("Getting data from table {} between {} and {} for checked variables at {}",
                    md.getDataTableName(), from, to, md.getLastCheckedUtcStamp());

            Collection<VariableData> data = dataFilter.filter(
                    jdbcTemplate.query(query, params, DATA_MAPPER),
                    from,
                    to);

            Duration queryTime = Duration.ofMillis(System.currentTimeMillis() - queryStart);

            // Counts individual values, not variables: two variables with 3 and 5 values give 8
            // records.
            long count = 0;
            for (VariableData vd : data) {
                count = count + vd.getValues().size();
                log.debug("Obtained {} records for variable {} of {} between {} and {} in {} ms",
                        vd.getValues().size(),
                        vd.getVariableId(),
                        md,
                        from,
                        to,
                        queryTime.toMillis());
            }

            log.info("Obtained {} records for {} between {} and {} in {} ms",
                    count, md, from, to, queryTime.toMillis());

            // On success the publication time is the window end, and the data holds only what
            // survived the filter.
            return BatchDAO.Batch.builder()
                    .metadata(md)
                    .from(from)
                    .batchData(new BatchData(ID_GENERATOR.incrementAndGet(), data))
                    .publicationTime(new BatchDAO.PublicationTime(to))
                    .queryTime(queryTime)
                    .build();
        } catch (DataAccessException e) {
            // Only DataAccessException is caught, and the caller gets a batch with a fresh id,
            // empty data, PublicationTime.NONE and the exception as its cause. Runtime exceptions
            // raised while mapping rows, such as the IllegalStateException from createTuple,
            // propagate instead.
            log.error("Error while getting batch data for {} between {} and {}", md, from, to, e);
            return BatchDAO.Batch.builder()
                    .metadata(md)
                    .from(from)
                    .batchData(new BatchData(ID_GENERATOR.incrementAndGet(), Collections.emptyList()))
                    .publicationTime(BatchDAO.PublicationTime.NONE)
                    .cause(e)
                    .build();
        }
    }

    /**
     * The plain query has no :variableIds placeholder, so the empty list passed here is never
     * bound.
     */
    private Map<String, Object> getParams(Metadata md, Instant from, Instant to) {
        return getParams(md, new ArrayList<>(), from, to);
    }

    /**
     * from and to must be non-null, since Timestamp.from throws NullPointerException on null and
     * Guava's ImmutableMap rejects null values.
     */
    private Map<String, Object> getParams(Metadata md, List<Long> variableIds, Instant from, Instant to) {
        return new ImmutableMap.Builder<String, Object>()
                .put("tableName", md.getDataTableName())
                .put("groupId", md.getGroupId())
                .put("from", Timestamp.from(from))
                .put("to", Timestamp.from(to))
                .put("variableIds", variableIds)
                .build();
    }

    /**
     * The checked-to variant is not offered for retransmission and always throws
     * UnsupportedOperationException.
     */
    @Override
    public BatchDAO.Batch getBatchFor(Metadata checkedAt, Instant checkedTo, Instant from, Instant to) {
        throw new UnsupportedOperationException("The method getBatchFor with checkedTo is not implemented!");
    }

    /**
     * Publication results are not recorded, so a retransmission writes no batch or last-logged
     * information.
     */
    @Override
    public void updateBatchInfo(PublicationStatusManagerImpl.PublicationStatus status) {
        // Do nothing
    }

    @Override
    public void updateLastLoggedValues(PublicationStatusManagerImpl.PublicationStatus status) {
        // Do nothing
    }

    /**
     * Groups result rows per variable id into VariableData objects in one pass over the ResultSet.
     */
    private static class DataMapper implements ResultSetExtractor<Collection<VariableData>> {

        @Override
        public Collection<VariableData> extractData(ResultSet rs) throws SQLException {
            Map<Long, Pair<VariableData.VariableDataBuilder, List<VariableValue>>> data = new HashMap<>();

            while (rs.next()) {
                final long variableId = rs.getLong("variable_id");

                // The builder for a variable is made from the first row seen for its id, so later
                // rows for the same id only add their value and timestamp. For example, rows
                // (v1,t1), (v2,t1), (v1,t2) yield v1 with [t1, t2] and v2 with [t1]. A NULL value
                // gives a null Double.
                data.computeIfAbsent(variableId, k -> createTuple(rs))
                        .getRight()
                        .add(new VariableValue(
                                rs.getObject("value", Double.class),
                                rs.getTimestamp("utc_stamp").toInstant()));
            }

            // Variables come out in HashMap order, not query order, while each variable's values
            // stay in ascending timestamp order.
            return data.values().stream()
                    .map(t -> t.getLeft().values(t.getRight()).build())
                    .collect(Collectors.toList());
        }

        /**
         * SQLException is wrapped in IllegalStateException because the computeIfAbsent lambda
         * cannot throw a checked exception. An unknown variable_status makes valueOf throw
         * IllegalArgumentException, and locked is true only for Y in any case.
         */
        private Pair<VariableData.VariableDataBuilder, List<VariableValue>> createTuple(ResultSet rs) {
            try {
                Timestamp obsoleteSince = rs.getTimestamp("obsolete_since_utc");
                VariableData.VariableDataBuilder builder = VariableData.builder()
                        .variableId(rs.getLong("variable_id"))
                        .name(rs.getString("variable_name"))
                        .group(rs.getString("application_arcgroup"))
                        .status(VariableStatus.valueOf(rs.getString("variable_status")))
                        .obsoleteSince(obsoleteSince != null ? obsoleteSince.toInstant() : null)
                        .locked("Y".equalsIgnoreCase(rs.getString("locked")));

                return Pair.of(builder, new LinkedList<>());
            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }

}
