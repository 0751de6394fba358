/*
 * Each call rereads hierarchies.json and variables.json, where the NXCALS client asks its service;
 * variable names missing from variables.json are silently dropped.
 */
package cern.nxcals.stub;

import cern.nxcals.common.domain.HierarchyData;
import cern.nxcals.common.domain.VariableData;
import cern.nxcals.service.client.api.HierarchyService;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * Stand-in: the hierarchies of {@code hierarchies.json} ({@code [{"nodePath": "/a/b", "variables": ["V1"]}]}) with
 * their variables from {@code variables.json}. Registered as the HierarchyService bean of a Spring Boot program.
 */
public class FolderHierarchyService implements HierarchyService {

    @Override
    public HierarchyData findWithNodePath(String nodePath) {
        Map<String, VariableData> variables = ServiceFolder.read(ServiceFolder.VARIABLES,
                new TypeReference<List<VariableData>>() {
                }).stream().collect(Collectors.toMap(VariableData::getVariableName, v -> v));
        return ServiceFolder.read(ServiceFolder.HIERARCHIES, new TypeReference<List<Node>>() {
        }).stream().filter(node -> node.getNodePath().equals(nodePath))
                .map(node -> new HierarchyData(nodePath, node.getVariables().stream().map(variables::get)
                        .filter(Objects::nonNull).collect(Collectors.toList())))
                .findFirst().orElse(null);
    }

    @Data
    static class Node {
        private String nodePath;
        private List<String> variables;
    }
}
