/*
 * Records the importer's lifecycle in a single process-status record, each callback reading the
 * current status through the DAO, changing its state and timing fields and writing it back. A
 * processing start stamps the start time and the expected next start, and a finish derives the run
 * duration from that stored start, so a start must come before a finish.
 */
package cern.nxcals.ds.importer.metadata.status.model;

import cern.nxcals.ds.importer.common.model.ProcessState;
import cern.nxcals.ds.importer.metadata.dao.MetadataProcessStatusDAO;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ProcessStatusListenerImpl implements ProcessStatusListener {

    private final MetadataProcessStatusDAO processStatusDAO;
    private final Clock clock;

    /**
     * Seconds added to the start time to give the expected next start; 120 when the property is
     * absent.
     */
    @Value("${metadata.service.check.seconds:120}")
    private int timeWindowSeconds;

    @Autowired
    public ProcessStatusListenerImpl(MetadataProcessStatusDAO processStatusDAO) {
        this.processStatusDAO = processStatusDAO;
        this.clock = Clock.systemDefaultZone();
    }

    @Override
    public void onProcessingStart() {
        ProcessStatus status = processStatusDAO.getProcessStatus();
        status.setState(ProcessState.RUNNING);

        Instant now = this.clock.instant();
        status.setLastStartUtcStamp(now);
        // With the default of 120, a start at instant T records the next start as T plus two
        // minutes.
        status.setNextStartUtcStamp(now.plusSeconds(timeWindowSeconds));
        processStatusDAO.updateProcessStatus(status);
    }

    @Override
    public void onProcessingFinish() {
        ProcessStatus status = processStatusDAO.getProcessStatus();
        status.setState(ProcessState.SCHEDULED);

        // Needs a last-start stamp already stored, as onProcessingStart writes; the millisecond
        // span is divided by 1000.0, so 1500 ms becomes 1.5 seconds rather than being truncated to
        // 1.
        double duration = Duration.between(status.getLastStartUtcStamp(), this.clock.instant()).toMillis() / 1000.0;
        status.setLastRunDuration(duration);

        processStatusDAO.updateProcessStatus(status);
    }

    @Override
    public void onShutdown() {
        ProcessStatus status = processStatusDAO.getProcessStatus();
        status.setState(ProcessState.STOPPED);
        processStatusDAO.updateProcessStatus(status);
    }
}
