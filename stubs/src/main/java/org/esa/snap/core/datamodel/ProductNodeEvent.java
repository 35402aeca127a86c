package org.esa.snap.core.datamodel;

/**
 * Stand-in for the framework's product node event.
 */
public class ProductNodeEvent {
}
