/*
 * Checks which variables and values the filter keeps for the window (10:00, 11:00]. Every variable
 * has values at 10:15, 10:30 and 10:45, and the cases differ only by status, lock and obsolete
 * stamp.
 */
package cern.nxcals.ds.importer.retransmission.dao.filters;

import static org.assertj.core.api.Assertions.assertThat;

import cern.nxcals.ds.importer.common.model.VariableStatus;
import cern.nxcals.ds.importer.producer.model.VariableData;
import cern.nxcals.ds.importer.producer.model.VariableValue;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class VariableDataFilterImplTest {

    /**
     * The one-hour window given to the filter; every test value falls inside it.
     */
    private static final Instant FROM = Instant.parse("2026-01-01T10:00:00Z");
    private static final Instant TO = Instant.parse("2026-01-01T11:00:00Z");

    /**
     * Ids, statuses, locks and obsolete stamps vary by case, while the three values stay the same,
     * so any difference in what is kept comes from those fields.
     */
    private static VariableData variable(long id, VariableStatus status, boolean locked, String obsoleteSince) {
        return VariableData.builder().variableId(id).status(status).locked(locked)
                .obsoleteSince(obsoleteSince == null ? null : Instant.parse(obsoleteSince))
                .values(new ArrayList<>(Arrays.asList(new VariableValue(1.0, Instant.parse("2026-01-01T10:15:00Z")),
                        new VariableValue(2.0, Instant.parse("2026-01-01T10:30:00Z")),
                        new VariableValue(3.0, Instant.parse("2026-01-01T10:45:00Z")))))
                .build();
    }

    @Test
    void keepsRegisteredUnlockedVariablesUpToTheirObsoleteStamp() {
        // Cases 4 to 6 are obsolete one second before the window, in the middle of the values, and
        // exactly at the window's end.
        Collection<VariableData> data = new ArrayList<>(Arrays.asList(
                variable(1, VariableStatus.REGISTERED_VARIABLE, false, null),
                variable(2, VariableStatus.NEW_VARIABLE, false, null),
                variable(3, VariableStatus.REGISTERED_VARIABLE, true, null),
                variable(4, VariableStatus.REGISTERED_VARIABLE, false, "2026-01-01T09:59:59Z"),
                variable(5, VariableStatus.REGISTERED_VARIABLE, false, "2026-01-01T10:30:00Z"),
                variable(6, VariableStatus.REGISTERED_VARIABLE, false, "2026-01-01T11:00:00Z")));

        Collection<VariableData> kept = new VariableDataFilterImpl().filter(data, FROM, TO);

        // The expected drops are 2 as NEW_VARIABLE, 3 as locked, and 4 as obsolete before the
        // window starts.
        assertThat(kept).extracting(VariableData::getVariableId).containsExactly(1L, 5L, 6L);
        // Variable 5, obsolete at 10:30, is expected to keep the values at 10:15 and 10:30, so a
        // value stamped at the obsolete time is kept. Variable 6, obsolete at 11:00, is expected
        // to keep all three.
        assertThat(kept).extracting(v -> v.getValues().stream().map(VariableValue::getValue).collect(Collectors.toList()))
                .containsExactly(Arrays.asList(1.0, 2.0, 3.0), Arrays.asList(1.0, 2.0), Arrays.asList(1.0, 2.0, 3.0));
    }
}
