package org.esa.beam.framework.gpf;

/**
 * Stand-in for the framework's operator exception under its older package.
 */
public class OperatorException extends org.esa.snap.core.gpf.OperatorException {

    public OperatorException(String message) {
        super(message);
    }

    public OperatorException(Throwable cause) {
        super(cause);
    }
}
