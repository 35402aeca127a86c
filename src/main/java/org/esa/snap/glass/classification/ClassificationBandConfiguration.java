/*
 * Defines an output band that holds, for each pixel, the index of the predicted class, stored as
 * signed 8-bit integers with -1 as no-data. The index coding labels each index with the training
 * area at that position in the model's array, and the image info gives each index that area's
 * color. createApplier accepts only a SupervisedClassifier and wraps it, so each pixel's value
 * comes either from its feature vector or from class probabilities computed beforehand.
 */
package org.esa.snap.glass.classification;

import java.awt.Color;

import org.esa.beam.framework.datamodel.ColorPaletteDef;
import org.esa.beam.framework.datamodel.ImageInfo;
import org.esa.beam.framework.datamodel.IndexCoding;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.snap.glass.BandModelApplier;
import org.esa.snap.glass.Model;
import org.esa.snap.glass.OutputBandConfiguration;
import org.esa.snap.glass.TrainingArea;
import org.esa.snap.glass.util.ModelException;

public class ClassificationBandConfiguration extends OutputBandConfiguration {

    public ClassificationBandConfiguration(String name, String description) {
        super(name, description);
    }

    @Override
    public int getDataType() {
        // A signed byte holds class indices 0 to 127 as well as the no-data value -1.
        return ProductData.TYPE_INT8;
    }

    @Override
    public double getNoData() {
        // Indices from getIndexCoding start at 0, so -1 never matches a real class.
        return -1.0;
    }

    @Override
    public IndexCoding getIndexCoding(String bandName, Model model) {
        IndexCoding indexCoding = new IndexCoding(bandName);

        TrainingArea[] trainingAreas = model.getTrainingAreas();
        // The sample value is the array position, so areas [water, forest] give water=0 and
        // forest=1, the same order the classifier's predicted indices follow.
        for (int i = 0; i < trainingAreas.length; i++) {
            String targetClass = trainingAreas[i].getLabel();
            indexCoding.addIndex(targetClass, i, "Classified as " + targetClass);
        }

        return indexCoding;
    }

    @Override
    public ImageInfo createImageInfo(IndexCoding indexCoding, Model model) {
        int sampleCount = indexCoding.getSampleCount();
        ColorPaletteDef.Point[] points = new ColorPaletteDef.Point[sampleCount];
        // Sample i is matched to training area i for its color, which holds only when indexCoding
        // was built by getIndexCoding from the same model.
        for (int i = 0; i < sampleCount; i++) {
            String name = indexCoding.getSampleName(i);
            int value = indexCoding.getSampleValue(i);
            Color color = model.getTrainingAreas()[i].getColor();
            points[i] = new ColorPaletteDef.Point(value, color, name);
        }
        // a palette needs at least two points, so a single class is duplicated
        if (sampleCount == 1) {
            // The copy keeps the same value, color and name, so the only class still shows in its
            // own color.
            ColorPaletteDef.Point point = points[0];
            points = new ColorPaletteDef.Point[2];
            points[0] = point;
            points[1] = point.createClone();
        }

        return new ImageInfo(new ColorPaletteDef(points, points.length));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ClassificationBandConfiguration)) {
            return false;
        }
        ClassificationBandConfiguration other = (ClassificationBandConfiguration) obj;
        // Only name and description are compared, since this band type has no other settings.
        return getName().equals(other.getName()) && getDescription().equals(other.getDescription());
    }

    @Override
    public BandModelApplier createApplier(Model model) throws ModelException {
        // Class indices can come only from a supervised classifier, so any other model fails here,
        // when the applier is created, rather than later for each pixel.
        if (!(model instanceof SupervisedClassifier)) {
            throw new ModelException("Model is not a supervised classifier");
        }
        return new ClassificationApplier((SupervisedClassifier) model);
    }

    private class ClassificationApplier implements BandModelApplier {

        private final SupervisedClassifier classifier;

        private ClassificationApplier(SupervisedClassifier classifier) {
            this.classifier = classifier;
        }

        @Override
        public double applyWithFeature(double[] feature) {
            // Works from the raw feature vector when no probabilities were computed in advance.
            return classifier.predictClassIndexFromFeature(feature);
        }

        @Override
        public double applyWithProbabilities(double[] probabilities) {
            // Picks the class from probabilities that SupervisedClassificationApplier computes
            // once per pixel and shares among all bands.
            return classifier.predictClassIndexFromProbabilities(probabilities);
        }

    }

}
