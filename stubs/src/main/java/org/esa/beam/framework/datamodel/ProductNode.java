package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's product node: a named part of a product.
 */
public interface ProductNode {

    String getName();
}
