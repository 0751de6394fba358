package cern.nxcals.ds.importer.retransmission.producer;

import cern.nxcals.ds.importer.producer.IDataProducer;

import java.time.Instant;
import java.util.List;

/**
 * The IRetransmissionDataProducer interface defines the contract for producers that handle data retransmission tasks.
 * Implementations of this interface are responsible for retransmitting historical data from the RDB source.
 *
 * Methods:
 * 1. collectAndProcess(String rdbSource, Instant from, Instant to): Retransmits data from the specified RDB source
 *    for the given time range.
 * 2. collectAndProcess(String rdbSource, Instant from, Instant to, List<Long> variableIds): Retransmits data from
 *    the specified RDB source and variableIds, within the provided time range.
 */
public interface IRetransmissionDataProducer extends IDataProducer {

    /**
     * Retransmits all variables of rdbSource, starting at from. In the shown implementation, to
     * bounds which batches still read data.
     */
    void collectAndProcess (String rdbSource, Instant from, Instant to);

    /**
     * Limits retransmission to the given variable ids. An empty list behaves like the overload
     * above.
     */
    void collectAndProcess(String rdbSource, Instant from, Instant to, List<Long> variableIds);
}
