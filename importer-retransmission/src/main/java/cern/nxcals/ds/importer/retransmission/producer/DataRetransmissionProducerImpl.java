package cern.nxcals.ds.importer.retransmission.producer;

import cern.nxcals.common.concurrent.AutoCloseableLock;
import cern.nxcals.ds.importer.producer.DataProcessor;
import cern.nxcals.ds.importer.producer.DataProducer;
import cern.nxcals.ds.importer.producer.DefaultBatchConverter;
import cern.nxcals.ds.importer.producer.dao.BatchDAO;
import cern.nxcals.ds.importer.producer.listener.DataProducerListener;
import cern.nxcals.ds.importer.producer.model.Metadata;
import cern.nxcals.ds.importer.producer.stats.ProducerStats;
import cern.nxcals.ds.importer.producer.status.PublicationStatusManager;
import cern.nxcals.ds.importer.retransmission.dao.RetransmissionBatchDAO;
import cern.nxcals.ds.importer.retransmission.dao.RetransmissionMetadataDAO;

import java.time.Clock;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * DataRetransmissionProducerImpl is a specialized implementation of the DataProducer class tailored for handling
 * data retransmission tasks. It is responsible for processing and retransmitting historical data.
 *
 * This implementation provides two methods for collecting and processing data:
 * 1. collectAndProcess(String rdbSource, Instant from, Instant to): Processes data from the specified RDB source
 *    for the given time range.
 * 2. collectAndProcess(String rdbSource, Instant from, Instant to, List<Long> variableIds): Processes data from
 *    the specified RDB source and variableIds within the given time range.
 */
@Component
@Primary
public class DataRetransmissionProducerImpl extends DataProducer implements IRetransmissionDataProducer {

    private static final Logger LOG = LoggerFactory.getLogger(DataRetransmissionProducerImpl.class);

    /**
     * An empty list means all variables. Both fields are set on every call and read later by
     * getBatchFor.
     */
    private List<Long> variableIds;
    private Instant until;

    @Autowired
    public DataRetransmissionProducerImpl(
            @Qualifier("producerExecutor") Executor processingExecutor,
            @Qualifier("stateUpdater") Executor updateExecutor,
            DataProcessor dataProcessor,
            RetransmissionMetadataDAO metadataDAO,
            BatchDAO batchDAO,
            DataProducerListener dataProducerListener,
            ProducerStats producerStats, PublicationStatusManager statusManager, DefaultBatchConverter batchConverter) {
        super(processingExecutor, updateExecutor, dataProcessor, metadataDAO, batchDAO, dataProducerListener,
                Clock.systemDefaultZone(), producerStats, statusManager, batchConverter);
    }

    @Override
    public void collectAndProcess(int groupId) {
        throw new RuntimeException("Collect and process by groupId is not implemented!");
    }

    @Override
    public void collectAndProcess(String rdbSource, Instant from, Instant to) {
        // Metadata is looked up by from and rdbSource only. The cast requires metadataDAO to be a
        // RetransmissionMetadataDAO.
        Collection<Metadata> metadata = ((RetransmissionMetadataDAO) metadataDAO).getMetadata(from, rdbSource);
        if (CollectionUtils.isEmpty(metadata)) {
            LOG.warn("No metadata found for rdb source: {}", rdbSource);
            return;
        }
        // An empty list makes getBatchFor read all variables.
        variableIds = new ArrayList<>();
        // This must be set before processing starts, because getBatchFor reads it to stop reading
        // data past the range.
        this.until = to;
        super.collectAndProcess(metadata);
        // This blocks the caller until processing has finished, so the log message below follows
        // the retransmission.
        waitForCompletion();
        LOG.warn(
                "Please send an e-mail to helpdesk@team.example specifying the data retransmission performed so they can remove data duplicates");

    }

    @Override
    public void collectAndProcess(String rdbSource, Instant from, Instant to, List<Long> variableIds) {
        Collection<Metadata> metadata = ((RetransmissionMetadataDAO) metadataDAO).getMetadata(from, rdbSource);
        if (CollectionUtils.isEmpty(metadata)) {
            LOG.warn("No metadata found for rdb source: {}", rdbSource);
            return;
        }
        // Must not be null, because getBatchFor calls isEmpty on it. An empty list selects all
        // variables.
        this.variableIds = variableIds;
        this.until = to;
        super.collectAndProcess(metadata);
        waitForCompletion();
        LOG.warn(
                "Please send an e-mail to helpdesk@team.example specifying the data retransmission performed so they can remove data duplicates");

    }

    /**
     * Polls every 500 ms until processingMetadata is empty. There is no timeout, so it returns
     * only then or on interrupt.
     */
    private void waitForCompletion() {
        try {
            while (true) {
                Thread.sleep(500);
                if (super.processingMetadata.isEmpty()) {
                    break;
                }
            }
        } catch (InterruptedException e) {
            LOG.warn("Wait thread was interrupted, exiting loop", e);
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    protected BatchDAO.Batch getBatchFor(Metadata md, Instant from, Instant to) {
        Metadata checkedMd;

        // The lock is held only while reading the stamp for this metadata.
        try (AutoCloseableLock ignored = getLockFor(md)) {
            checkedMd = md.checkedAt(this.metadataStamps.get(md));
        }

        // A batch starting at or after until is served empty: the data query takes values after
        // from, so none of them is in range. For example, with until 12:00, from 11:00 reads data
        // and from 12:00 returns empty.
        if (until != null && !from.isBefore(until)) {
            LOG.info("Returning empty batch since to timestamp {} is after selected to in retransmission range {}", to,
                    until);
            return ((RetransmissionBatchDAO) batchDAO).getEmptyBatchFor(checkedMd, from, to);
        }

        // Without an id filter the plain BatchDAO query is used. Otherwise batchDAO must be a
        // RetransmissionBatchDAO.
        if (variableIds.isEmpty()) {
            return batchDAO.getBatchFor(checkedMd, from, to);
        } else {
            return ((RetransmissionBatchDAO) batchDAO).getBatchFor(checkedMd, variableIds, from, to);
        }
    }
}
