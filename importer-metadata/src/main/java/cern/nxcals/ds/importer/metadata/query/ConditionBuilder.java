/*
 * Declares how a variable name, a list of hierarchy variables or a hierarchy node path becomes a
 * typed query condition for entity, variable or hierarchy lookups.
 */
package cern.nxcals.ds.importer.metadata.query;

import cern.nxcals.api.extraction.metadata.queries.Entities;
import cern.nxcals.api.extraction.metadata.queries.Hierarchies;
import cern.nxcals.api.extraction.metadata.queries.Variables;
import cern.nxcals.ds.importer.metadata.hierarchy.model.HierarchyVariable;

import com.github.rutledgepaulv.qbuilders.conditions.Condition;

import java.util.List;

/**
 * Implementations build query conditions for the metadata services.
 */
public interface ConditionBuilder {
    /**
     * Takes a variable name, not an entity name; the registration service passes the result to
     * EntityService.findOne to find the entity a variable is bound to.
     */
    Condition<Entities> createEntityCondition(String variableName);

    Condition<Variables> createVariableCondition(String variableName);


    Condition<Variables> createManyVariablesCondition(List<HierarchyVariable> variables);

    Condition<Hierarchies> createHierarchyCondition(String nodePath);
}
