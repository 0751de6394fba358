package cern.nxcals.ds.importer.common.model;

import java.util.Collection;

import lombok.Value;

/**
 * The values read for one batch, with the batch id.
 */
@Value
public class BatchData<T> {
    long id;
    Collection<T> data;
}
