package cern.nxcals.ds.importer.retransmission.dao.filters;

import cern.nxcals.ds.importer.producer.model.VariableData;

import java.time.Instant;
import java.util.Collection;

/**
 * The VariableDataFilter interface defines a contract for filtering VariableData based on certain criteria.
 * Implementations of this interface provide the logic to filter out unwanted VariableData from a collection,
 * based on criteria such as variable status, lock status, and the obsoleteSince timestamp.
 */
public interface VariableDataFilter {

    /**
     * Filters a collection of VariableData based on the provided criteria.
     *
     * @param variableData The collection of VariableData to be filtered. This collection will be modified in place.
     * @param from         The start timestamp of the time range for which the data is being filtered.
     * @param to           The end timestamp of the time range for which the data is being filtered.
     * @return The modified collection of VariableData after filtering.
     */
    Collection<VariableData> filter(Collection<VariableData> variableData, Instant from, Instant to);
}
