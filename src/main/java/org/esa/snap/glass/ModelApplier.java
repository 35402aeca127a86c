package org.esa.snap.glass;

/**
 * Applies a model to the feature of one pixel, giving one value per output band.
 */
public interface ModelApplier {

    double[] apply(double[] feature);
}
