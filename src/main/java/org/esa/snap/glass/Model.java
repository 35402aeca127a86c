package org.esa.snap.glass;

import org.esa.snap.glass.util.ModelException;

import java.io.Serializable;

/**
 * A model trained from the features of a product's training areas, in one or more passes, and
 * applied feature by feature to give the values of its output bands. Models are saved by
 * serialization (see ModelIO).
 */
public interface Model extends Serializable {

    String getName();

    String getCategory();

    /**
     * Incorporates the feature of one pixel of the training area at the given index.
     */
    void train(int pass, int trainingAreaIndex, double[] feature) throws ModelException;

    void finishPass(int pass) throws ModelException;

    int getNumberOfPasses();

    String[] getSourceDimensionNames();

    String[] getTrainingAreaNames();

    String[] getTrainingAreaMaskNames();

    TrainingArea[] getTrainingAreas();

    ModelApplicationProperties getModelApplicationProperties();

    void setModelApplicationProperties(ModelApplicationProperties modelApplicationProperties) throws ModelException;

    OutputBandConfiguration[] getDefaultOutputBandConfigurations();

    ModelApplier createModelApplier(OutputBandConfiguration[] outputBandConfigurations) throws ModelException;

    ModelInfoDescriptor[] getInfoDescriptors();
}
