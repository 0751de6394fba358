/*
 * Names the properties of a variable that a query can filter on. Each accessor hands a dotted
 * field path to a BaseBuilder helper and returns a typed property for building conditions. Paths
 * under variableConfigs reach the variable's configurations and the entity each one points to.
 */
package cern.nxcals.api.extraction.metadata.queries;

import cern.nxcals.api.domain.VariableDeclaredType;

import com.github.rutledgepaulv.qbuilders.properties.concrete.EnumProperty;
import com.github.rutledgepaulv.qbuilders.properties.concrete.InstantProperty;
import com.github.rutledgepaulv.qbuilders.properties.concrete.LongProperty;

public final class Variables extends BaseBuilder<Variables> {

    public static Variables suchThat() {
        return new Variables();
    }
    

    /**
     * Private, so instances come only from suchThat.
     */
    private Variables() {

    }

    public LongProperty<Variables> id() {
        return longNum("id");
    }

    public LongProperty<Variables> systemId() {
        return longNum("system.id");
    }

    public LongProperty<Variables> configsEntityId() {
        return longNum("variableConfigs.entity.id");
    }

    /**
     * Uses the same path as configsEntityKeyValuesString, but this form also accepts conditions
     * built from a SystemSpec and key-value maps.
     */
    public KeyValuesProperty<Variables> configsEntityKeyValues() {
        return entityKeyValues("variableConfigs.entity.keyValues");
    }

    @Deprecated
    public StringLikeProperty<Variables> configsEntityKeyValuesString() {
        return stringLike("variableConfigs.entity.keyValues");
    }

    public StringLikeProperty<Variables> configsFieldName() {
        return stringLike("variableConfigs.fieldName");
    }

    /**
     * Gives time-based conditions on the start of a configuration's validity; configsValidToStamp
     * does the same for its end.
     */
    public InstantProperty<Variables> configsValidFromStamp() {
        return instant("variableConfigs.validFromStamp");
    }

    public InstantProperty<Variables> configsValidToStamp() {
        return instant("variableConfigs.validToStamp");
    }

    public StringLikeProperty<Variables> systemName() {
        return stringLike("system.name");
    }

    public StringLikeProperty<Variables> variableName() {
        return stringLike("variableName");
    }

    public StringLikeProperty<Variables> unit() {
        return stringLike("unit");
    }

    public StringLikeProperty<Variables> description() {
        return stringLike("description");
    }

    /**
     * Conditions on this property compare against VariableDeclaredType constants.
     */
    public EnumProperty<Variables, VariableDeclaredType> declaredType() {
        return enumeration("declaredType");
    }

}
