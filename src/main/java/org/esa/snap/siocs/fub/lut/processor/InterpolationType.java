package org.esa.snap.siocs.fub.lut.processor;

/**
 * How the grid values of a Look-Up-Table dimension are spaced, and so how to interpolate in it.
 */
public enum InterpolationType {
    LINEAR,
    EXPONENTIAL
}
