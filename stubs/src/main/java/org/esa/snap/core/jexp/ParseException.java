package org.esa.snap.core.jexp;

/**
 * Stand-in for the framework's expression parse exception.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
