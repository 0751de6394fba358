package cern.nxcals.ds.importer.producer;

/**
 * The scheduled importer's producer that processes its groups in parallel; only the retransmission's component scan
 * filter names it here.
 */
public abstract class ParallelDataProducer implements IDataProducer {
}
