/*
 * Sums feature values for each class index and counts the features added to each class. finish
 * then divides every sum by its class's count, leaving the means in place in the same array. NaN
 * values are added like any other value. Call finish once, after all features have been
 * incorporated.
 */
package org.esa.snap.glass.util;

/**
 * Determines the per-class means of the provided input dimensions of a feature.
 *
 */
public class MeansCalculator {

    double[][] means;
    int[] numberOfValidEntries;

    public MeansCalculator(int classLength, String[] sourceDimensions) {
        // Only the length of sourceDimensions is used, as the width of each class row.
        means = new double[classLength][sourceDimensions.length];
        numberOfValidEntries = new int[classLength];
    }

    public void incorporateFeature(int classIndex, double[] feature) {

        double[] classMeans = means[classIndex];

        numberOfValidEntries[classIndex] += 1;

        for(int i=0;i<classMeans.length;i++) {
            // Reads only the first classMeans.length values of feature.
            classMeans[i] += feature[i];
        }
    }

    public void finish() {
        for(int i=0;i<means.length;i++) {
            int numberOfValidEntriesForThisClass = numberOfValidEntries[i];
            for(int j=0;j<means[0].length;j++) {
                // Three features whose first values sum to 6.0 leave a mean of 2.0.
                means[i][j] /= numberOfValidEntriesForThisClass;
            }
        }
    }

    public double[][] getMeans() {
        return means;
    }
}
