/*
 * Answers variable-data requests by resolving a hierarchy node through HierarchyService and
 * building one Spark VariableQuery per selected variable. The queries run in parallel on the
 * injected executor. getVariableData builds the tasks, and queryData submits them together and
 * waits. getResultData collects each finished Dataset and maps its rows to ResultData, keeping the
 * order of the node's variables.
 */
package cern.nxcals.ds.importer.hierarchy.query.rest;

import cern.nxcals.common.domain.HierarchyData;
import cern.nxcals.common.domain.VariableData;
import cern.nxcals.data.access.builders.VariableQuery;
import cern.nxcals.service.client.api.HierarchyService;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.SparkSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class VariableDataService {

    private static final Logger log = LoggerFactory.getLogger(VariableDataService.class);

    private final SparkSession sparkSession;

    private final HierarchyService hierarchyService;

    private final ExecutorService queryExecutors;

    /**
     * Every query built here is restricted to this configured system.
     */
    @Value("${nxcals.system.name}")
    private String systemName;

    /**
     * Output is 24-hour with milliseconds, in the JVM's default time zone, so hosts in different
     * zones format the same timestamp differently.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER =
            DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss:SSS").withZone(ZoneId.systemDefault());

    @Autowired
    public VariableDataService(SparkSession sparkSession, HierarchyService hierarchyService,
            ExecutorService queryExecutors) {
        this.sparkSession = sparkSession;
        this.hierarchyService = hierarchyService;
        this.queryExecutors = queryExecutors;
    }

    public List<ResultData> getVariableData(String hierarchy, String variableName, Date fromDate, Date toDate) {

        HierarchyData node = hierarchyService.findWithNodePath(hierarchy);

        if (node == null) {
            log.warn("No hierarchy can be found for {}", hierarchy);
            return new ArrayList<>();
        }

        Instant startTime = fromDate.toInstant();
        // Without toDate the window is fixed at 60 seconds, so a start of 10:00:00 queries up to
        // 10:01:00.
        Instant endTime = (toDate == null) ? startTime.plusSeconds(60) : toDate.toInstant();

        List<Callable<Dataset<Row>>> tasks = new ArrayList<>();
        for (VariableData variableData : node.getVariables()) {
            // A null or empty variableName selects every variable; otherwise the match is exact
            // and case-sensitive, and a mismatch leaves no tasks and an empty result.
            if (StringUtils.isEmpty(variableName) || variableData.getVariableName().equals(variableName)) {
                log.info("Adding variables to query: {}", variableData.getVariableName());
                // Each lambda captures this request's window and variable name, so the Dataset is
                // built on an executor thread.
                tasks.add(() -> VariableQuery.builder(sparkSession)
                        .system(systemName)
                        .startTime(startTime)
                        .endTime(endTime)
                        .variable(variableData.getVariableName())
                        .buildDataset());
            }
        }

        return queryData(tasks);
    }

    private List<ResultData> queryData(List<Callable<Dataset<Row>>> tasks) {
        List<ResultData> resultData = new ArrayList<>();

        if (!tasks.isEmpty()) {
            try {

                // invokeAll blocks until every task finishes and returns the futures in task
                // order.
                List<Future<Dataset<Row>>> results = queryExecutors.invokeAll(tasks);

                for (Future<Dataset<Row>> r : results) {
                    // The first failed future throws out of this loop, so rows already gathered
                    // are discarded.
                    resultData.addAll(getResultData(r));
                }

            } catch (InterruptedException e) {
                // Interruption here fails the request rather than answering it with no rows.
                Thread.currentThread().interrupt();
                throw new RuntimeException("Interrupted exception waiting for results");
            }
        }

        return resultData;
    }

    private List<ResultData> getResultData(Future<Dataset<Row>> result) {
        List<ResultData> resultData = new ArrayList<>();
        try {
            // collectAsList loads all rows of the window into memory at once.
            for (Row row : result.get().collectAsList()) {

                ResultData data = new ResultData();
                data.setEntityId(row.getLong(row.fieldIndex("nxcals_entity_id")));

                // timestamps are in nanoseconds, converted to milliseconds for formatting
                String date = DATE_TIME_FORMATTER.format(Instant.ofEpochMilli(
                        row.getLong(row.fieldIndex("nxcals_timestamp")) / 1000000));
                data.setTimestamp(date);
                // getAs passes the value through with whatever type the column holds.
                data.setValue(row.getAs(row.fieldIndex("nxcals_value")));
                data.setName(row.getString(row.fieldIndex("nxcals_variable_name")));
                resultData.add(data);
            }
            return resultData;
        } catch (InterruptedException e) {
            // Both failures are rethrown as unchecked exceptions carrying only a message, and the
            // cause is recorded only at trace level.
            log.trace("Interrupted exception waiting for results: ", e);
            Thread.currentThread().interrupt();
            throw new RuntimeException("Interrupted exception waiting for results");
        } catch (ExecutionException e) {
            log.trace("Execution exception waiting for results: ", e);
            throw new RuntimeException("Execution exception waiting for results");
        }
    }
}
