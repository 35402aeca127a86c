package org.esa.snap.siocs.fub.lut.interpolators;

/**
 * A function of one variable built by interpolating between sample points.
 */
public interface InterpolatingFunction {

    double value(double x);
}
