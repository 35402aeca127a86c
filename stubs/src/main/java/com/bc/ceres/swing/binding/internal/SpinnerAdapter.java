package com.bc.ceres.swing.binding.internal;

import com.bc.ceres.swing.binding.ComponentAdapter;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.event.ChangeListener;

/**
 * Stand-in for the framework's spinner adapter: binds a property to a spinner.
 */
public class SpinnerAdapter extends ComponentAdapter {

    private final JSpinner spinner;
    private final ChangeListener listener = e -> getBinding().setPropertyValue(((JSpinner) e.getSource()).getValue());

    public SpinnerAdapter(JSpinner spinner) {
        this.spinner = spinner;
    }

    @Override public JComponent[] getComponents() { return new JComponent[]{spinner}; }
    @Override public void bindComponents() { spinner.addChangeListener(listener); }
    @Override public void unbindComponents() { spinner.removeChangeListener(listener); }

    @Override
    public void adjustComponents() {
        Object value = getBinding().getPropertyValue();
        if (value != null) {
            spinner.setValue(value);
        }
    }
}
