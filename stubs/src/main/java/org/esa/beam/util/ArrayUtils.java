package org.esa.beam.util;

/**
 * Stand-in for the framework's array utilities under their older package.
 */
public class ArrayUtils extends org.esa.snap.core.util.ArrayUtils {
}
