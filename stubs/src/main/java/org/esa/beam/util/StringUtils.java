package org.esa.beam.util;

/**
 * Stand-in for the framework's string utilities under their older package.
 */
public class StringUtils extends org.esa.snap.core.util.StringUtils {
}
