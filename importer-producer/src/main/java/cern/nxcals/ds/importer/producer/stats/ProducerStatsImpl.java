package cern.nxcals.ds.importer.producer.stats;

/**
 * The scheduled importer's statistics; only the retransmission's component scan filter names it here.
 */
public abstract class ProducerStatsImpl implements ProducerStats {
}
