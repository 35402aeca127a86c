package org.esa.snap.siocs.fub.lut;

/**
 * Fills the two slots of one dimension, at index and index + 1, with the grid indices around a
 * fractional grid index and their interpolation weights.
 */
class LowersAndWeightsSetter {

    /**
     * Smallest weight either corner gets when zero weights are not allowed; it keeps the lower
     * weight at least this far from 1, so the dimension stays interpolated.
     */
    static final double MIN_WEIGHT = 1E-6;

    /**
     * The lower corner is the floor of dimIndex, kept between minIndex and maxIndex - 1, and the
     * upper corner the next index; dimIndex 2.3 gives weights 0.7 and 0.3. On a grid index the
     * upper weight is 0, unless zero weights are not allowed: then both weights are kept at least
     * MIN_WEIGHT.
     */
    static void setLowersAndWeights(int[] lower, double[] weights, double dimIndex, int index,
                                    int minIndex, int maxIndex, boolean allowWeightsOfZero) {
        int low = (int) Math.min(Math.max(Math.floor(dimIndex), minIndex), maxIndex - 1);
        double inverseWeight = dimIndex - low;
        if (!allowWeightsOfZero) {
            inverseWeight = Math.min(Math.max(inverseWeight, MIN_WEIGHT), 1 - MIN_WEIGHT);
        }
        lower[index] = low;
        lower[index + 1] = low + 1;
        weights[index] = 1 - inverseWeight;
        weights[index + 1] = inverseWeight;
    }
}
