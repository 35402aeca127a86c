package org.esa.snap.siocs.fub.lut;

import com.bc.siocs.core.BoundsHandler;

/**
 * Bounds of the variables of a LUT forward model: each variable keeps to the grid index range
 * retained for it in memory, whatever its value.
 */
class LutBoundsHandler implements BoundsHandler {

    private final int[][] boundIndexes;

    /**
     * The grid values and index functions are given in variable order beside the ranges; the
     * ranges alone fix the bounds.
     */
    LutBoundsHandler(int[] minIndexes, int[] maxIndexes, double[][] dimValues, LUTInterpolatingFunction[] functions) {
        boundIndexes = new int[minIndexes.length][];
        for (int i = 0; i < minIndexes.length; i++) {
            boundIndexes[i] = new int[]{minIndexes[i], maxIndexes[i]};
        }
    }

    @Override
    public int[][] getBoundIndexes(double[] variables) {
        return boundIndexes;
    }
}
