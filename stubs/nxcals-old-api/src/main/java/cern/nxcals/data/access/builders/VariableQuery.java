package cern.nxcals.data.access.builders;

import static org.apache.spark.sql.functions.col;
import static org.apache.spark.sql.functions.lit;

import cern.nxcals.common.domain.VariableData;
import cern.nxcals.stub.ServiceFolder;

import com.fasterxml.jackson.core.type.TypeReference;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.spark.sql.Column;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.StructType;

/**
 * Stand-in for the old NXCALS client's variable query: Spark reads the records of the stand-in folder and keeps
 * those of the variable's entity and field within [startTime, endTime], as the columns nxcals_entity_id,
 * nxcals_timestamp, nxcals_value and nxcals_variable_name.
 */
public final class VariableQuery {

    private static final StructType RESULT = new StructType()
            .add("nxcals_entity_id", DataTypes.LongType)
            .add("nxcals_timestamp", DataTypes.LongType)
            .add("nxcals_value", DataTypes.DoubleType)
            .add("nxcals_variable_name", DataTypes.StringType);

    private VariableQuery() {
    }

    public static Builder builder(SparkSession session) {
        return new Builder(session);
    }

    public static final class Builder {
        private final SparkSession session;
        private String system;
        private Instant startTime;
        private Instant endTime;
        private String variable;

        private Builder(SparkSession session) {
            this.session = session;
        }

        public Builder system(String system) {
            this.system = system;
            return this;
        }

        public Builder startTime(Instant startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder endTime(Instant endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder variable(String variable) {
            this.variable = variable;
            return this;
        }

        public Dataset<Row> buildDataset() {
            VariableData definition = ServiceFolder.read(ServiceFolder.VARIABLES,
                    new TypeReference<List<VariableData>>() {
                    }).stream().filter(v -> v.getVariableName().equals(variable) && v.getSystem().equals(system))
                    .findFirst().orElse(null);
            Path records = ServiceFolder.file(ServiceFolder.RECORDS);
            if (definition == null || !Files.exists(records)) {
                return session.createDataFrame(Collections.emptyList(), RESULT);
            }
            Dataset<Row> all = session.read().json(records.toString());
            // a key or field that no record holds is not a column of the inferred schema
            if (!hasFields(all, "entityKeyValues", definition.getEntityKeyValues().keySet().toArray(new String[0]))
                    || !hasFields(all, "fields", definition.getFieldName())) {
                return session.createDataFrame(Collections.emptyList(), RESULT);
            }
            Column condition = col("system").equalTo(system)
                    .and(col("timestamp").between(nanos(startTime), nanos(endTime)));
            for (Map.Entry<String, Object> key : definition.getEntityKeyValues().entrySet()) {
                condition = condition.and(col("entityKeyValues").getField(key.getKey()).equalTo(lit(key.getValue())));
            }
            return all.where(condition).select(
                    col("entityId").cast(DataTypes.LongType).as("nxcals_entity_id"),
                    col("timestamp").cast(DataTypes.LongType).as("nxcals_timestamp"),
                    col("fields").getField(definition.getFieldName()).cast(DataTypes.DoubleType).as("nxcals_value"),
                    lit(variable).as("nxcals_variable_name"))
                    .orderBy("nxcals_timestamp");
        }

        private static boolean hasFields(Dataset<Row> records, String struct, String... names) {
            return Arrays.asList(records.columns()).contains(struct)
                    && Arrays.asList(records.select(struct + ".*").columns()).containsAll(Arrays.asList(names));
        }

        private static long nanos(Instant instant) {
            return ChronoUnit.NANOS.between(Instant.EPOCH, instant);
        }
    }
}
