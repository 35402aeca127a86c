package com.bc.ceres.binding;

/**
 * Stand-in for the framework's validation exception: a value or a configuration is not valid.
 */
public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }
}
