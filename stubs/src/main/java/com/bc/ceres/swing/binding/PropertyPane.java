package com.bc.ceres.swing.binding;

import com.bc.ceres.binding.Property;
import com.bc.ceres.swing.TableLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Stand-in for the framework's property pane: a panel with an editor, and its label, for every
 * property of a binding context.
 */
public class PropertyPane {

    private final BindingContext bindingContext;

    public PropertyPane(BindingContext bindingContext) {
        this.bindingContext = bindingContext;
    }

    public JPanel createPanel() {
        TableLayout layout = new TableLayout(2);
        layout.setTableFill(TableLayout.Fill.HORIZONTAL);
        layout.setTablePadding(3, 3);
        layout.setColumnWeightX(1, 1.0);
        JPanel panel = new JPanel(layout);
        int row = 0;
        for (Property property : bindingContext.getPropertySet().getProperties()) {
            JComponent[] components = PropertyEditorRegistry.getInstance().findPropertyEditor(property.getDescriptor())
                    .createComponents(property.getDescriptor(), bindingContext);
            if (components.length == 2) {
                panel.add(components[1]);
                panel.add(components[0]);
            } else {
                layout.setCellColspan(row, 0, 2);
                layout.setCellWeightX(row, 0, 1.0);
                panel.add(components[0]);
            }
            row++;
        }
        return panel;
    }
}
