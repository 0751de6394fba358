package cern.nxcals.ds.importer.producer;

import cern.cmw.datax.ImmutableData;
import cern.nxcals.api.utils.TimeUtils;
import cern.nxcals.ds.importer.producer.dao.BatchDAO;
import cern.nxcals.ds.importer.producer.model.VariableData;
import cern.nxcals.ds.importer.producer.model.VariableValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a batch into NXCALS records: one per value, with the variable's name (the entity key {@value #NAME}), its
 * group under the group field, the value ({@value #VALUE}) and its stamp in ns ({@value #TIMESTAMP}).
 */
public class DefaultBatchConverter {
    static final String NAME = "variable_name";
    static final String VALUE = "value";
    static final String TIMESTAMP = "timestamp";

    private final String groupField;

    public DefaultBatchConverter(String groupField) {
        this.groupField = groupField;
    }

    public List<ImmutableData> convert(BatchDAO.Batch batch) {
        List<ImmutableData> records = new ArrayList<>();
        for (VariableData variable : batch.getBatchData().getData()) {
            for (VariableValue value : variable.getValues()) {
                records.add(ImmutableData.builder()
                        .add(NAME, variable.getName())
                        .add(groupField, variable.getGroup())
                        .add(VALUE, value.getValue())
                        .add(TIMESTAMP, TimeUtils.getNanosFromInstant(value.getStamp()))
                        .build());
            }
        }
        return records;
    }
}
