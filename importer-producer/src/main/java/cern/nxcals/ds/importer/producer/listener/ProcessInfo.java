package cern.nxcals.ds.importer.producer.listener;

import cern.nxcals.ds.importer.producer.model.Metadata;

import lombok.Value;

/**
 * The group a processing step is about.
 */
@Value
public class ProcessInfo {
    Metadata metadata;
}
