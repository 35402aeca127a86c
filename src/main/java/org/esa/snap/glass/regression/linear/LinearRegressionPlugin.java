/*
 * Registers linear regression as a model plugin: it reports the model's name under the
 * "Regression" category and creates LinearRegression instances.
 */
package org.esa.snap.glass.regression.linear;

import com.bc.ceres.binding.PropertyContainer;
import com.bc.ceres.binding.PropertySet;

import org.esa.snap.glass.Model;
import org.esa.snap.glass.ModelApplicationProperties;
import org.esa.snap.glass.TrainingArea;
import org.esa.snap.glass.registration.ModelPlugin;
import org.esa.snap.glass.util.ModelException;

public class LinearRegressionPlugin implements ModelPlugin {

    @Override
    public String getName() {
        return LinearRegression.NAME;
    }

    @Override
    public Model createModel(PropertySet settings, String[] sourceDimensions, TrainingArea[] trainingAreas) throws ModelException {
        return new LinearRegression(sourceDimensions, trainingAreas);
    }

    /**
     * Offers an empty property container, so linear regression has no user-tunable settings.
     */
    @Override
    public PropertySet getDefaultSettings() {
        return new PropertyContainer();
    }

    @Override
    public String getCategory() {
        return "Regression";
    }

    @Override
    public ModelApplicationProperties createDefaultModelApplicationProperties() {
        return new ModelApplicationProperties(LinearRegression.NAME, new PropertyContainer());
    }
}
