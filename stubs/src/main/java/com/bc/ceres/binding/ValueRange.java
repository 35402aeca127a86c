/*
 * contains checks each end strictly or inclusively, as the flags choose.
 */
package com.bc.ceres.binding;

/**
 * Stand-in for the framework's value range: an interval whose ends may be included or not.
 */
public class ValueRange {

    private final double min;
    private final double max;
    private final boolean minIncluded;
    private final boolean maxIncluded;

    public ValueRange(double min, double max) {
        this(min, max, true, true);
    }

    public ValueRange(double min, double max, boolean minIncluded, boolean maxIncluded) {
        this.min = min;
        this.max = max;
        this.minIncluded = minIncluded;
        this.maxIncluded = maxIncluded;
    }

    public double getMin() { return min; }
    public double getMax() { return max; }

    public boolean contains(double value) {
        return (minIncluded ? value >= min : value > min) && (maxIncluded ? value <= max : value < max);
    }
}
