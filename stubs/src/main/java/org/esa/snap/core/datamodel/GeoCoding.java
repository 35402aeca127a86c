package org.esa.snap.core.datamodel;

/**
 * Stand-in for the framework's geo-coding: what a product carries to locate its pixels.
 */
public interface GeoCoding {
}
