// Stand-in for the host platform: its helpers on strings, numbers and collections.
package org.renranex.utils;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;

public class CommonUtils {

    public static boolean isEmpty(@Nullable CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEmpty(@Nullable Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(@Nullable Map<?, ?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(@Nullable Object[] value) {
        return value == null || value.length == 0;
    }

    public static boolean isEmptyTrimmed(@Nullable String value) {
        return value == null || value.trim().isEmpty();
    }

    @NotNull
    public static String notEmpty(@Nullable String value) {
        return value == null ? "" : value;
    }

    public static boolean equalObjects(@Nullable Object o1, @Nullable Object o2) {
        return Objects.deepEquals(o1, o2);
    }

    @NotNull
    public static String toString(@Nullable Object object) {
        return object == null ? "" : object.toString();
    }

    public static boolean toBoolean(@Nullable Object object) {
        return object != null && (object instanceof Boolean ? (Boolean) object : Boolean.parseBoolean(object.toString().trim()));
    }

    public static int toInt(@Nullable Object object) {
        return toInt(object, 0);
    }

    /**
     * A number is narrowed, anything else is parsed from its text; null and unparsable text give the default.
     */
    public static int toInt(@Nullable Object object, int def) {
        if (object instanceof Number) {
            return ((Number) object).intValue();
        }
        if (object == null) {
            return def;
        }
        try {
            return Integer.parseInt(object.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long toLong(@Nullable Object object) {
        if (object instanceof Number) {
            return ((Number) object).longValue();
        }
        if (object == null) {
            return 0;
        }
        try {
            return Long.parseLong(object.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
