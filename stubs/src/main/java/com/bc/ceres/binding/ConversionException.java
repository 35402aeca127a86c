package com.bc.ceres.binding;

/**
 * Stand-in for the framework's conversion exception: a text could not be converted to a value.
 */
public class ConversionException extends Exception {

    public ConversionException(String message) {
        super(message);
    }

    public ConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
