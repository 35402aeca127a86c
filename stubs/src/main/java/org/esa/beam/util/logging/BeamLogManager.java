package org.esa.beam.util.logging;

import java.util.logging.Logger;

/**
 * Stand-in for the framework's log manager.
 */
public class BeamLogManager {

    public static Logger getSystemLogger() {
        return Logger.getLogger("org.esa.beam");
    }
}
