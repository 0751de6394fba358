package cern.nxcals.ds.importer.retransmission.dao.filters;

import cern.nxcals.ds.importer.common.model.VariableStatus;
import cern.nxcals.ds.importer.producer.model.VariableData;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * The VariableDataFilterImpl class provides an implementation of the VariableDataFilter interface.
 * It filters a collection of VariableData based on specific criteria such as variable status, lock status,
 * and the obsoleteSince timestamp.
 */
@Component
public class VariableDataFilterImpl implements VariableDataFilter {

    private static final Logger LOG = LoggerFactory.getLogger(VariableDataFilterImpl.class);

    /**
     * Filters the given collection of VariableData based on specific criteria.
     *
     * @param variableData The collection of VariableData objects to be filtered. This collection will be modified in place.
     * @param from         The start timestamp of the time range for which the data is being filtered.
     * @param to           The end timestamp of the time range for which the data is being filtered.
     * @return The modified collection of VariableData after filtering.
     */
    @Override
    public Collection<VariableData> filter(Collection<VariableData> variableData, Instant from, Instant to) {
        // Exclusions are collected here and removed after the loop, because removing from a
        // standard collection inside a for-each loop throws ConcurrentModificationException.
        Collection<VariableData> toBeRemoved = new ArrayList<>();
        for (VariableData variableDataResult : variableData) {
            // Checks run in order and each exclusion skips the rest, so a variable is logged only
            // once, for the first reason that matches.
            if (VariableStatus.REGISTERED_VARIABLE != variableDataResult.getStatus()) {
                LOG.warn("Excluding variable {} from {} to {} due to variable status: {}", variableDataResult.getVariableId(),
                        from.toString(), to.toString(), variableDataResult.getStatus().name());
                toBeRemoved.add(variableDataResult);
                continue;
            }

            if (variableDataResult.isLocked()) {
                LOG.warn("Excluding variable {} from {} to {} due to LOCKED status", variableDataResult.getVariableId(),
                        from.toString(), to.toString());
                toBeRemoved.add(variableDataResult);
                continue;
            }

            // A variable with no obsoleteSince keeps all its values.
            if (variableDataResult.getObsoleteSince() != null) {
                // If the variable became obsolete before the range starts, it is dropped entirely.
                // For example, obsoleteSince 10:00 with from 11:00 drops it.
                if (variableDataResult.getObsoleteSince().isBefore(from)) {
                    LOG.warn("Excluding variable {} from {} to {} due to obsolete since: {}",
                            variableDataResult.getVariableId(),
                            from.toString(), to.toString(), variableDataResult.getObsoleteSince());
                    toBeRemoved.add(variableDataResult);
                } else if (variableDataResult.getObsoleteSince().isBefore(to)) {
                    // If obsoleteSince is at or after from and before to, the variable stays but
                    // loses values stamped strictly after obsoleteSince. A value stamped exactly
                    // at obsoleteSince is kept. If obsoleteSince is at or after to, nothing is
                    // removed.
                    LOG.warn("Excluding values from variable {} from {} to {} due to obsolete since: {}",
                            variableDataResult.getVariableId(),
                            from.toString(), to.toString(), variableDataResult.getObsoleteSince());
                    variableDataResult.getValues()
                            .removeIf(variableValue -> variableValue.getStamp().isAfter(variableDataResult.getObsoleteSince()));
                }
            }
        }
        // This removes from the caller's collection, so that collection must support removal.
        variableData.removeAll(toBeRemoved);
        return variableData;
    }
}
