// Stand-in for the host platform: its helpers on arrays.
package org.renranex.utils;

import java.lang.reflect.Array;
import java.util.Arrays;

public class ArrayUtils {

    /**
     * Returns a new array: the given one with the element appended.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] add(Class<T> type, T[] array, T element) {
        T[] result = (T[]) Array.newInstance(type, array == null ? 1 : array.length + 1);
        if (array != null) {
            System.arraycopy(array, 0, result, 0, array.length);
        }
        result[result.length - 1] = element;
        return result;
    }

    /**
     * Returns a new array: the first one followed by the second.
     */
    public static <T> T[] concatArrays(T[] first, T[] second) {
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
