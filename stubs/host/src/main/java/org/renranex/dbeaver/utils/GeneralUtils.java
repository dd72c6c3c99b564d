// Stand-in for the host platform: its general helpers.
package org.renranex.dbeaver.utils;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class GeneralUtils {

    /**
     * Converts a text to a value of the given type: a string, a boolean, a number (primitive or boxed)
     * or a character.
     */
    public static Object convertString(String value, Class<?> valueType) {
        if (valueType == String.class || valueType == Object.class || valueType == CharSequence.class) {
            return value;
        }
        if (valueType == Boolean.class || valueType == Boolean.TYPE) {
            return Boolean.valueOf(value);
        }
        if (valueType == Character.class || valueType == Character.TYPE) {
            return value.isEmpty() ? null : value.charAt(0);
        }
        if (valueType == Long.class || valueType == Long.TYPE) {
            return Long.valueOf(value);
        }
        if (valueType == Integer.class || valueType == Integer.TYPE) {
            return Integer.valueOf(value);
        }
        if (valueType == Short.class || valueType == Short.TYPE) {
            return Short.valueOf(value);
        }
        if (valueType == Byte.class || valueType == Byte.TYPE) {
            return Byte.valueOf(value);
        }
        if (valueType == Double.class || valueType == Double.TYPE) {
            return Double.valueOf(value);
        }
        if (valueType == Float.class || valueType == Float.TYPE) {
            return Float.valueOf(value);
        }
        if (valueType == BigInteger.class) {
            return new BigInteger(value);
        }
        if (valueType == BigDecimal.class || valueType == Number.class) {
            return new BigDecimal(value);
        }
        return value;
    }

    /**
     * The workspace's metadata folder, .metadata in the instance location, created when missing.
     */
    public static File getMetadataFolder() {
        File folder = new File(Platform.getInstanceLocation().getURL().getFile(), ".metadata");
        folder.mkdirs();
        return folder;
    }

    /**
     * The error status of a failed job, with the error.
     */
    public static IStatus makeExceptionStatus(Throwable error) {
        return new Status(IStatus.ERROR, "org.renranex.dbeaver.host", error.getMessage(), error);
    }
}
