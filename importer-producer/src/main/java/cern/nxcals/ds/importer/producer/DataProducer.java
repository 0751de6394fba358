/*
 * Moves each transfer group forward from its checked stamp, one window at a time.
 * collectAndProcess stores the starting stamp and hands process to the processing executor.
 * process reads the window, and publish converts and sends it, queues the status update on the
 * update executor and moves the stamp on. process then either ends the group or hands itself back
 * to the executor for the next window. The shared maps are keyed by Metadata, whose equality is by
 * group and table only, so a later stamp replaces the entry of the same group.
 */
package cern.nxcals.ds.importer.producer;

import cern.cmw.datax.ImmutableData;
import cern.nxcals.common.concurrent.AutoCloseableLock;
import cern.nxcals.ds.importer.producer.dao.BatchDAO;
import cern.nxcals.ds.importer.producer.dao.MetadataDAO;
import cern.nxcals.ds.importer.producer.listener.DataProducerListener;
import cern.nxcals.ds.importer.producer.listener.ProcessInfo;
import cern.nxcals.ds.importer.producer.model.Metadata;
import cern.nxcals.ds.importer.producer.stats.ProducerStats;
import cern.nxcals.ds.importer.producer.status.PublicationStatusManager;
import cern.nxcals.ds.importer.producer.status.PublicationStatusManagerImpl.PublicationStatus;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

/**
 * Processes transfer groups on the processing executor, each from its checked stamp forward, one window at a time:
 * reads the batch, converts and publishes it, records the publication status on the update executor and moves the
 * group's stamp on. A group is processed until it has caught up with the clock or gets a batch with
 * PublicationTime.NONE.
 */
public abstract class DataProducer implements IDataProducer {

    private static final Logger LOG = LoggerFactory.getLogger(DataProducer.class);

    protected final MetadataDAO metadataDAO;
    protected final BatchDAO batchDAO;
    /**
     * The groups being processed, with the time their processing was scheduled.
     */
    protected final Map<Metadata, Instant> processingMetadata = new ConcurrentHashMap<>();
    /**
     * The stamp each group is checked up to; read and written under getLockFor.
     */
    protected final Map<Metadata, Instant> metadataStamps = new ConcurrentHashMap<>();

    /**
     * One lock per group, created on first use and then reused, so every reader and writer of a
     * group's stamp shares it.
     */
    private final Map<Metadata, ReentrantLock> locks = new ConcurrentHashMap<>();
    private final Executor processingExecutor;
    private final Executor updateExecutor;
    private final DataProcessor dataProcessor;
    private final DataProducerListener listener;
    private final Clock clock;
    private final ProducerStats producerStats;
    private final PublicationStatusManager statusManager;
    private final DefaultBatchConverter batchConverter;

    /**
     * Window length in seconds. A window never reaches past the clock, so the last one of a group
     * can be shorter.
     */
    @Value("${producer.window.seconds:3600}")
    private long windowSeconds = 3600;

    protected DataProducer(Executor processingExecutor, Executor updateExecutor, DataProcessor dataProcessor,
            MetadataDAO metadataDAO, BatchDAO batchDAO, DataProducerListener listener, Clock clock,
            ProducerStats producerStats, PublicationStatusManager statusManager, DefaultBatchConverter batchConverter) {
        this.processingExecutor = processingExecutor;
        this.updateExecutor = updateExecutor;
        this.dataProcessor = dataProcessor;
        this.metadataDAO = metadataDAO;
        this.batchDAO = batchDAO;
        this.listener = listener;
        this.clock = clock;
        this.producerStats = producerStats;
        this.statusManager = statusManager;
        this.batchConverter = batchConverter;
    }

    /**
     * The values of the group in (from, to].
     */
    protected abstract BatchDAO.Batch getBatchFor(Metadata md, Instant from, Instant to);

    protected AutoCloseableLock getLockFor(Metadata md) {
        return AutoCloseableLock.lock(locks.computeIfAbsent(md, k -> new ReentrantLock()));
    }

    /**
     * Schedules the processing of each group and returns.
     */
    public void collectAndProcess(Collection<Metadata> metadata) {
        for (Metadata md : metadata) {
            // ConcurrentHashMap rejects null values, so each group passed in must carry a checked
            // stamp.
            try (AutoCloseableLock ignored = getLockFor(md)) {
                metadataStamps.put(md, md.getLastCheckedUtcStamp());
            }
            // The scheduled time is taken before the task is handed over, and the same instant
            // goes both to the map and to the listener.
            Instant scheduled = clock.instant();
            processingMetadata.put(md, scheduled);
            producerStats.updateInitialProcessorMetrics(md.getGroupId());
            producerStats.updateProcessingMetadata(md.getGroupId(), processingMetadata.keySet());
            listener.onInitialProcessingScheduled(new ProcessInfo(md), scheduled);
            // With a direct executor such as Runnable::run, the whole group is processed inside
            // this call, one window after another.
            processingExecutor.execute(() -> process(md));
        }
    }

    private void process(Metadata md) {
        ProcessInfo info = new ProcessInfo(md);
        listener.onProcessingStart(info);
        // Starts as done, so both a stamp already at or after the clock and an exception end the
        // group instead of re-queuing it.
        boolean done = true;
        try {
            Instant from;
            try (AutoCloseableLock ignored = getLockFor(md)) {
                from = metadataStamps.get(md);
            }
            Instant now = clock.instant();
            // Nothing is read when the stamp has reached the clock; done stays true.
            if (from.isBefore(now)) {
                // The window end is clipped to now. From 00:00 with the clock at 02:30 and 3600 s
                // windows, the reads are (00:00, 01:00], (01:00, 02:00] and then (02:00, 02:30].
                Instant to = from.plus(Duration.ofSeconds(windowSeconds));
                done = publish(md, getBatchFor(md, from, to.isBefore(now) ? to : now), now);
            }
        } catch (RuntimeException e) {
            LOG.error("Processing of {} failed", md, e);
        } finally {
            // The listener hears of the finish even when processing threw, and before the group is
            // removed or re-queued.
            listener.onProcessingFinish(info);
        }
        // A finished group leaves the processing map and its read time is reset. Otherwise the
        // next window is submitted as a new task, which then reads the stamp publish just stored.
        if (done) {
            processingMetadata.remove(md);
            producerStats.updateProcessingMetadata(md.getGroupId(), processingMetadata.keySet());
            producerStats.resetReadTime(md.getGroupId());
        } else {
            processingExecutor.execute(() -> process(md));
        }
    }

    /**
     * Publishes the batch; returns whether the group is done.
     */
    private boolean publish(Metadata md, BatchDAO.Batch batch, Instant now) {
        // Statistics are collected for every batch, including a NONE one.
        producerStats.collectStatsFor(batch, md.getGroupId());
        // @Value compares the time field, so any PublicationTime with a null time counts as NONE.
        // Such a batch ends the group, and it is counted as a read error only when a cause is
        // attached.
        if (BatchDAO.PublicationTime.NONE.equals(batch.getPublicationTime())) {
            if (batch.getCause() != null) {
                LOG.error("Reading {} from {} failed, its processing ends", md, batch.getFrom(), batch.getCause());
                producerStats.updateReadWriteErrors(md.getGroupId());
            }
            return true;
        }
        List<ImmutableData> records = batchConverter.convert(batch);
        // Records that fail to publish do not stop the group; they only raise the group's
        // publish-error count.
        int failed = dataProcessor.process(records);
        if (failed > 0) {
            producerStats.incrementPublishError(md.getGroupId());
        }
        // The published count is the number of records minus the failures. For example, 3 records
        // with 1 failure give 2 published and 1 failed.
        PublicationStatus status = new PublicationStatus(md, batch, records.size() - failed, failed);
        // The status is recorded on the other executor, so the next window does not wait for it.
        updateExecutor.execute(() -> statusManager.update(status));
        Instant published = batch.getPublicationTime().getTime();
        try (AutoCloseableLock ignored = getLockFor(md)) {
            // The stamp moves to the batch's publication time whether or not any record failed.
            metadataStamps.put(md, published);
        }
        // The group is done once the publication time has reached the clock. A last window
        // published at 02:30 with now at 02:30 ends it.
        return !published.isBefore(now);
    }

    @PreDestroy
    public void shutdown() {
        // Only the listener is told, once for each group still being processed; the executors are
        // left as they are.
        processingMetadata.keySet().forEach(md -> listener.onShutdown(new ProcessInfo(md)));
    }
}
