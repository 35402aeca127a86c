package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's product data under its older package: the same data type
 * constants.
 */
public abstract class ProductData extends org.esa.snap.core.datamodel.ProductData {
}
