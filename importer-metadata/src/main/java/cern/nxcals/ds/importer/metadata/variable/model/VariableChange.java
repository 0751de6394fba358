/*
 * Value object for one requested variable change, built through the Lombok builder: the old and
 * new names plus the replacement unit, description, data type and declared type. Only the declared
 * type can be changed after construction, through its setter, and equality and hashing include it.
 */
package cern.nxcals.ds.importer.metadata.variable.model;

import cern.nxcals.api.domain.VariableDeclaredType;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@Builder
@EqualsAndHashCode
@ToString
public class VariableChange {
    long changeId;
    String oldName;
    String newName;
    String unit;
    String description;
    String datatype;
    @NonFinal @Setter VariableDeclaredType declaredType;

    VariableChange(long changeId, String oldName, String newName, String unit, String description, String datatype, VariableDeclaredType declaredType) {
        this.changeId = changeId;
        this.oldName = oldName;
        this.newName = newName;
        this.unit = unit;
        this.description = description;
        this.datatype = datatype;
        this.declaredType = declaredType;
    }
}
