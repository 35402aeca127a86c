/*
 * Checked exception that carries only a message string.
 */
package org.esa.snap.glass.util;

public class ModelException extends Exception {
    public ModelException(String message) {
        super(message);
    }
}
