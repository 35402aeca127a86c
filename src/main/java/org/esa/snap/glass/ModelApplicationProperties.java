package org.esa.snap.glass;

import com.bc.ceres.binding.PropertySet;

/**
 * The settings with which a model is applied, such as per-class probability thresholds; which
 * parameters there are depends on the model named.
 */
public class ModelApplicationProperties {

    public final String name;
    public final PropertySet parameters;

    public ModelApplicationProperties(String name, PropertySet parameters) {
        this.name = name;
        this.parameters = parameters;
    }
}
