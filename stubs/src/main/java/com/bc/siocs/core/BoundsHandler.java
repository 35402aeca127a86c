package com.bc.siocs.core;

/**
 * Stand-in for the framework's bounds handler of a forward model: the grid index range that each
 * variable may take.
 */
public interface BoundsHandler {

    /**
     * One {minimum, maximum} grid index pair per variable, for the given variable values.
     */
    int[][] getBoundIndexes(double[] variables);
}
