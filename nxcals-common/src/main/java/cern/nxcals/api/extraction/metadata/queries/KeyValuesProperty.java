/*
 * Adds six conditions to the string-like property, each taking a SystemSpec together with
 * key-value maps instead of a string. They cover equality, inequality, set membership and pattern
 * forms, and each returns a Condition for the builder T.
 */
package cern.nxcals.api.extraction.metadata.queries;

import cern.nxcals.api.domain.SystemSpec;

import com.github.rutledgepaulv.qbuilders.builders.QBuilder;
import com.github.rutledgepaulv.qbuilders.conditions.Condition;

import java.util.Map;

public interface KeyValuesProperty<T extends QBuilder<T>> extends StringLikeProperty<T> {

    Condition<T> eq(SystemSpec systemSpec, Map<String,Object> keyValues);

    Condition<T> ne(SystemSpec systemSpec, Map<String,Object> keyValues);

    /**
     * Varargs, so any number of maps may be given.
     */
    Condition<T> in(SystemSpec systemSpec, Map<String,Object>... keyValues);

    Condition<T> nin(SystemSpec systemSpec, Map<String,Object>... keyValues);

    Condition<T> like(SystemSpec systemSpec, Map<String,Object> keyValues);
    
    Condition<T> notLike(SystemSpec systemSpec, Map<String,Object> keyValues);
    
}
