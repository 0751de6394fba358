/*
 * Reads and updates process status records, looked up by id and process type.
 */
package cern.nxcals.ds.importer.producer.dao;

import cern.nxcals.ds.importer.producer.model.ProcessStatus;

public interface ProcessStatusDAO {
    ProcessStatus getProcessStatus(int id, int processType);

    void updateProcessStatus(ProcessStatus ps);
}
