package cern.nxcals.ds.importer.producer.model;

/**
 * The status of an importer process, as ProcessStatusDAO keeps it; the retransmission keeps none.
 */
public class ProcessStatus {
}
