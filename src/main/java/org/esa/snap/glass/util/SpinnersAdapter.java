/*
 * Binds an array of spinners to one double[] property, with one element per spinner.
 * bindComponents rebuilds every spinner's model from the property's range, step size and current
 * values, then starts listening. A change in any spinner writes a newly built array of all spinner
 * values to the property. adjustComponents copies property values back into the spinners.
 * bindComponents reads the binding, so it can only run once the adapter is bound.
 */
package org.esa.snap.glass.util;

import com.bc.ceres.binding.PropertyDescriptor;
import com.bc.ceres.binding.ValueRange;
import com.bc.ceres.swing.binding.ComponentAdapter;

import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SpinnersAdapter extends ComponentAdapter implements ChangeListener {

    /**
     * Spinner i matches element i of the property array.
     */
    final JSpinner[] spinners;

    public SpinnersAdapter(JSpinner[] spinners) {
        this.spinners = spinners;
    }

    public JComponent[] getComponents() {
        return spinners;
    }

    public void bindComponents() {
        // The models are rebuilt before any listener is added.
        updateSpinnersModel();
        for(JSpinner spinner : spinners) {
            spinner.addChangeListener(this);
        }
    }

    public void unbindComponents() {
        for(JSpinner spinner : spinners) {
            spinner.removeChangeListener(this);
        }
    }

    public void adjustComponents() {
        // Values are copied index by index; a null property value leaves the spinners unchanged.
        double[] values = (double[]) getBinding().getPropertyValue();
        if(values != null) {
            for(int i=0; i<values.length;i++) {
                spinners[i].setValue(values[i]);
            }
        }
    }

    @Override
    public void stateChanged(ChangeEvent evt) {
        double[] newValues = new double[spinners.length];
        for(int i=0;i<spinners.length;i++) {
            // Each model value is unboxed into a new array, so the property never reuses an
            // earlier array.
            newValues[i] = (double) spinners[i].getValue();
        }

        getBinding().setPropertyValue(newValues);
    }

    private void updateSpinnersModel() {
        PropertyDescriptor propertyDescriptor = getBinding().getContext().getPropertySet().getDescriptor(getBinding().getPropertyName());
        ValueRange valueRange = propertyDescriptor.getValueRange();
        if(valueRange == null) {
            valueRange = new ValueRange(0.0, 100.0);
        }

        // With no current value, every spinner starts at the descriptor's default, which must be a
        // Double for this cast.
        double[] propertyValues = (double[]) getBinding().getPropertyValue();
        if(propertyValues == null) {
            propertyValues = new double[spinners.length];
            Arrays.fill(propertyValues,(double) propertyDescriptor.getDefaultValue());
        }

        // Same fallback as the editors: NaN gives (max - min) / 100, e.g. 1.0 for 0..100.
        double stepSize = (double) propertyDescriptor.getAttribute("stepSize");
        if(Double.isNaN(stepSize)) {
            stepSize = (valueRange.getMax() - valueRange.getMin()) / 100.0;
        }

        for(int i=0;i<spinners.length;i++) {
            // Replacing each model applies the property's range and step size, with the same
            // fallbacks that the editors use.
            spinners[i].setModel(new SpinnerNumberModel(propertyValues[i], valueRange.getMin(), valueRange.getMax(), stepSize));
        }
    }
}
