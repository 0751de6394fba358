/*
 * Primary process-status DAO that keeps no state: every status lookup returns null for any
 * instance and group, and every status update is silently dropped.
 */
package cern.nxcals.ds.importer.retransmission.dao;

import cern.nxcals.ds.importer.producer.dao.ProcessStatusDAO;
import cern.nxcals.ds.importer.producer.model.ProcessStatus;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
public class EmptyProcessStatusDAO implements ProcessStatusDAO {

    @Override
    public ProcessStatus getProcessStatus(int instanceId, int groupId) {
        return null;
    }

    @Override
    public void updateProcessStatus(ProcessStatus processStatus) {
        // Do nothing
    }

}
