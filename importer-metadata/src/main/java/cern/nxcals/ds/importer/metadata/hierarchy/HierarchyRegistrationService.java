/*
 * Copies local hierarchy nodes and variable-to-node links into the NXCALS hierarchy service,
 * finding nodes by node path through ConditionBuilder conditions. registerHierarchy creates a
 * single node under a parent that must already exist, so parents have to be registered before
 * their children. registerHierarchyVariable and its batched form registerHierarchyVariables take
 * variables out of their other hierarchies and add them to the target node. Each time, they read
 * the node's variable set, edit it and write the whole id set back. Local objects are flagged
 * registered only after success, for HierarchyDAO's update methods to persist; failures surface as
 * the two registration exceptions.
 */
package cern.nxcals.ds.importer.metadata.hierarchy;

import cern.nxcals.api.domain.Hierarchy;
import cern.nxcals.api.domain.SystemSpec;
import cern.nxcals.api.domain.Variable;
import cern.nxcals.api.extraction.metadata.HierarchyService;
import cern.nxcals.api.extraction.metadata.VariableService;
import cern.nxcals.ds.importer.metadata.dao.HierarchyDAO;
import cern.nxcals.ds.importer.metadata.hierarchy.exception.HierarchyVariableRegistrationException;
import cern.nxcals.ds.importer.metadata.hierarchy.exception.UnregisteredHierarchyParentException;
import cern.nxcals.ds.importer.metadata.hierarchy.model.HierarchyVariable;
import cern.nxcals.ds.importer.metadata.hierarchy.model.LocalHierarchy;
import cern.nxcals.ds.importer.metadata.query.ConditionBuilder;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class HierarchyRegistrationService {

	private static final Logger log = LoggerFactory.getLogger(HierarchyRegistrationService.class);
	/**
	 * Every Hierarchy built here carries this spec, which is injected under the qualifier
	 * "hierarchySystemSpec".
	 */
	private final SystemSpec systemSpec;
	private final HierarchyService hierarchyService;
	private final VariableService variableService;
	private final ConditionBuilder conditionBuilder;
	private final HierarchyDAO hierarchyDAO;

	@Autowired
	public HierarchyRegistrationService(@Qualifier("hierarchySystemSpec") SystemSpec systemSpec,
			HierarchyService hierarchyService, VariableService variableService, ConditionBuilder conditionBuilder,
			HierarchyDAO hierarchyDAO) {
		this.systemSpec = systemSpec;
		this.hierarchyService = hierarchyService;
		this.variableService = variableService;
		this.conditionBuilder = conditionBuilder;
		this.hierarchyDAO = hierarchyDAO;
	}

	/**
	 * The parent is looked up by its path, and a parent path of "/" means a top-level node that
	 * needs no parent. Running the method again is harmless: if a node already exists at the built
	 * path, it is only flagged registered and not created a second time.
	 */
	public void registerHierarchy(LocalHierarchy hierarchy) {
		Hierarchy parent = hierarchyService.findOne(conditionBuilder.createHierarchyCondition(
				hierarchy.getParentNodePath())).orElse(null);

		// For example, a parent path of "/A" with no matching node throws, and nothing is created
		// or flagged.
		if (parent == null && !"/".equals(hierarchy.getParentNodePath())) {
			throw new UnregisteredHierarchyParentException(String.format("The hierarchy parent node was not found: %s",
					hierarchy.getParentNodePath()));
		}

		// The existence check below uses the path of the built node, not the local childNodePath.
		Hierarchy node = getHierarchyNode(parent, hierarchy);

		// skip nodes that already exist in NXCALS
		Optional<Hierarchy> existing = hierarchyService.findOne(conditionBuilder.createHierarchyCondition(node
				.getNodePath()));

		if (existing.isPresent()) {
			hierarchy.setRegistered(true);
			log.info("The hierarchy node is already registered, skipping : {}", node.getNodePath());
			return;
		}

		hierarchyService.create(node);
		hierarchy.setRegistered(true);
		log.info("Registered hierarchy node: {}", node.getNodePath());
	}

	private Hierarchy getHierarchyNode(Hierarchy parent, LocalHierarchy hierarchy) {
		// Top-level nodes are built without a parent, even when the lookup in registerHierarchy
		// returned some node for "/".
		if ("/".equals(hierarchy.getParentNodePath())) {
			return Hierarchy.builder()
					.name(hierarchy.getName())
					.description(hierarchy.getDescription())
					.systemSpec(systemSpec)
					.build();
		} else {
			return Hierarchy.builder()
					.name(hierarchy.getName())
					.parent(parent)
					.description(hierarchy.getDescription())
					.systemSpec(systemSpec)
					.build();
		}
	}

	/**
	 * Both the target node and the variable must already exist in NXCALS, or the method throws
	 * before any hierarchy is changed.
	 */
	public void registerHierarchyVariable(HierarchyVariable hierVar) {
		Hierarchy newHierarchyNode = hierarchyService.findOne(conditionBuilder
				.createHierarchyCondition(hierVar.getNodePath())).orElse(null);

		if (newHierarchyNode == null) {
			throw new HierarchyVariableRegistrationException(String.format("The new hierarchy node was not found: %s",
					hierVar.getNodePath()));
		}

		Variable variableData = variableService.findOne(conditionBuilder.createVariableCondition(hierVar
				.getVariableName())).orElse(null);

		if (variableData == null) {
			throw new HierarchyVariableRegistrationException(String.format(
					"The hierarchy variable was not found: %s->%s", hierVar.getNodePath(), hierVar.getVariableName()));
		}

		// find hierarchies for old variable
		Collection<LocalHierarchy> oldHierarchies = hierarchyDAO.getHierarchiesForVariable(hierVar.getVariableId());

		// getHierarchiesForVariable returns the target hierarchy too, when it is registered, so
		// the target is skipped here to avoid removing the variable from its new node.
		for (LocalHierarchy oldHierarchy : oldHierarchies) {
			if (hierVar.getHierarchyId().equals(oldHierarchy.getId())) {
				continue;
			}

			Hierarchy oldHierarchyNode = hierarchyService.findOne(conditionBuilder.createHierarchyCondition(oldHierarchy
					.getChildNodePath())).orElse(null);

			// An old hierarchy that has no node in NXCALS is skipped without error.
			if (oldHierarchyNode != null) {
				Set<Variable> hierarchyVariables = new HashSet<>(hierarchyService.getVariables(
						oldHierarchyNode.getId()));
				// Removal depends on Variable equality; when the variable is absent, removed is
				// false, yet the unchanged set is still written back.
				boolean removed = hierarchyVariables.remove(variableData);
				hierarchyService.setVariables(oldHierarchyNode.getId(), hierarchyVariables.stream().map(Variable::getId)
						.collect(Collectors.toSet()));
				log.info("Unregistering variable {} from hierarchy {}, ok {}", hierVar.getVariableName(),
						oldHierarchy.getChildNodePath(), removed);
			}
		}

		log.info("Registering variable {} in hierarchy {}", hierVar.getVariableName(), hierVar.getNodePath());

		// add the variable to the new hierarchy
		Set<Variable> hierarchyVariables = new HashSet<>(hierarchyService.getVariables(newHierarchyNode.getId()));
		hierarchyVariables.add(variableData);

		// setVariables replaces the node's whole variable set, so the set read above must be
		// complete; the HashSet absorbs the variable if it is already present.
		hierarchyService.setVariables(newHierarchyNode.getId(), hierarchyVariables.stream().map(Variable::getId)
				.collect(Collectors.toSet()));

		// The flag is set only after both writes, so a failure leaves the link pending for a
		// retry.
		hierVar.setRegistered(true);
	}

	// Batched alternative to registerHierarchyVariable
	public void registerHierarchyVariables(Long newHierarchyId, List<HierarchyVariable> hierVars) {
		// Every variable must target newHierarchyId, because the batch shares a single node
		// lookup. An empty list passes this check but then fails at get(0) with
		// IndexOutOfBoundsException.
		List<HierarchyVariable> varsMismatchingHierarchyId = hierVars.stream()
				.filter(v -> !newHierarchyId.equals(v.getHierarchyId()))
				.collect(Collectors.toList());

		if (!varsMismatchingHierarchyId.isEmpty()) {
			throw new HierarchyVariableRegistrationException(String.format(
					"Some variables are set to be registered in a different node than %d, this must not happen",
					newHierarchyId));
		}

		// all variables share the same node, so the first one gives its path
		String nodePath = hierVars.get(0).getNodePath();

		Hierarchy newHierarchyNode = hierarchyService.findOne(conditionBuilder.createHierarchyCondition(nodePath))
				.orElse(null);

		if (newHierarchyNode == null) {
			throw new HierarchyVariableRegistrationException(String.format("The new hierarchy node was not found: %s",
					nodePath));
		}

		// process batchSize variables at a time
		int fromIndex = 0;
		int batchSize = 100;

		do {
			// The upper bound is clamped to the list size. With 250 variables the batches are
			// 0-100, 100-200 and 200-250.
			int toIndex = (fromIndex + batchSize) > hierVars.size() ? hierVars.size() : (fromIndex + batchSize);
			// subList is a view, so flagging the batch's elements as registered also flags the
			// caller's objects.
			List<HierarchyVariable> batch = hierVars.subList(fromIndex, toIndex);

			log.info("Registering hierarchy variables {} - {} / {}", fromIndex, toIndex, hierVars.size());

			// find variables in NXCALS
			Set<Variable> variablesData = findVariablesInNxcals(batch);

			// find hierarchies for old variables
			removeVariablesFromOldHierarchies(newHierarchyId, variablesData);

			// register the variables in the new hierarchy
			registerVariablesInNewHierarchy(newHierarchyNode, variablesData, batch);

			fromIndex = toIndex;
		} while (fromIndex < hierVars.size());
	}

	private Set<Variable> findVariablesInNxcals(List<HierarchyVariable> batch) {
		log.debug("Searching for {} variables in NXCALS", batch.size());

		// The sizes must match exactly. For example, 100 names with 98 found throws before this
		// batch touches any hierarchy, while earlier batches stay applied.
		Set<Variable> variablesData = variableService.findAll(conditionBuilder.createManyVariablesCondition(batch));

		if (variablesData.size() != batch.size()) {
			throw new HierarchyVariableRegistrationException(
					String.format("Not all variables to register were found in NXCALS, expected %d, got %d",
							batch.size(), variablesData.size()));
		}

		return variablesData;
	}

	private void registerVariablesInNewHierarchy(Hierarchy newHierarchyNode, Set<Variable> variablesData,
			List<HierarchyVariable> hierVars) {
		log.info("Registering {} variables in hierarchy {}", variablesData.size(), newHierarchyNode.getNodePath());

		// add the variables to the new hierarchy
		Set<Variable> hierarchyVariables = new HashSet<>(hierarchyService.getVariables(newHierarchyNode.getId()));
		// The node's current variables are merged with the batch and then written back as one
		// complete id set.
		hierarchyVariables.addAll(variablesData);

		hierarchyService.setVariables(newHierarchyNode.getId(), hierarchyVariables.stream().map(Variable::getId)
				.collect(Collectors.toSet()));

		log.info("Registered {} variables in hierarchy {}", variablesData.size(), newHierarchyNode.getNodePath());

		// flag the variables as registered
		for (HierarchyVariable hierVar : hierVars) {
			// Flags are set only after setVariables returns, so a failed batch leaves its links
			// pending.
			hierVar.setRegistered(true);
		}
	}

	/**
	 * Groups the variables by old hierarchy path, so each old node is read and rewritten once per
	 * batch instead of once per variable. The old hierarchies come from the by-name query, which
	 * requires both the hierarchy and the link to be registered.
	 */
	private void removeVariablesFromOldHierarchies(Long newHierarchyId, Set<Variable> variablesData) {
		log.debug("Removing {} variables from old hierarchies", variablesData.size());

		// get variables by old hierarchy
		Map<String, Set<Variable>> oldHierarchyVariables = new HashMap<>();

		for (Variable variableData : variablesData) {
			Collection<LocalHierarchy> oldHierarchies = hierarchyDAO.getRegisteredHierarchiesForVariable(variableData
					.getVariableName());

			for (LocalHierarchy oldHierarchy : oldHierarchies) {
				// The target hierarchy is skipped so its variables are not removed from it again.
				if (newHierarchyId.equals(oldHierarchy.getId())) {
					continue;
				}

				oldHierarchyVariables.putIfAbsent(oldHierarchy.getChildNodePath(), new HashSet<>());
				oldHierarchyVariables.get(oldHierarchy.getChildNodePath()).add(variableData);
			}
		}

		// iterate through old hierarchies and remove variables accordingly
		for (Map.Entry<String, Set<Variable>> entry : oldHierarchyVariables.entrySet()) {
			String oldHierarchyPath = entry.getKey();
			Set<Variable> variablesToRemove = entry.getValue();

			Hierarchy oldHierarchyNode = hierarchyService.findOne(
					conditionBuilder.createHierarchyCondition(oldHierarchyPath))
					.orElse(null);

			// An old path that has no node in NXCALS is skipped without error.
			if (oldHierarchyNode != null) {
				log.info("Removing {} variables from old hierarchy {}", variablesToRemove.size(), oldHierarchyPath);
				Set<Variable> hierarchyVariables = new HashSet<>(hierarchyService.getVariables(oldHierarchyNode
						.getId()));
				// removeAll returns true if at least one variable was removed; the set is written
				// back either way.
				boolean removed = hierarchyVariables.removeAll(variablesToRemove);
				hierarchyService.setVariables(oldHierarchyNode.getId(), hierarchyVariables.stream()
						.map(Variable::getId).collect(Collectors.toSet()));
				log.info("Unregistering {} variables  from hierarchy {}, ok {}", variablesToRemove.size(),
						oldHierarchyPath, removed);
			}
		}
	}
}
