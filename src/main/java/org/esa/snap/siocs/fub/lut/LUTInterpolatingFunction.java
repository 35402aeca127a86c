package org.esa.snap.siocs.fub.lut;

import org.esa.snap.siocs.fub.lut.interpolators.InterpolatingFunction;

/**
 * Maps a physical value of one LUT dimension to a fractional grid index between a minimum and a
 * maximum index; values beyond the grid map to its ends. par holds the first grid value, the last
 * grid value and the number of grid values.
 */
public class LUTInterpolatingFunction {

    private final InterpolatingFunction function;
    private final int minIndex;
    private final int maxIndex;
    private final double[] par;

    /**
     * For a grid of one value: every value maps to index 0.
     */
    public LUTInterpolatingFunction() {
        this(null, 0, 0, null);
    }

    /**
     * Linear: the interpolator maps a grid value to its index.
     */
    public LUTInterpolatingFunction(InterpolatingFunction function, int minIndex, int maxIndex, double[] par) {
        this.function = function;
        this.minIndex = minIndex;
        this.maxIndex = maxIndex;
        this.par = par;
    }

    /**
     * Exponential: grid values grow by a constant factor from first to last, so the index is
     * (count - 1) * ln(value / first) / ln(last / first).
     */
    public LUTInterpolatingFunction(double[] par, int minIndex, int maxIndex) {
        this(null, minIndex, maxIndex, par);
    }

    public double value(double x) {
        if (par == null) {
            return minIndex;
        }
        double clamped = Math.min(Math.max(x, Math.min(par[0], par[1])), Math.max(par[0], par[1]));
        double index = function != null
                ? function.value(clamped)
                : (par[2] - 1) * Math.log(clamped / par[0]) / Math.log(par[1] / par[0]);
        return Math.min(Math.max(index, minIndex), maxIndex);
    }
}
