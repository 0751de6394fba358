/*
 * Adds to the metadata DAO a lookup of transfer metadata for one RDB source, stamped with a given
 * checked instant.
 */
package cern.nxcals.ds.importer.retransmission.dao;

import cern.nxcals.ds.importer.producer.dao.MetadataDAO;
import cern.nxcals.ds.importer.producer.model.Metadata;

import java.time.Instant;
import java.util.Collection;

public interface RetransmissionMetadataDAO extends MetadataDAO {

    Collection<Metadata> getMetadata(Instant checkedStamp, String rdbSource);

}
