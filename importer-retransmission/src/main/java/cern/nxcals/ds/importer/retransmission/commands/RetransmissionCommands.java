/*
 * Exposes two Spring Shell commands, send-all and send-variables. Each turns its day and hour
 * options into UTC instants and hands the RDB source, the window and, for the second command, a
 * list of variable ids to the retransmission producer; the shell prompt reads "transfer> ".
 */
package cern.nxcals.ds.importer.retransmission.commands;

import cern.nxcals.ds.importer.retransmission.producer.IRetransmissionDataProducer;

import java.time.Instant;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jline.utils.AttributedString;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.jline.PromptProvider;
import org.springframework.shell.standard.ShellComponent;
import org.springframework.shell.standard.ShellMethod;
import org.springframework.shell.standard.ShellOption;

@ShellComponent
public class RetransmissionCommands implements PromptProvider {

    @Autowired
    private IRetransmissionDataProducer producer;

    @ShellMethod(value = "Sends to NXCALS the data for all the variables in the RDB source", key = "send-all")
    public void sendAll(
            @ShellOption(value = {"-s",
                    "--source"}, help = "RDB Source where the data is stored") String source,
            @ShellOption(value = {"-f", "--from"}, help = "Format: yyyy-MM-dd") String from,
            @ShellOption(value = {"-fh", "--from-hour"}, help = "(UTC) Format: HH:mm:ss") String fromHour,
            @ShellOption(value = {"-t", "--to"}, help = "Format: yyyy-MM-dd", defaultValue = "") String to,
            @ShellOption(value = {"-th", "--to-hour"}, help = "(UTC) Format: HH:mm:ss", defaultValue = "") String toHour) {

        // An omitted end day or hour makes the end instant null, and the producer receives it as
        // is.
        producer.collectAndProcess(source, getInstant(from, fromHour), getInstant(to, toHour));
    }

    @ShellMethod(value = "Sends to NXCALS the data for the specified variables in the RDB source", key = "send-variables")
    public void sendVariables(
            @ShellOption(value = {"-s",
                    "--source"}, help = "RDB Source where the data is stored") String source,
            @ShellOption(value = {"-ids", "--variable-ids"}, help = "Comma separated list of variable ids to be sent") List<Long> variableIds,
            @ShellOption(value = {"-f", "--from"}, help = "Format: yyyy-MM-dd") String from,
            @ShellOption(value = {"-fh", "--from-hour"}, help = "(UTC) Format: HH:mm:ss") String fromHour,
            @ShellOption(value = {"-t", "--to"}, help = "Format: yyyy-MM-dd", defaultValue = "") String to,
            @ShellOption(value = {"-th", "--to-hour"}, help = "(UTC) Format: HH:mm:ss", defaultValue = "") String toHour) {

        producer.collectAndProcess(source, getInstant(from, fromHour), getInstant(to, toHour), variableIds);
    }

    /**
     * Joins a yyyy-MM-dd day and an HH:mm:ss hour into the string yyyy-MM-ddTHH:mm:ssz;
     * Instant.parse matches letters case-insensitively, so the lowercase z is read as UTC.
     */
    private Instant getInstant(String day, String hour) {
        Instant instant = null;
        // Both parts are required, and if either is null or empty the result is null rather than
        // an exception, which is how the optional end of the window works.
        if (!StringUtils.isEmpty(day) && !StringUtils.isEmpty(hour)) {
            // Input that does not fit the format makes Instant.parse throw DateTimeParseException,
            // which aborts the command before the producer is called.
            instant = Instant.parse(day + "T" + hour + "z");
        }

        return instant;
    }

    @Override
    public AttributedString getPrompt() {
        return new AttributedString("transfer> ");
    }

}
