/*
 * Holds the results of a classifier evaluation. Setters store the arrays they are given, and
 * getters return those same arrays. PerformanceEvaluator fills the overall, producer and user
 * accuracies as percentages from 0 to 100, and stores kappa as a ratio.
 */
package org.esa.snap.glass.util;

/**
 * Result obtained from a performance evaluation.
 *
 */
public class PerformanceEvaluationResult {

    /**
     * Rows index the reference class taken from the masks, and columns index the predicted class.
     */
    private int[][] confusionMatrix;
    /**
     * One value per class: the correct share of that class's reference pixels.
     */
    private double[] producerAccuracies;
    /**
     * One value per class: the correct share of the pixels predicted as that class.
     */
    private double[] userAccuracies;
    private double overallAccuracy;
    private double kappaCoefficient;

    public int[][] getConfusionMatrix() {
        return confusionMatrix;
    }

    public void setConfusionMatrix(int[][] confusionMatrix) {
        this.confusionMatrix = confusionMatrix;
    }

    public double[] getProducerAccuracies() {
        return producerAccuracies;
    }

    public void setProducerAccuracies(double[] producerAccuracies) {
        this.producerAccuracies = producerAccuracies;
    }

    public double[] getUserAccuracies() {
        return userAccuracies;
    }

    public void setUserAccuracies(double[] userAccuracies) {
        this.userAccuracies = userAccuracies;
    }

    public double getOverallAccuracy() {
        return overallAccuracy;
    }

    public void setOverallAccuracy(double overallAccuracy) {
        this.overallAccuracy = overallAccuracy;
    }

    public double getKappaCoefficient() {
        return kappaCoefficient;
    }

    public void setKappaCoefficient(double kappaCoefficient) {
        this.kappaCoefficient = kappaCoefficient;
    }
}
