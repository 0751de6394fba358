/*
 * Internal extension of the public hierarchy changelog service, adding no methods.
 */
package cern.nxcals.internal.extraction.metadata;

import cern.nxcals.api.extraction.metadata.HierarchyChangelogService;

public interface InternalHierarchyChangelogService extends HierarchyChangelogService {
}
