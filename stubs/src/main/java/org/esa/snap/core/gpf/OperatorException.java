package org.esa.snap.core.gpf;

/**
 * Stand-in for the framework's operator exception.
 */
public class OperatorException extends RuntimeException {

    public OperatorException(String message) {
        super(message);
    }

    public OperatorException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
