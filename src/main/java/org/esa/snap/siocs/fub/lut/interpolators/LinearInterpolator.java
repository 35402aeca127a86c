package org.esa.snap.siocs.fub.lut.interpolators;

import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;

/**
 * Piecewise linear interpolation through the points (x[i], y[i]); x must increase strictly.
 */
public class LinearInterpolator {

    public InterpolatingFunction interpolate(double[] x, double[] y) {
        PolynomialSplineFunction function = new org.apache.commons.math3.analysis.interpolation.LinearInterpolator().interpolate(x, y);
        return function::value;
    }
}
