package com.bc.ceres.swing.binding;

import com.bc.ceres.binding.PropertyDescriptor;

import javax.swing.JComponent;

/**
 * Stand-in for the framework's property editor: makes the Swing components that edit a property.
 */
public abstract class PropertyEditor {

    public boolean isValidFor(PropertyDescriptor propertyDescriptor) {
        return false;
    }

    public JComponent[] createComponents(PropertyDescriptor propertyDescriptor, BindingContext bindingContext) {
        return new JComponent[]{createEditorComponent(propertyDescriptor, bindingContext)};
    }

    public abstract JComponent createEditorComponent(PropertyDescriptor propertyDescriptor, BindingContext bindingContext);
}
