/*
 * Builds a sample covariance matrix around fixed, precomputed means from features that are passed
 * in one at a time. Each incorporateFeature call adds products of deviations to the upper triangle
 * and counts, for each entry, how many features contributed to it. finish then divides each upper
 * entry by its own count less one and mirrors it to the lower triangle. A NaN mean excludes its
 * whole dimension, and a NaN feature value excludes only that value, so entries can have different
 * counts. Call finish once, after the last feature and before reading the matrix.
 */
package org.esa.snap.glass.util;

import org.apache.commons.math3.linear.BlockRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;

public class CovarianceMatrixCalculator {

    private final double[] means;
    private final RealMatrix covarianceMatrix;
    /**
     * Holds a count of contributing features for each entry, stored as doubles so that finish can
     * use it directly as a divisor.
     */
    private final BlockRealMatrix validEntries;
    /**
     * Set once by validateMeans; false marks a dimension with a NaN mean, which then never adds to
     * any entry.
     */
    private boolean[] meansAreValid;

    public CovarianceMatrixCalculator(double[] means) {
        this.means = means;

        validateMeans();

        int numberOfDimensions = means.length;
        covarianceMatrix = new BlockRealMatrix(numberOfDimensions,numberOfDimensions);
        validEntries = new BlockRealMatrix(numberOfDimensions,numberOfDimensions);
        for(int i=0;i<numberOfDimensions;i++) {
            for(int j=0;j<numberOfDimensions;j++) {
                covarianceMatrix.setEntry(i,j,0.0);
                validEntries.setEntry(i,j,0.0);
            }
        }
    }

    void validateMeans() {
        meansAreValid = new boolean[means.length];
        for(int i=0;i<means.length;i++) {
            meansAreValid[i] = !Double.isNaN(means[i]);
        }
    }

    public void incorporateFeature(double[] feature) {

        for(int i=0;i<feature.length;i++) {

            if(!meansAreValid[i] || Double.isNaN(feature[i])) {
                continue;
            }

            // Starting j at i fills only the diagonal and the upper triangle; finish copies the
            // values below.
            for(int j=i;j<feature.length;j++) {

                if(!meansAreValid[j] || Double.isNaN(feature[j])) {
                    continue;
                }

                // With means {1, 2} and feature {3, 5}, entry (0,1) gains (3-1)*(5-2) = 6.
                covarianceMatrix.addToEntry(i,j, (feature[i]-means[i])*(feature[j]-means[j]));
                validEntries.addToEntry(i,j,1.0);
            }
        }
    }

    public void finish() {
        for(int i=0;i<means.length;i++) {
            for(int j=i;j<means.length;j++) {
                // With four contributions the sum is divided by 3; with one contribution the count
                // stays at 1 instead of dropping to 0.
                if(validEntries.getEntry(i,j) > 1.0) {
                    validEntries.addToEntry(i,j, -1.0); // we divide by one less than the total, as we want the sampled covariance
                }

                covarianceMatrix.multiplyEntry(i,j, 1.0 / validEntries.getEntry(i,j));
                // The lower triangle was never accumulated, so it is filled from the finished
                // upper entry to keep the matrix symmetric.
                covarianceMatrix.setEntry(j,i,covarianceMatrix.getEntry(i,j));
            }
        }
    }

    public RealMatrix getCovarianceMatrix() {
        return covarianceMatrix;
    }
}
