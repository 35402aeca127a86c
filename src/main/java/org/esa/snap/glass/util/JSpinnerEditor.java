/*
 * Provides a single spinner as the editor for double-valued properties. It builds a number model
 * from the property's value range, default and step size, then binds the spinner to the property
 * by name. A missing range becomes 0..100, and a NaN default becomes the midpoint of the range.
 */
package org.esa.snap.glass.util;

import com.bc.ceres.binding.PropertyDescriptor;
import com.bc.ceres.binding.ValueRange;
import com.bc.ceres.swing.binding.BindingContext;
import com.bc.ceres.swing.binding.ComponentAdapter;
import com.bc.ceres.swing.binding.PropertyEditor;
import com.bc.ceres.swing.binding.internal.SpinnerAdapter;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class JSpinnerEditor extends PropertyEditor {

    @Override
    public boolean isValidFor(PropertyDescriptor propertyDescriptor) {
        Class<?> type = propertyDescriptor.getType();
        // Accepts both the primitive double type and Double.
        return double.class.equals(type) || Double.class.isAssignableFrom(type);
    }

    @Override
    public JComponent createEditorComponent(PropertyDescriptor propertyDescriptor, BindingContext bindingContext) {

        ValueRange valueRange = propertyDescriptor.getValueRange();
        if (valueRange == null) {
            valueRange = new ValueRange(0.0,100.0);
        }

        // The default must be a Double for this unboxing cast; a NaN default is replaced by the
        // midpoint, e.g. 50.0 for 0..100.
        double defaultValue = (double) propertyDescriptor.getDefaultValue();
        if(Double.isNaN(defaultValue)) {
            defaultValue = ((valueRange.getMin() + valueRange.getMax()) / 2.0);
        }

        // The stepSize attribute must be set as a Double, since it is unboxed. NaN falls back to
        // (max - min) / 100, e.g. 1.0 for 0..100.
        double stepSize = (double) propertyDescriptor.getAttribute("stepSize");
        if(Double.isNaN(stepSize)) {
            stepSize = (valueRange.getMax() - valueRange.getMin()) / 100.0;
        }

        // SpinnerNumberModel rejects a start value outside min..max with an
        // IllegalArgumentException, so the default must lie within the range.
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(defaultValue, valueRange.getMin(), valueRange.getMax(), stepSize));

        ComponentAdapter adapter = new SpinnerAdapter(spinner);
        // SpinnerAdapter keeps the spinner and the named property value in step once they are
        // bound.
        bindingContext.bind(propertyDescriptor.getName(), adapter);

        return spinner;
    }
}
