package org.esa.snap.core.util;

/**
 * Stand-in for the framework's bit utilities.
 */
public class BitSetter {

    public static boolean isFlagSet(int flags, int bitIndex) {
        return (flags & (1 << bitIndex)) != 0;
    }
}
