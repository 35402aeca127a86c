package org.esa.snap.core.util;

import java.util.Arrays;

/**
 * Stand-in for the framework's array utilities.
 */
public class ArrayUtils {

    /**
     * The index of the first element equal to the given one, -1 if there is none.
     */
    public static int getElementIndex(Object element, Object[] array) {
        return Arrays.asList(array).indexOf(element);
    }

    public static boolean isMemberOf(Object element, Object[] array) {
        return array != null && Arrays.asList(array).contains(element);
    }
}
