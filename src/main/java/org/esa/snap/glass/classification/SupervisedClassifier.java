/*
 * Base class for supervised classifiers. It provides a default set of output bands and builds the
 * applier that computes them. Subclasses supply the four prediction methods, and every class index
 * they use follows the order of the training-area names. The default bands are one classification
 * band followed by one probability band for each training area.
 */
package org.esa.snap.glass.classification;

import org.esa.snap.glass.Model;
import org.esa.snap.glass.ModelApplier;
import org.esa.snap.glass.OutputBandConfiguration;
import org.esa.snap.glass.util.ModelException;

public abstract class SupervisedClassifier implements Model {

    @Override
    public OutputBandConfiguration[] getDefaultOutputBandConfigurations() {
        String[] trainingAreaNames = getTrainingAreaNames();

        // With no training areas, not even the classification band is offered.
        if (trainingAreaNames.length == 0) {
            return new OutputBandConfiguration[0];
        }

        // Training areas [water, forest] give three bands: classification, probability_water
        // (index 0) and probability_forest (index 1).
        OutputBandConfiguration[] outputBandConfigurations = new OutputBandConfiguration[trainingAreaNames.length + 1];

        OutputBandConfiguration classifierOutputBandConfiguration = new ClassificationBandConfiguration("classification", getName() + " classification");
        outputBandConfigurations[0] = classifierOutputBandConfiguration;

        for (int i = 0; i < trainingAreaNames.length; i++) {
            OutputBandConfiguration outputBandConfiguration = new ProbabilityBandConfiguration(
                    "probability_" + trainingAreaNames[i], getName() + " probability for " + trainingAreaNames[i], i);
            // The offset of one is needed because slot 0 holds the classification band.
            outputBandConfigurations[i+1] = outputBandConfiguration;
        }

        return outputBandConfigurations;
    }

    @Override
    public ModelApplier createModelApplier(OutputBandConfiguration[] outputBandConfigurations) throws ModelException {
        // Any list of configurations is accepted here, not just the defaults; any configuration
        // type that can't use this classifier fails inside the applier's constructor.
        return new SupervisedClassificationApplier(outputBandConfigurations, this);
    }

    public abstract int predictClassIndexFromFeature(double[] feature);

    public abstract int predictClassIndexFromProbabilities(double[] probabilities);

    /**
     * Returns an array indexed by class; probability bands read their classIndex entry from it,
     * and predictClassIndexFromProbabilities receives the same array.
     */
    public abstract double[] predictClassProbabilities(double[] feature);

    /**
     * Used for each probability band when no classification band is configured.
     */
    public abstract double predictClassProbability(double[] feature, int classIndex);

}
