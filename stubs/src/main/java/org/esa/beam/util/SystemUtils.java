package org.esa.beam.util;

import java.io.File;

/**
 * Stand-in for the framework's system utilities.
 */
public class SystemUtils {

    /**
     * Where the application keeps its settings: a folder in the user's home.
     */
    public static File getApplicationDataDir() {
        return new File(System.getProperty("user.home"), ".eo-raster-parts");
    }
}
