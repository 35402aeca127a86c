package org.esa.snap.core.util;

import java.util.Arrays;

/**
 * Stand-in for the framework's array utilities.
 */
public class ArrayUtils {

    public static boolean isMemberOf(Object element, Object[] array) {
        return array != null && Arrays.asList(array).contains(element);
    }
}
