/*
 * Checks how RetransmissionCommands turns its day and hour strings into the window it passes to
 * the producer. A stub producer, set by reflection, records the from and to of each call.
 */
package cern.nxcals.ds.importer.retransmission.commands;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cern.nxcals.ds.importer.retransmission.producer.IRetransmissionDataProducer;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

class DateParsingTest {

    private final List<Instant> window = new ArrayList<>();
    private final RetransmissionCommands commands = new RetransmissionCommands();

    DateParsingTest() {
        // The stub is put into the "producer" field by reflection, and only the range call records
        // anything.
        ReflectionTestUtils.setField(commands, "producer", new IRetransmissionDataProducer() {
            @Override
            public void collectAndProcess(String rdbSource, Instant from, Instant to) {
                window.add(from);
                window.add(to);
            }

            @Override
            public void collectAndProcess(String rdbSource, Instant from, Instant to, List<Long> variableIds) {
            }

            @Override
            public void collectAndProcess(int groupId) {
            }
        });
    }

    @Test
    void dayAndHourAreReadAsUtcAndALoneDayMeansNoEnd() {
        // The start's day and hour are combined as UTC. The end has a day but an empty hour, and
        // the test expects null for it.
        commands.sendAll("S", "2026-01-01", "10:30:00", "2026-01-02", "");

        assertThat(window).containsExactly(Instant.parse("2026-01-01T10:30:00Z"), null);
        // A day written as 01/01/2026 is expected to fail with DateTimeParseException.
        assertThatThrownBy(() -> commands.sendAll("S", "01/01/2026", "10:30:00", "", ""))
                .isInstanceOf(DateTimeParseException.class);
    }
}
