/*
 * Each call rereads entities.json, where the NXCALS service answers over the network, and each
 * created entity rewrites the whole file with ids taken as the highest stored id plus one.
 */
package cern.nxcals.stub;

import cern.nxcals.api.domain.Entity;
import cern.nxcals.api.domain.KeyValues;
import cern.nxcals.api.domain.Partition;
import cern.nxcals.api.domain.SystemSpec;
import cern.nxcals.api.exceptions.NotFoundRuntimeException;
import cern.nxcals.internal.extraction.metadata.InternalEntityService;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import lombok.Data;

import org.apache.avro.SchemaBuilder;

/**
 * Stand-in for the ingestion side of the NXCALS service, in the stand-in folder ({@link ServiceFolder}):
 * <ul>
 * <li>systems from {@code systems.json}, written by hand: {@code [{"id": 1, "name": "WINCCOA", "entityKeys":
 * {"variable_name": "string"}, "partitionKeys": {...}, "timeKeys": {"timestamp": "long"}}]}, keys with their Avro
 * type</li>
 * <li>entities found or created in {@code entities.json}, with their ids</li>
 * <li>records appended to {@code records.json}</li>
 * </ul>
 */
public class FolderEntityService implements InternalEntityService {

    public SystemSpec findSystem(String name) {
        return system(s -> s.getName().equals(name), name);
    }

    private static SystemSpec system(Predicate<SystemDefinition> condition, Object key) {
        return ServiceFolder.read(ServiceFolder.SYSTEMS, new TypeReference<List<SystemDefinition>>() {
        }).stream().filter(condition).findFirst().map(SystemDefinition::toSpec)
                .orElseThrow(() -> new NotFoundRuntimeException("No system " + key + " in " + ServiceFolder
                        .file(ServiceFolder.SYSTEMS)));
    }

    /**
     * recordFieldDefinitions and timestamp are ignored by both findOrCreateEntityFor methods here,
     * so no record schema is stored for an entity.
     */
    @Override
    public synchronized Entity findOrCreateEntityFor(long systemId, long entityId, long partitionId,
            String recordFieldDefinitions, long timestamp) {
        return find(e -> e.getId() == entityId && e.getPartition().getId() == partitionId
                && e.getSystemSpec().getId() == systemId).orElseThrow(() -> new NotFoundRuntimeException(
                "No entity " + entityId + " in partition " + partitionId + " of system " + systemId));
    }

    @Override
    public synchronized Entity findOrCreateEntityFor(long systemId, KeyValues entityKeyValues,
            KeyValues partitionKeyValues, String recordFieldDefinitions, long timestamp) {
        // An existing entity matches on system and entity keys alone; partitionKeyValues only
        // matter when a new entity is created.
        return find(e -> e.getSystemSpec().getId() == systemId
                && e.getEntityKeyValues().equals(entityKeyValues.getKeyValues()))
                .orElseGet(() -> create(systemId, entityKeyValues, partitionKeyValues));
    }

    /**
     * Appends a record of the entity to the folder.
     */
    public void store(Entity entity, long timestamp, Map<String, Object> fields) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("system", entity.getSystemSpec().getName());
        record.put("entityId", entity.getId());
        record.put("entityKeyValues", entity.getEntityKeyValues());
        record.put("timestamp", timestamp);
        record.put("fields", fields);
        ServiceFolder.appendLine(ServiceFolder.RECORDS, record);
    }

    private static List<Entity> entities() {
        return new ArrayList<>(ServiceFolder.read(ServiceFolder.ENTITIES, new TypeReference<List<Entity>>() {
        }));
    }

    private static Optional<Entity> find(Predicate<Entity> condition) {
        return entities().stream().filter(condition).findFirst();
    }

    private Entity create(long systemId, KeyValues entityKeyValues, KeyValues partitionKeyValues) {
        List<Entity> entities = entities();
        SystemSpec system = system(s -> s.getId() == systemId, "with id " + systemId);
        long partitionId = entities.stream().map(Entity::getPartition)
                .filter(p -> p.getSystemSpec().getId() == systemId
                        && p.getKeyValues().equals(partitionKeyValues.getKeyValues()))
                .mapToLong(Partition::getId).findFirst()
                .orElse(entities.stream().mapToLong(e -> e.getPartition().getId()).max().orElse(0) + 1);
        Map<String, Object> partition = new LinkedHashMap<>();
        partition.put("id", partitionId);
        partition.put("keyValues", partitionKeyValues.getKeyValues());
        partition.put("systemSpec", system);
        Map<String, Object> entity = new LinkedHashMap<>();
        entity.put("id", entities.stream().mapToLong(Entity::getId).max().orElse(0) + 1);
        entity.put("entityKeyValues", entityKeyValues.getKeyValues());
        entity.put("systemSpec", system);
        entity.put("partition", partition);
        // as the service hands it out: ids are set by deserialisation only
        Entity created = ServiceFolder.MAPPER.convertValue(entity, Entity.class);
        entities.add(created);
        ServiceFolder.write(ServiceFolder.ENTITIES, entities);
        return created;
    }

    @Data
    static class SystemDefinition {
        private long id;
        private String name;
        private Map<String, String> entityKeys;
        private Map<String, String> partitionKeys;
        private Map<String, String> timeKeys;

        SystemSpec toSpec() {
            return ServiceFolder.MAPPER.convertValue(Map.of("id", id, "name", name,
                    "entityKeyDefinitions", keyDefinitions("entityKeys", entityKeys),
                    "partitionKeyDefinitions", keyDefinitions("partitionKeys", partitionKeys),
                    "timeKeyDefinitions", keyDefinitions("timeKeys", timeKeys)), SystemSpec.class);
        }

        /**
         * The keys as an Avro record schema, as NXCALS defines them.
         */
        private static String keyDefinitions(String name, Map<String, String> keys) {
            SchemaBuilder.FieldAssembler<org.apache.avro.Schema> fields = SchemaBuilder.record(name).fields();
            keys.forEach((key, type) -> fields.name(key).type(type).noDefault());
            return fields.endRecord().toString();
        }
    }
}
