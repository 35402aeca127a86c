/*
 * Builds the editor for double[] properties: a two-column panel with one row per training area,
 * each row holding an optional label and a spinner. All spinners share the same range, start value
 * and step size, and SpinnersAdapter binds them together so the property holds one value per
 * spinner. The trainingAreaNames attribute sets the number of rows, and a single row is used when
 * that attribute is absent. Each label reads labelBeginning followed by the area name.
 */
package org.esa.snap.glass.util;

import com.bc.ceres.binding.PropertyDescriptor;
import com.bc.ceres.binding.ValueRange;
import com.bc.ceres.swing.TableLayout;
import com.bc.ceres.swing.binding.BindingContext;
import com.bc.ceres.swing.binding.ComponentAdapter;
import com.bc.ceres.swing.binding.PropertyEditor;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.esa.beam.util.StringUtils;

public class JSpinnersEditor extends PropertyEditor {

    @Override
    public boolean isValidFor(PropertyDescriptor propertyDescriptor) {
        Class<?> type = propertyDescriptor.getType();
        return double[].class.isAssignableFrom(type);
    }

    @Override
    public JComponent[] createComponents(PropertyDescriptor propertyDescriptor, BindingContext bindingContext) {
        // Returns the whole panel as one component, so the labels and spinners are laid out inside
        // it rather than by the caller.
        return new JComponent[] {
                createEditorComponent(propertyDescriptor, bindingContext)
        };
    }

    @Override
    public JComponent createEditorComponent(PropertyDescriptor propertyDescriptor, BindingContext bindingContext) {
        // Two columns: the left holds a label or spacer and the right holds the matching spinner.
        TableLayout tableLayout = new TableLayout(2);
        tableLayout.setTablePadding(2, 2);
        tableLayout.setTableFill(TableLayout.Fill.BOTH);
        tableLayout.setTableWeightX(1.0);

        JPanel editorComponent = new JPanel(tableLayout);

        ValueRange valueRange = propertyDescriptor.getValueRange();
        if (valueRange == null) {
            valueRange = new ValueRange(0.0,100.0);
        }

        String[] trainingAreaNames = (String[]) propertyDescriptor.getAttribute("trainingAreaNames");
        // Without training area names, exactly one spinner is created.
        int numberOfTrainingAreas = 1;
        if(trainingAreaNames != null) {
            numberOfTrainingAreas = trainingAreaNames.length;
        }

        // The descriptor's default must be a single Double, although the property holds an array;
        // every spinner starts from this same value.
        double defaultValue = (double) propertyDescriptor.getDefaultValue();
        if(Double.isNaN(defaultValue)) {
            defaultValue = ((valueRange.getMin() + valueRange.getMax()) / 2.0);
        }

        // Same stepSize rule as JSpinnerEditor: it must be a Double, and NaN gives (max - min) /
        // 100.
        double stepSize = (double) propertyDescriptor.getAttribute("stepSize");
        if(Double.isNaN(stepSize)) {
            stepSize = (valueRange.getMax() - valueRange.getMin()) / 100.0;
        }

        JSpinner[] spinners = new JSpinner[numberOfTrainingAreas];

        String labelBeginning = (String) propertyDescriptor.getAttribute("labelBeginning");

        for(int i=0;i<spinners.length;i++) {
            // A label is added only when both the prefix and this area's name are non-empty;
            // otherwise a spacer fills the left cell so the spinner still lands in the right
            // column.
            if (StringUtils.isNotNullAndNotEmpty(labelBeginning) && trainingAreaNames != null && StringUtils.isNotNullAndNotEmpty(trainingAreaNames[i])) {
                editorComponent.add(new JLabel(labelBeginning + trainingAreaNames[i]));
            } else {
                editorComponent.add(tableLayout.createVerticalSpacer());
            }

            // Each spinner gets its own model; if they shared one, all spinners would show the
            // same value.
            spinners[i] = new JSpinner(new SpinnerNumberModel(defaultValue, valueRange.getMin(), valueRange.getMax(), stepSize));
            editorComponent.add(spinners[i]);
        }

        // One adapter covers all spinners, so a change to any of them updates the whole array
        // property.
        ComponentAdapter adapter = new SpinnersAdapter(spinners);
        bindingContext.bind(propertyDescriptor.getName(), adapter);

        return editorComponent;
    }
}
