/*
 * Declares data access for local hierarchy metadata: reading hierarchy nodes and variable-to-node
 * links that still await registration, looking up a variable's registered hierarchies, and writing
 * the registered or unregistered flags back.
 */
package cern.nxcals.ds.importer.metadata.dao;

import cern.nxcals.ds.importer.metadata.hierarchy.model.HierarchyVariable;
import cern.nxcals.ds.importer.metadata.hierarchy.model.LocalHierarchy;

import java.util.Collection;

public interface HierarchyDAO {
	Collection<LocalHierarchy> getHierarchiesToRegister();

	Collection<HierarchyVariable> getHierarchyVariablesToRegister();

	void updateRegisteredHierarchyVariables(Collection<HierarchyVariable> regVars);

	void updateRegisteredHierarchies(Collection<LocalHierarchy> regHiers);

	Collection<LocalHierarchy> getHierarchiesForVariable(long variableId);

	Collection<LocalHierarchy> getRegisteredHierarchiesForVariable(String variableName);

	void setParentHierarchiesAsUnregistered(Collection<LocalHierarchy> parentHierarchies);
}
