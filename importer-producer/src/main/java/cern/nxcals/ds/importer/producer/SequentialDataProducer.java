package cern.nxcals.ds.importer.producer;

/**
 * The scheduled importer's producer that processes its groups one after the other; only the retransmission's
 * component scan filter names it here.
 */
public abstract class SequentialDataProducer implements IDataProducer {
}
