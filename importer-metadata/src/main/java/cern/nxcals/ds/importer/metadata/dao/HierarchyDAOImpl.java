/*
 * Reads and updates the local hierarchy metadata tables through a Spring
 * NamedParameterJdbcTemplate. The select queries are turned into LocalHierarchy or
 * HierarchyVariable objects by static row mappers. Rows of pending nodes are marked unregistered,
 * and rows from the per-variable queries are marked registered. Once callers flag objects as
 * registered, the update methods write those flags back as 'Y' in batches. A separate batch resets
 * parent nodes to 'N' by node path. Batch parameters come from each object's bean properties, so
 * property names must match the named SQL parameters.
 */
package cern.nxcals.ds.importer.metadata.dao;

import avro.shaded.com.google.common.collect.ImmutableMap;

import cern.nxcals.ds.importer.metadata.hierarchy.model.HierarchyVariable;
import cern.nxcals.ds.importer.metadata.hierarchy.model.LocalHierarchy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSourceUtils;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class HierarchyDAOImpl implements HierarchyDAO {

	/**
	 * Starts from every hierarchy that has at least one link still flagged 'N' and walks upward
	 * through parent_id to its ancestors, keeping only nodes whose own flag is 'N'. The inner join
	 * to parent_h drops any node without a parent row. Ordering by child_node_path puts an
	 * ancestor such as "/A" before its descendant "/A/B", because a prefix sorts first.
	 */
	private static final String UNREGISTERED_HIERARCHIES_QUERY = "with "
			+ "unregistered_hiers as ("
			+ "  select distinct hierarchy_id "
			+ "  from meta_hierarchy_variables mhv "
			+ "  where mhv.registered_for_logging = 'N' "
			+ "), "
			+ "tree as ( "
			+ "  select child_h.hierarchy_name, parent_h.node_path parent_node_path, child_h.description, "
			+ "   child_h.node_path child_node_path, child_h.hierarchy_id, "
			+ "   child_h.registered_for_logging registered_node, child_h.hierarchy_id child_hierarchy_id "
			+ "  from meta_hierarchies child_h "
			+ "  join meta_hierarchies parent_h on (child_h.parent_id = parent_h.hierarchy_id) "
			+ "  start with child_h.hierarchy_id in (select hierarchy_id from unregistered_hiers) "
			+ "  connect by child_h.hierarchy_id = prior child_h.parent_id "
			+ ") "
			+ "select distinct hierarchy_name, parent_node_path, description, child_node_path, child_hierarchy_id "
			+ "from tree where registered_node = 'N' order by child_node_path";

	// variableId
	private static final String HIERARCHIES_FOR_VARIABLE_QUERY = "select mh.hierarchy_name, mh.description, "
			+ "mh.node_path, mh.hierarchy_id from meta_hierarchies mh "
			+ "join meta_hierarchy_variables mhv on mh.hierarchy_id = mhv.hierarchy_id "
			+ "where mh.registered_for_logging = 'Y' "
			+ "  and mhv.variable_id = :variableId";

	/**
	 * Unlike the query above, this one also requires the link itself to be registered, and it
	 * finds the variable by name rather than by id.
	 */
	private static final String REGISTERED_HIERARCHIES_FOR_VARIABLE_QUERY = "select mh.hierarchy_name, mh.description, "
			+ "mh.node_path, mh.hierarchy_id from meta_hierarchies mh "
			+ "join meta_hierarchy_variables mhv on mh.hierarchy_id = mhv.hierarchy_id "
			+ "join meta_variables mv on mv.variable_id = mhv.variable_id "
			+ "where mh.registered_for_logging = 'Y' "
			+ "  and mhv.registered_for_logging = 'Y' "
			+ "  and mv.variable_name = :variableName";

	/**
	 * Selects the pending links: the link is still 'N', and the variable must be required for
	 * logging, have status REGISTERED_VARIABLE and not be obsolete.
	 */
	private static final String HIERARCHY_VARIABLE_QUERY = "select mv.variable_id, mv.variable_name, mh.hierarchy_id, mh.node_path "
			+ "from meta_hierarchy_variables mhv "
			+ "join meta_variables mv on (mv.variable_id = mhv.variable_id) "
			+ "join meta_hierarchies mh on (mh.hierarchy_id = mhv.hierarchy_id) "
			+ "where mv.logging_required = 'Y' "
			+ "and mhv.registered_for_logging = 'N' "
			+ "and mv.variable_status = 'REGISTERED_VARIABLE' "
			+ "and mv.obsolete_since_utc is null";

	/**
	 * The :hierarchyId and :variableId values are read from the hierarchyId and variableId
	 * properties of each HierarchyVariable in the batch.
	 */
	private static final String HIERARCHY_VARIABLE_UPDATE = "update meta_hierarchy_variables "
			+ "set registered_for_logging = 'Y' "
			+ "where hierarchy_id = :hierarchyId and variable_id = :variableId";

	/**
	 * The :id value is bound from LocalHierarchy's id property, which holds the child hierarchy
	 * id.
	 */
	private static final String HIERARCHY_UPDATE = "update meta_hierarchies "
			+ "set registered_for_logging = 'Y' "
			+ "where hierarchy_id = :id ";

	/**
	 * Matches on node_path rather than id, so every row that shares the parent path is reset;
	 * :parentNodePath is taken from LocalHierarchy's parentNodePath.
	 */
	private static final String UNREGISTER_HIERARCHY_PARENT_NODE = "update meta_hierarchies "
			+ "set registered_for_logging = 'N' "
			+ "where node_path = :parentNodePath";

	@Autowired
	private NamedParameterJdbcTemplate jdbcTemplate;

	/**
	 * The mappers keep no state, so one instance of each is shared by all queries.
	 */
	private static final HierarchyRowMapper HIERARCHY_ROW_MAPPER = new HierarchyRowMapper();
	private static final HierarchiesForVariableRowMapper HIERARCHIES_FOR_VARIABLE_ROW_MAPPER = new HierarchiesForVariableRowMapper();
	private static final HierarchyVariableRowMapper HIERARCHY_VARIABLE_ROW_MAPPER = new HierarchyVariableRowMapper();

	@Override
	public Collection<LocalHierarchy> getHierarchiesToRegister() {
		return jdbcTemplate.query(UNREGISTERED_HIERARCHIES_QUERY, HIERARCHY_ROW_MAPPER);
	}

	@Override
	public Collection<HierarchyVariable> getHierarchyVariablesToRegister() {
		return jdbcTemplate.query(HIERARCHY_VARIABLE_QUERY, HIERARCHY_VARIABLE_ROW_MAPPER);
	}

	@Override
	public Collection<LocalHierarchy> getHierarchiesForVariable(long variableId) {
		Map<String, Object> params = new ImmutableMap.Builder<String, Object>()
				.put("variableId", variableId)
				.build();
		return jdbcTemplate.query(HIERARCHIES_FOR_VARIABLE_QUERY, params, HIERARCHIES_FOR_VARIABLE_ROW_MAPPER);
	}

	@Override
	public Collection<LocalHierarchy> getRegisteredHierarchiesForVariable(String variableName) {
		Map<String, Object> params = new ImmutableMap.Builder<String, Object>()
				.put("variableName", variableName)
				.build();
		return jdbcTemplate.query(REGISTERED_HIERARCHIES_FOR_VARIABLE_QUERY, params,
				HIERARCHIES_FOR_VARIABLE_ROW_MAPPER);
	}

	@Override
	@Transactional
	public void updateRegisteredHierarchyVariables(Collection<HierarchyVariable> hierVars) {
		// Only objects flagged as registered are written. Unflagged ones stay 'N', so
		// getHierarchyVariablesToRegister returns them again on a later run. An input with none
		// flagged produces an empty batch.
		List<HierarchyVariable> registered = hierVars.stream().filter(HierarchyVariable::isRegistered)
				.collect(Collectors.toList());

		SqlParameterSource[] batchArgs = SqlParameterSourceUtils.createBatch(registered);

		jdbcTemplate.batchUpdate(HIERARCHY_VARIABLE_UPDATE, batchArgs);
	}

	@Override
	@Transactional
	public void updateRegisteredHierarchies(Collection<LocalHierarchy> hierarchies) {
		List<LocalHierarchy> registered = hierarchies.stream().filter(LocalHierarchy::isRegistered)
				.collect(Collectors.toList());

		SqlParameterSource[] batchArgs = SqlParameterSourceUtils.createBatch(registered);

		jdbcTemplate.batchUpdate(HIERARCHY_UPDATE, batchArgs);
	}

	@Override
	@Transactional
	public void setParentHierarchiesAsUnregistered(Collection<LocalHierarchy> hierarchiesWithUnregisteredParent) {
		// No filter is applied here: every hierarchy passed in has its parent path reset.
		SqlParameterSource[] batchArgs = SqlParameterSourceUtils.createBatch(hierarchiesWithUnregisteredParent);

		jdbcTemplate.batchUpdate(UNREGISTER_HIERARCHY_PARENT_NODE, batchArgs);
	}

	/**
	 * Reads the column aliases produced by the tree query and always yields an unregistered
	 * hierarchy.
	 */
	private static class HierarchyRowMapper implements RowMapper<LocalHierarchy> {

		@Override
		public LocalHierarchy mapRow(ResultSet rs, int rowNum) throws SQLException {
			return LocalHierarchy.builder()
					.id(rs.getLong("child_hierarchy_id"))
					.name(rs.getString("hierarchy_name"))
					.parentNodePath(rs.getString("parent_node_path"))
					.childNodePath(rs.getString("child_node_path"))
					.description(rs.getString("description"))
					.registered(false)
					.build();
		}
	}

	/**
	 * Maps node_path to childNodePath and leaves parentNodePath unset; the per-variable queries
	 * only return hierarchies flagged 'Y', so registered is true.
	 */
	private static class HierarchiesForVariableRowMapper implements RowMapper<LocalHierarchy> {

		@Override
		public LocalHierarchy mapRow(ResultSet rs, int rowNum) throws SQLException {
			return LocalHierarchy.builder()
					.id(rs.getLong("hierarchy_id"))
					.name(rs.getString("hierarchy_name"))
					.childNodePath(rs.getString("node_path"))
					.description(rs.getString("description"))
					.registered(true)
					.build();
		}
	}

	/**
	 * Builds one pending link from the link query; the registered flag is left to the builder's
	 * default.
	 */
	private static class HierarchyVariableRowMapper implements RowMapper<HierarchyVariable> {

		@Override
		public HierarchyVariable mapRow(ResultSet rs, int rowNum) throws SQLException {
			return HierarchyVariable.builder()
					.variableId(rs.getLong("variable_id"))
					.variableName(rs.getString("variable_name"))
					.hierarchyId(rs.getLong("hierarchy_id"))
					.nodePath(rs.getString("node_path"))
					.build();
		}
	}

}
