/*
 * Contract for a pluggable model type: each implementation supplies a name and a category, default
 * settings and default application properties, and builds a Model from settings, source dimensions
 * and training areas.
 */
package org.esa.snap.glass.registration;

import com.bc.ceres.binding.PropertySet;

import org.esa.snap.glass.Model;
import org.esa.snap.glass.ModelApplicationProperties;
import org.esa.snap.glass.TrainingArea;
import org.esa.snap.glass.util.ModelException;

public interface ModelPlugin {
    String getName();

    Model createModel(PropertySet settings, String[] sourceDimensions, TrainingArea[] trainingAreas) throws ModelException;

    PropertySet getDefaultSettings();

    String getCategory();

    ModelApplicationProperties createDefaultModelApplicationProperties();
}
