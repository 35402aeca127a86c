/*
 * Registers the maximum-likelihood classifier: it creates models from source dimension names and
 * training areas and describes the single application setting, a per-class threshold array. The
 * model's getModelApplicationProperties starts from the properties built here and fills in the
 * class names and values.
 */
package org.esa.snap.glass.classification.maxlik;

import com.bc.ceres.binding.Property;
import com.bc.ceres.binding.PropertyContainer;
import com.bc.ceres.binding.PropertyDescriptor;
import com.bc.ceres.binding.PropertySet;
import com.bc.ceres.binding.ValueRange;
import com.bc.ceres.binding.accessors.DefaultPropertyAccessor;

import org.esa.snap.glass.ModelApplicationProperties;
import org.esa.snap.glass.TrainingArea;
import org.esa.snap.glass.registration.ModelPlugin;
import org.esa.snap.glass.util.JSpinnersEditor;
import org.esa.snap.glass.util.ModelException;

public class MaximumLikelihoodClassifierPlugin implements ModelPlugin {

    @Override
    public String getName() {
        return MaximumLikelihoodClassifier.NAME;
    }

    @Override
    public MaximumLikelihoodClassifier createModel(PropertySet settings, String[] sourceDimensions, TrainingArea[] targetClasses) throws ModelException {
        if(settings == null){
            throw new ModelException("Property set must not be null");
        }
        return new MaximumLikelihoodClassifier(sourceDimensions, targetClasses);
    }

    @Override
    public PropertySet getDefaultSettings() {
        // Empty because the model takes no training settings.
        return new PropertyContainer();
    }

    @Override
    public String getCategory() {
        return "Supervised Classification";
    }

    @Override
    public ModelApplicationProperties createDefaultModelApplicationProperties() {
        final PropertySet modelPropertySet = new PropertyContainer();

        final PropertyDescriptor thresholdPropertyDescriptor = new PropertyDescriptor(MaximumLikelihoodClassifier.PROBABILITY_THRESHOLDS, double[].class);
        thresholdPropertyDescriptor.setDefaultConverter();
        // Each value is a confidence in [0, 1], both ends included. The classifier uses 1 − value
        // as the probability threshold and the chi-squared quantile of the value as the
        // squared-distance threshold.
        thresholdPropertyDescriptor.setValueRange(new ValueRange(0, 1, true, true));
        thresholdPropertyDescriptor.setAttribute("stepSize", 0.05);
        final double defaultValue = 0.5;
        // A scalar default on an array property; the classifier copies it into one entry per
        // class.
        thresholdPropertyDescriptor.setDefaultValue(defaultValue);
        thresholdPropertyDescriptor.setAttribute("labelBeginning", "Probability threshold for ");
        // Placeholder holding one null name; the classifier overwrites it with its training area
        // names.
        thresholdPropertyDescriptor.setAttribute("trainingAreaNames", new String[1]);
        thresholdPropertyDescriptor.setAttribute("propertyEditor", new JSpinnersEditor());

        thresholdPropertyDescriptor.setDescription("<html>Sets the minimum probability for a class.<br/>"+
                "Only pixels with a probability higher than this value will be<br/>considered members of the class.</html>");
        final Property thresholdProperty = new Property(thresholdPropertyDescriptor, new DefaultPropertyAccessor());
        modelPropertySet.addProperty(thresholdProperty);

        return new ModelApplicationProperties(MaximumLikelihoodClassifier.NAME, modelPropertySet);
    }
}
