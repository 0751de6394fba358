package cern.nxcals.ds.importer.producer;

/**
 * Reads the values of transfer groups and publishes them to NXCALS.
 */
public interface IDataProducer {

    /**
     * Processes the transfer group, as the scheduled importer does.
     */
    void collectAndProcess(int groupId);
}
