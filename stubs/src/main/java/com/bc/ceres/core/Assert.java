/*
 * Each check throws at once: a null object gives IllegalArgumentException, a false expression
 * IllegalStateException with the message.
 */
package com.bc.ceres.core;

/**
 * Stand-in for the framework's assertions.
 */
public class Assert {

    public static void notNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Object must not be null");
        }
    }

    public static void state(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
