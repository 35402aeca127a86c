package com.bc.ceres.swing.binding;

/**
 * Stand-in for the framework's binding: joins one property of a binding context to the
 * components of an adapter.
 */
public class Binding {

    private final BindingContext context;
    private final String propertyName;
    private final ComponentAdapter componentAdapter;

    Binding(BindingContext context, String propertyName, ComponentAdapter componentAdapter) {
        this.context = context;
        this.propertyName = propertyName;
        this.componentAdapter = componentAdapter;
    }

    public BindingContext getContext() { return context; }
    public String getPropertyName() { return propertyName; }
    public ComponentAdapter getComponentAdapter() { return componentAdapter; }

    public Object getPropertyValue() {
        return context.getPropertySet().getValue(propertyName);
    }

    /**
     * Sets the property from the components; a refused value puts the components back.
     */
    public void setPropertyValue(Object value) {
        try {
            context.getPropertySet().setValue(propertyName, value);
        } catch (IllegalArgumentException e) {
            componentAdapter.adjustComponents();
        }
    }
}
