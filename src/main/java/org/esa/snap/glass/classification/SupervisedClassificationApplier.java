/*
 * Turns one feature vector into one value for each configured output band, in configuration order.
 * The constructor asks each band configuration for its BandModelApplier and notes whether any of
 * them is a classification band. apply then takes one of two paths. When a classification band is
 * present, it computes all class probabilities once and every applier reads from that array.
 * Otherwise each applier works from the feature vector on its own.
 */
package org.esa.snap.glass.classification;

import org.esa.snap.glass.BandModelApplier;
import org.esa.snap.glass.ModelApplier;
import org.esa.snap.glass.OutputBandConfiguration;
import org.esa.snap.glass.util.ModelException;

public class SupervisedClassificationApplier implements ModelApplier {

    private final SupervisedClassifier classifier;
    private final BandModelApplier[] modelAppliers;
    private boolean classificationRequired;

    public SupervisedClassificationApplier(OutputBandConfiguration[] outputBandConfigurations, SupervisedClassifier classifier) throws ModelException {
        this.classifier = classifier;
        // The flag stays false unless at least one classification band is configured.
        classificationRequired = false;
        modelAppliers = new BandModelApplier[outputBandConfigurations.length];
        for (int i = 0; i < outputBandConfigurations.length; i++) {
            if (outputBandConfigurations[i] instanceof ClassificationBandConfiguration) {
                classificationRequired = true;
            }
            // Appliers keep the configuration order, so results[i] belongs to band i; a
            // ModelException from createApplier ends construction.
            modelAppliers[i] = outputBandConfigurations[i].createApplier(classifier);
        }
    }

    @Override
    public double[] apply(double[] feature) {
        // With no configured bands, the result is an empty array.
        double[] results = new double[modelAppliers.length];
        if (classificationRequired) {
            // compute all class probabilities once and share them between the band appliers
            double[] classProbabilities = classifier.predictClassProbabilities(feature);
            for (int i = 0; i < modelAppliers.length; i++) {
                BandModelApplier modelApplier = modelAppliers[i];
                results[i] = modelApplier.applyWithProbabilities(classProbabilities);
            }
        } else {
            // Here every band is a probability band, so two bands cost two predictClassProbability
            // calls rather than one full distribution.
            for (int i = 0; i < modelAppliers.length; i++) {
                BandModelApplier modelApplier = modelAppliers[i];
                results[i] = modelApplier.applyWithFeature(feature);
            }
        }
        return results;
    }

}
