/*
 * Outcome of applying one VariableChange, carrying an optional error message and a timestamp, from
 * which the status and reported variable name are derived.
 */
package cern.nxcals.ds.importer.metadata.variable.model;

import cern.nxcals.ds.importer.common.model.VariableChangeStatus;

import java.sql.Timestamp;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;
import lombok.experimental.NonFinal;

import org.apache.commons.lang3.StringUtils;

@Value
@NonFinal
@Builder
@EqualsAndHashCode
@ToString
public class VariableUpdate {
    VariableChange change;
    String errorMsg;
    Timestamp at;

    /**
     * A null or empty error message means DONE; any other text means ERROR.
     */
    public String getStatus() {
        return StringUtils.isEmpty(this.errorMsg) ? VariableChangeStatus.DONE.name() :
                VariableChangeStatus.ERROR.name();
    }

    /**
     * On success the new name is reported, on error the old one, following the same empty-message
     * test as getStatus.
     */
    public String getVariableName() {
        return StringUtils.isEmpty(this.errorMsg) ? this.change.getNewName() : this.change.getOldName();
    }

    VariableUpdate(VariableChange change, String errorMsg, Timestamp at) {
        this.change = change;
        this.errorMsg = errorMsg;
        this.at = at;
    }
}
