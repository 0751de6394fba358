/*
 * Keeps variables in the metadata service in step with local variable definitions. Registration
 * looks up the variable and its entity by name through condition queries, then creates the
 * variable or updates an existing one with a single config pointing at the entity's value field. A
 * name change first renames the old entity when no entity carries the new name, refuses the change
 * if another variable already holds the new name, then rewrites the old variable's name and
 * attributes.
 */
package cern.nxcals.ds.importer.metadata.variable;

import cern.nxcals.api.domain.Entity;
import cern.nxcals.api.domain.SystemSpec;
import cern.nxcals.api.domain.Variable;
import cern.nxcals.api.domain.VariableConfig;
import cern.nxcals.api.extraction.metadata.EntityService;
import cern.nxcals.api.extraction.metadata.VariableService;
import cern.nxcals.api.extraction.metadata.queries.Entities;
import cern.nxcals.api.extraction.metadata.queries.Variables;
import cern.nxcals.ds.importer.metadata.query.ConditionBuilder;
import cern.nxcals.ds.importer.metadata.variable.exception.RenameVariableException;
import cern.nxcals.ds.importer.metadata.variable.exception.VariableRegistrationException;
import cern.nxcals.ds.importer.metadata.variable.model.LocalVariable;
import cern.nxcals.ds.importer.metadata.variable.model.VariableChange;

import com.github.rutledgepaulv.qbuilders.conditions.Condition;

import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class VariableRegistrationService {
    private static final Logger log = LoggerFactory.getLogger(VariableRegistrationService.class);

    private final SystemSpec systemSpec;
    private final VariableService variableService;

    private final EntityService entityService;

    private final ConditionBuilder conditionBuilder;

    @Autowired
    public VariableRegistrationService(@Qualifier("variableSystemSpec") SystemSpec systemSpec,
            VariableService variableService, EntityService entityService,
            ConditionBuilder conditionBuilder) {
        this.systemSpec = systemSpec;
        this.variableService = Objects.requireNonNull(variableService);
        this.entityService = Objects.requireNonNull(entityService);
        this.conditionBuilder = conditionBuilder;
    }

    /**
     * A variable counts as registered only when it exists and has at least one config; one found
     * without configs is completed by update rather than created again.
     */
    public void registerVariable(LocalVariable variable) {
        Variable foundVariable = getVariableFor(variable.getName()).orElse(null);

        if (foundVariable != null && !CollectionUtils.isEmpty(foundVariable.getConfigs())) {
            log.debug("The variable {} is already registered, skipping registration", variable.getName());
            return;
        }

        // The entity must already exist under the variable's name; otherwise registration fails
        // with VariableRegistrationException before anything is written.
        Entity entity = getEntityFor(variable.getName())
                .orElseThrow(
                        () -> new VariableRegistrationException(
                                String.format("The entity for variable %s has not been registered",
                                        variable.getName())));

        // Each registered variable gets exactly one config, mapping it to the entity's field named
        // value.
        VariableConfig varConfData = VariableConfig.builder().entityId(entity.getId()).fieldName("value").build();

        SortedSet<VariableConfig> varConfSet = new TreeSet<>();
        varConfSet.add(varConfData);

        // Starting from the found variable keeps its other fields, so only the fields set below
        // change when it is updated.
        Variable.Builder builder = (foundVariable != null) ? foundVariable.toBuilder() : Variable.builder();

        Variable varData = builder.systemSpec(this.systemSpec).variableName(variable.getName())
                .description(variable.getDescription())
                .unit(variable.getUnit()).configs(varConfSet)
                .declaredType(variable.getDeclaredType()).build();

        if (foundVariable == null) {
            this.variableService.create(varData);
        } else {
            this.variableService.update(varData);
        }
    }

    /**
     * The entity is renamed first, when needed, and the duplicate-name check on variables only
     * runs afterwards.
     */
    public void changeVariable(VariableChange change) {
        Optional<Entity> entityWithNewName = getEntityFor(change.getNewName());
        if (!entityWithNewName.isPresent()) {
            tryToRenameOldEntityFor(change);
        }

        Variable variableWithNewName = getVariableFor(change.getNewName()).orElse(null);
        // Equal old and new names pass, so a change that only edits unit, description or type
        // updates in place; with old name A and new name B, an existing B throws.
        if (variableWithNewName != null && !change.getOldName().equals(change.getNewName())) {
            throw new RenameVariableException(String.format("The variable '%s' already exists", change.getNewName()));
        }

        updateVariable(change);
    }

    /**
     * A missing entity under the old name is only logged, so the variable update can still go
     * ahead.
     */
    private void tryToRenameOldEntityFor(VariableChange change) {
        String name = change.getOldName();
        Entity entity = getEntityFor(name).orElse(null);
        if (entity == null) {
            log.info("No entity found with {} to be changed", name);
            return;
        }

        // The key values are replaced by a single variable_name entry holding the new name; other
        // keys the entity had are not carried into the built entity.
        Entity newEntity = entity.toBuilder()
                .entityKeyValues(Collections.singletonMap("variable_name", change.getNewName())).build();

        this.entityService.updateEntities(Collections.singleton(newEntity));
    }

    /**
     * Copies the old variable and overwrites name, description, unit and declared type from the
     * change, leaving configs as they were; with no variable under the old name nothing is
     * updated.
     */
    private void updateVariable(VariableChange change) {
        String oldName = change.getOldName();
        Variable variable = getVariableFor(oldName).orElse(null);
        if (variable == null) {
            log.debug("No variable found with {} name to be changed", oldName);
            return;
        }
        Variable updated = variable.toBuilder().variableName(change.getNewName())
                .description(change.getDescription())
                .unit(change.getUnit()).declaredType(change.getDeclaredType()).build();
        this.variableService.update(updated);
    }

    private Optional<Variable> getVariableFor(String name) {
        Condition<Variables> condition = this.conditionBuilder.createVariableCondition(name);
        return this.variableService.findOne(condition);
    }

    private Optional<Entity> getEntityFor(String name) {
        Condition<Entities> condition = this.conditionBuilder.createEntityCondition(name);
        return this.entityService.findOne(condition);
    }

    /**
     * Same test registerVariable uses to skip: true only for an existing variable with a non-empty
     * config set.
     */
    public boolean verifyRegisteredVariable(LocalVariable variable) {
        Variable foundVariable = getVariableFor(variable.getName()).orElse(null);
        return (foundVariable != null && !CollectionUtils.isEmpty(foundVariable.getConfigs()));
    }
}
