package com.bc.jexp;

/**
 * Stand-in for the framework's expression parse exception under its older package.
 */
public class ParseException extends org.esa.snap.core.jexp.ParseException {

    public ParseException(String message) {
        super(message);
    }
}
