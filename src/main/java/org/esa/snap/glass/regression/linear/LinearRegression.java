/*
 * Linear regression model that holds the chosen source dimension names and training areas and
 * reports them back through the Model accessors. Instances are built by its plugin. The model
 * declares a single training pass and exposes no default output bands or info descriptors. Its
 * application properties carry only the model name with an empty property container.
 */
package org.esa.snap.glass.regression.linear;

import com.bc.ceres.binding.PropertyContainer;

import org.esa.snap.glass.ModelApplicationProperties;
import org.esa.snap.glass.ModelApplier;
import org.esa.snap.glass.ModelInfoDescriptor;
import org.esa.snap.glass.OutputBandConfiguration;
import org.esa.snap.glass.TrainingArea;
import org.esa.snap.glass.regression.Regression;
import org.esa.snap.glass.util.ModelException;

public class LinearRegression extends Regression {

    /**
     * Shared with the plugin so both report the same model name; the registry looks plugins up by
     * this exact string.
     */
    static final String NAME = "Linear Regression";

    private final String[] sourceDimensions;
    private final TrainingArea[] trainingAreas;

    /**
     * Package-private so instances come from the plugin; the arrays are stored as given, not
     * copied, so later changes by the caller show here.
     */
    LinearRegression(String[] sourceDimensions, TrainingArea[] trainingAreas) {
        this.sourceDimensions = sourceDimensions;
        this.trainingAreas = trainingAreas;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getCategory() {
        return "Regression";
    }

    @Override
    public void train(int pass, int index, double[] feature) throws ModelException {

    }

    @Override
    public void finishPass(int pass) throws ModelException {

    }

    @Override
    public String[] getSourceDimensionNames() {
        return sourceDimensions;
    }

    /**
     * Builds a fresh array of labels in training-area order, so index i names area i; a null area
     * entry would raise NullPointerException.
     */
    @Override
    public String[] getTrainingAreaNames() {
        String[] trainingAreaNames = new String[trainingAreas.length];
        for (int i = 0; i < trainingAreaNames.length; i++) {
            trainingAreaNames[i] = trainingAreas[i].getLabel();
        }
        return trainingAreaNames;
    }

    @Override
    public String[] getTrainingAreaMaskNames() {
        String[] trainingAreaMaskNames = new String[trainingAreas.length];
        for (int i = 0; i < trainingAreaMaskNames.length; i++) {
            trainingAreaMaskNames[i] = trainingAreas[i].getMaskName();
        }
        return trainingAreaMaskNames;
    }

    @Override
    public TrainingArea[] getTrainingAreas() {
        return trainingAreas;
    }

    @Override
    public int getNumberOfPasses() {
        return 1;
    }

    @Override
    public ModelApplicationProperties getModelApplicationProperties() {
        return new ModelApplicationProperties(NAME, new PropertyContainer());
    }

    @Override
    public void setModelApplicationProperties(ModelApplicationProperties modelApplicationProperties) throws ModelException {

    }

    @Override
    public OutputBandConfiguration[] getDefaultOutputBandConfigurations() {
        return new OutputBandConfiguration[0];
    }

    @Override
    public ModelApplier createModelApplier(OutputBandConfiguration[] outputBandConfigurations) throws ModelException {
        return new ModelApplier() {
            @Override
            public double[] apply(double[] feature) {
                return new double[0];
            }
        };
    }

    @Override
    public ModelInfoDescriptor[] getInfoDescriptors() {
        return new ModelInfoDescriptor[0];
    }
}
