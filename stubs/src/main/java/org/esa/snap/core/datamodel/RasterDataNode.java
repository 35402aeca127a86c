package org.esa.snap.core.datamodel;

/**
 * Stand-in for the framework's raster node: a named raster of a product.
 */
public abstract class RasterDataNode {
}
