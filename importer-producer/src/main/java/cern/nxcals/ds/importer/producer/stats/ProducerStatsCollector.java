package cern.nxcals.ds.importer.producer.stats;

/**
 * The scheduled importer's collector of statistics; only the retransmission's component scan filter names it here.
 */
public abstract class ProducerStatsCollector {
}
