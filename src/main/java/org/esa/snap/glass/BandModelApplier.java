package org.esa.snap.glass;

/**
 * Gives the value of one output band for a pixel, from its feature or from the class
 * probabilities already computed for it.
 */
public interface BandModelApplier {

    double applyWithFeature(double[] feature);

    double applyWithProbabilities(double[] probabilities);
}
