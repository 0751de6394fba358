package cern.nxcals.common.domain;

/**
 * Data processing job with partitions.
 */
public interface DataPartitioningJob extends DataProcessingJob {
    /**
     * Job that declares a partition count and whether sorting is enabled.
     */
    int getPartitionCount();
    boolean isSortEnabled();
}
