/*
 * Adds to the batch DAO a fetch limited to given variable ids and a factory for empty batches over
 * a time window.
 */
package cern.nxcals.ds.importer.retransmission.dao;

import cern.nxcals.ds.importer.producer.dao.BatchDAO;
import cern.nxcals.ds.importer.producer.model.Metadata;

import java.time.Instant;
import java.util.List;

public interface RetransmissionBatchDAO extends BatchDAO {

    BatchDAO.Batch getBatchFor(Metadata md, List<Long> variableIds, Instant from, Instant to);

    BatchDAO.Batch getEmptyBatchFor(Metadata md, Instant from, Instant to);
}
