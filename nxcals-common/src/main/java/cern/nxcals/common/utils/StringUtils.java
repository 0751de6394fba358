/*
 * Prefixes each _ and % with a backslash so they match literally; for example, a_b% becomes
 * a\_b\%.
 */
package cern.nxcals.common.utils;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

@UtilityClass
public class StringUtils {

    /**
     * Escape character prepended to the wildcard characters _ and %.
     */
    public static final Character ESCAPE_CHARACTER = '\\';

    public String escapeWildcards(@NonNull String rawString) {
        return rawString.replace("_", ESCAPE_CHARACTER + "_")
                .replace("%", ESCAPE_CHARACTER + "%");
    }
}
