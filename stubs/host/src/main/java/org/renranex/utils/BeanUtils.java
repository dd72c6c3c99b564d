// Stand-in for the host platform: its helpers on Java types.
package org.renranex.utils;

public class BeanUtils {

    public static boolean isNumericType(Class<?> type) {
        return Number.class.isAssignableFrom(type) || type == Integer.TYPE || type == Long.TYPE || type == Double.TYPE
            || type == Float.TYPE || type == Short.TYPE || type == Byte.TYPE;
    }

    public static boolean isBooleanType(Class<?> type) {
        return type == Boolean.class || type == Boolean.TYPE;
    }
}
