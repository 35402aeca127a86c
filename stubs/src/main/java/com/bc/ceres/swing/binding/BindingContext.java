package com.bc.ceres.swing.binding;

import com.bc.ceres.binding.PropertySet;

/**
 * Stand-in for the framework's binding context: binds the properties of a property set to Swing
 * components.
 */
public class BindingContext {

    private final PropertySet propertySet;

    public BindingContext(PropertySet propertySet) {
        this.propertySet = propertySet;
    }

    public PropertySet getPropertySet() {
        return propertySet;
    }

    public Binding bind(String propertyName, ComponentAdapter componentAdapter) {
        Binding binding = new Binding(this, propertyName, componentAdapter);
        componentAdapter.setBinding(binding);
        componentAdapter.bindComponents();
        componentAdapter.adjustComponents();
        return binding;
    }
}
