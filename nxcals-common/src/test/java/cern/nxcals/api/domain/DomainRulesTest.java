/*
 * Checks rules of the domain classes through their builders. A SystemSpec keeps an id read from
 * JSON across toBuilder and equals one with a different id. An Entity's history set iterates
 * latest validity first. A Variable refuses configs whose validity windows overlap but allows
 * windows that only share an end point.
 */
package cern.nxcals.api.domain;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class DomainRulesTest {

    /**
     * Built without an id, so getId gives Long.MIN_VALUE, and the equality check below compares a
     * stored spec with an unstored one.
     */
    private static final SystemSpec SYSTEM = SystemSpec.builder().name("WINCCOA").entityKeyDefinitions("e")
            .partitionKeyDefinitions("p").timeKeyDefinitions("t").build();

    @Test
    void systemSpecKeepsItsIdFromJsonThroughToBuilderAndEqualsByName() throws Exception {
        SystemSpec stored = new ObjectMapper().readValue("{\"id\": 5, \"name\": \"WINCCOA\", \"entityKeyDefinitions\": \"e\","
                + " \"partitionKeyDefinitions\": \"p\", \"timeKeyDefinitions\": \"t\"}", SystemSpec.class);

        assertThat(stored.getId()).isEqualTo(5);
        // Changing another field through toBuilder must not reset the id to the unstored value.
        assertThat(stored.toBuilder().entityKeyDefinitions("other").build().getId()).isEqualTo(5);
        assertThat(SYSTEM.getId()).isEqualTo(Long.MIN_VALUE);
        // Equal although the ids differ (5 against Long.MIN_VALUE), so the id takes no part in
        // equality.
        assertThat(stored).isEqualTo(SYSTEM);
    }

    @Test
    void entityHistoriesRunLatestFirstSoTheFirstHistoryIsTheEarliest() {
        Partition partition = Partition.builder().keyValues(Collections.singletonMap("p", "1")).systemSpec(SYSTEM).build();
        Entity entity = Entity.builder().entityKeyValues(Collections.singletonMap("e", "1")).systemSpec(SYSTEM)
                .partition(partition).build();
        EntitySchema schema = EntitySchema.builder().schemaJson("{\"type\": \"long\"}").build();
        EntityHistory earlier = EntityHistory.builder().entitySchema(schema).partition(partition).entity(entity)
                .validity(new TimeWindow(10, 20)).build();
        EntityHistory later = EntityHistory.builder().entitySchema(schema).partition(partition).entity(entity)
                .validity(new TimeWindow(20, 30)).build();

        // The TreeSet receives the histories in ascending order but sorts them by their own
        // ordering, which puts the window 20 to 30 ahead of 10 to 20.
        Entity withHistory = entity.toBuilder().entityHistory(new TreeSet<>(Arrays.asList(earlier, later))).build();

        assertThat(withHistory.getEntityHistory()).containsExactly(later, earlier);
        // So the first history means the one with the earliest validity, which is the last element
        // of the set.
        assertThat(withHistory.getFirstEntityHistory()).isSameAs(earlier);
    }

    @Test
    void variableConfigsMayTouchButNotOverlap() {
        VariableConfig first = VariableConfig.builder().entityId(1).fieldName("value").validity(new TimeWindow(0, 10)).build();
        // Starts where the first config ends (10); sharing that end point is allowed, as the size
        // of 2 shows.
        VariableConfig touching = VariableConfig.builder().entityId(1).fieldName("value").validity(new TimeWindow(10, 20)).build();
        // Starts at 5, inside the window 0 to 10, so building the Variable throws
        // IllegalStateException.
        VariableConfig overlapping = VariableConfig.builder().entityId(1).fieldName("value").validity(new TimeWindow(5, 20)).build();

        assertThat(Variable.builder().variableName("V").systemSpec(SYSTEM)
                .configs(new TreeSet<>(Arrays.asList(first, touching))).build().getConfigs()).hasSize(2);
        assertThatThrownBy(() -> Variable.builder().variableName("V").systemSpec(SYSTEM)
                .configs(new TreeSet<>(Arrays.asList(first, overlapping))).build())
                .isInstanceOf(IllegalStateException.class);
        // A config built without a validity gets the infinite window, 0 to Long.MAX_VALUE.
        assertThat(VariableConfig.builder().entityId(1).fieldName("value").build().getValidity())
                .isEqualTo(TimeWindow.infinite());
    }
}
