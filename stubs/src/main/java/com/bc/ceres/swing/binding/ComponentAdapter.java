package com.bc.ceres.swing.binding;

import javax.swing.JComponent;

/**
 * Stand-in for the framework's component adapter: moves a property's value into Swing components
 * and back.
 */
public abstract class ComponentAdapter {

    private Binding binding;

    public Binding getBinding() { return binding; }
    public void setBinding(Binding binding) { this.binding = binding; }

    public abstract JComponent[] getComponents();

    public abstract void bindComponents();

    public abstract void unbindComponents();

    /**
     * Shows the property's current value in the components.
     */
    public abstract void adjustComponents();
}
