/*
 * Declares a Feign interface that maps hierarchy queries, creation, update, leaf deletion, and
 * variable and entity membership onto REST calls under /hierarchies. Each id is expanded into the
 * path, and each unannotated set or hierarchy argument becomes the JSON request body.
 */
package cern.nxcals.api.extraction.metadata.feign;

import cern.nxcals.api.domain.Entity;
import cern.nxcals.api.domain.Hierarchy;
import cern.nxcals.api.domain.Variable;

import feign.Body;
import feign.Headers;
import feign.Param;
import feign.RequestLine;

import java.util.Set;

public interface HierarchyClient extends FeignQuerySupport<Hierarchy> {

	/**
	 * The condition is inserted into the body template unchanged, so the caller must pass it
	 * already serialized as JSON.
	 */
	@Override
	@Headers({ "Accept: application/json", "Content-Type: text/plain" })
	@RequestLine("POST /hierarchies/findAll")
	@Body("{condition}")
	Set<Hierarchy> findAll(@Param("condition") String jsonConditionDto);

	/**
	 * decodeSlash = false keeps any encoded slash in an expanded value encoded instead of turning
	 * it back into a path separator; the same setting recurs on every call below.
	 */
	@Headers({ "Accept: application/json", "Content-Type: application/json" })
	@RequestLine(value = "POST /hierarchies/{id}/variables", decodeSlash = false)
	Set<Variable> getVariables(@Param("id") long id);

	/**
	 * PUT, POST and DELETE on this same path are bound to set, add and remove; only the HTTP
	 * method tells the three calls apart, and each sends the id set as the JSON body.
	 */
	@Headers({ "Accept: application/json", "Content-Type: application/json" })
	@RequestLine(value = "PUT /hierarchies/{id}/variables-ids", decodeSlash = false)
	void setVariables(@Param("id") long id, Set<Long> variableIds);

	@Headers({ "Accept: application/json", "Content-Type: application/json" })
	@RequestLine(value = "POST /hierarchies/{id}/variables-ids", decodeSlash = false)
	void addVariables(@Param("id") long id, Set<Long> variableIds);

	@Headers({ "Accept: application/json", "Content-Type: application/json" })
	@RequestLine(value = "DELETE /hierarchies/{id}/variables-ids", decodeSlash = false)
	void removeVariables(@Param("id") long id, Set<Long> variableIds);

	@Headers({ "Accept: application/json", "Content-Type: application/json" })
	@RequestLine(value = "POST /hierarchies/{id}/entities", decodeSlash = false)
	Set<Entity> getEntities(@Param("id") long id);

	/**
	 * Entity membership follows the same three-verb pattern on entities-ids that variables use
	 * above.
	 */
	@Headers({ "Accept: application/json", "Content-Type: application/json" })
	@RequestLine(value = "PUT /hierarchies/{id}/entities-ids", decodeSlash = false)
	void setEntities(@Param("id") long id, Set<Long> entityIds);

	@Headers({ "Accept: application/json", "Content-Type: application/json" })
	@RequestLine(value = "POST /hierarchies/{id}/entities-ids", decodeSlash = false)
	void addEntities(@Param("id") long id, Set<Long> entityIds);

	@Headers({ "Accept: application/json", "Content-Type: application/json" })
	@RequestLine(value = "DELETE /hierarchies/{id}/entities-ids", decodeSlash = false)
	void removeEntities(@Param("id") long id, Set<Long> entityIds);

	@Headers({ "Accept: application/json", "Content-Type: application/json" })
	@RequestLine(value = "POST /hierarchies", decodeSlash = false)
	Hierarchy create(Hierarchy hierarchy);

	@Headers({ "Accept: application/json", "Content-Type: application/json" })
	@RequestLine(value = "PUT /hierarchies", decodeSlash = false)
	Hierarchy update(Hierarchy hierarchy);

	@Headers({ "Accept: application/json", "Content-Type: application/json" })
	@RequestLine(value = "DELETE /hierarchies/{id}", decodeSlash = false)
	void deleteLeaf(@Param("id") long id);
}
