package cern.nxcals.service.client.api;

import cern.nxcals.common.domain.HierarchyData;

/**
 * Stand-in for the old NXCALS client's hierarchy service. FolderHierarchyService reads the stand-in folder.
 */
public interface HierarchyService {
    /**
     * The node with this path, or null when there is none.
     */
    HierarchyData findWithNodePath(String nodePath);
}
