/*
 * Defines an output band that holds one class's probability for each pixel, as 32-bit floats with
 * NaN as no-data, and with no index coding or color palette. classIndex selects the class by its
 * position in the classifier's class order. The inner applier either asks the classifier for that
 * single probability or reads it from a probability array that has already been computed.
 */
package org.esa.snap.glass.classification;

import org.esa.beam.framework.datamodel.ImageInfo;
import org.esa.beam.framework.datamodel.IndexCoding;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.snap.glass.BandModelApplier;
import org.esa.snap.glass.Model;
import org.esa.snap.glass.OutputBandConfiguration;
import org.esa.snap.glass.util.ModelException;

public class ProbabilityBandConfiguration extends OutputBandConfiguration {

    private final int classIndex;

    public ProbabilityBandConfiguration(String name, String description, int classIndex) {
        super(name, description);
        // classIndex is not checked here; it must be a valid position in the probability arrays (0
        // to n-1 for n classes), or applyWithProbabilities throws ArrayIndexOutOfBoundsException.
        this.classIndex = classIndex;
    }

    @Override
    public int getDataType() {
        return ProductData.TYPE_FLOAT32;
    }

    @Override
    public double getNoData() {
        // NaN differs from every real probability value, so no-data can't be mistaken for a
        // result.
        return Double.NaN;
    }

    @Override
    public IndexCoding getIndexCoding(String bandName, Model model) {
        // A continuous probability band has no class labels, so there is no index coding.
        return null;
    }

    public int getClassIndex() {
        return classIndex;
    }

    @Override
    public ImageInfo createImageInfo(IndexCoding indexCoding, Model model) {
        // No palette is supplied, since the band has no discrete classes to color.
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ProbabilityBandConfiguration)) {
            return false;
        }
        ProbabilityBandConfiguration other = (ProbabilityBandConfiguration) obj;
        // Including classIndex keeps two bands apart when they share a name and description but
        // select different classes.
        return getName().equals(other.getName()) && getDescription().equals(other.getDescription())
                && getClassIndex() == other.getClassIndex();
    }

    @Override
    public BandModelApplier createApplier(Model model) throws ModelException {
        if (!(model instanceof SupervisedClassifier)) {
            throw new ModelException("Model is not a supervised classifier");
        }
        return new ProbabilityApplier((SupervisedClassifier) model);
    }

    private class ProbabilityApplier implements BandModelApplier {

        private final SupervisedClassifier classifier;

        private ProbabilityApplier(SupervisedClassifier classifier) {
            this.classifier = classifier;
        }

        @Override
        public double applyWithFeature(double[] feature) {
            // Only this class's probability is requested, so the full distribution is not
            // computed.
            return classifier.predictClassProbability(feature, classIndex);
        }

        @Override
        public double applyWithProbabilities(double[] probabilities) {
            // Reads this band's entry from the array shared among all bands for the pixel.
            return probabilities[classIndex];
        }

    }

}
