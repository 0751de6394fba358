/*
 * Renders a query-builder condition as an RSQL string by visiting it with one visitor shared by
 * all calls.
 */
package cern.nxcals.common.utils;

import cern.nxcals.common.qbuilders.CustomRSQLVisitor;

import com.github.rutledgepaulv.qbuilders.conditions.Condition;

import lombok.experimental.UtilityClass;

@UtilityClass
public class RSQLUtils {
    private final CustomRSQLVisitor VISITOR = new CustomRSQLVisitor();

    public String toRSQL(Condition<?> cond) {
        return cond.query(VISITOR);
    }

}
