package com.bc.ceres.swing.binding;

import com.bc.ceres.binding.ConversionException;
import com.bc.ceres.binding.ConverterRegistry;
import com.bc.ceres.binding.PropertyDescriptor;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Stand-in for the framework's property editor registry: the editor named by a descriptor's
 * "propertyEditor" attribute, else a check box for booleans and a text field for everything else
 * (texts converted by the ConverterRegistry).
 */
public class PropertyEditorRegistry {

    private static final PropertyEditorRegistry INSTANCE = new PropertyEditorRegistry();

    public static PropertyEditorRegistry getInstance() {
        return INSTANCE;
    }

    public PropertyEditor findPropertyEditor(PropertyDescriptor descriptor) {
        Object editor = descriptor.getAttribute("propertyEditor");
        if (editor instanceof PropertyEditor) {
            return (PropertyEditor) editor;
        }
        // Booleans get a check box and everything else a text field; the framework registry has
        // further editors, such as combo boxes for value sets.
        Class<?> type = descriptor.getType();
        return type == boolean.class || type == Boolean.class ? new CheckBoxEditor() : new TextFieldEditor();
    }

    /**
     * An editor and its label.
     */
    private abstract static class LabelledEditor extends PropertyEditor {
        @Override
        public boolean isValidFor(PropertyDescriptor propertyDescriptor) {
            return true;
        }

        @Override
        public JComponent[] createComponents(PropertyDescriptor descriptor, BindingContext bindingContext) {
            return new JComponent[]{createEditorComponent(descriptor, bindingContext), new JLabel(descriptor.getName() + ":")};
        }
    }

    private static class CheckBoxEditor extends LabelledEditor {
        @Override
        public JComponent createEditorComponent(PropertyDescriptor descriptor, BindingContext bindingContext) {
            JCheckBox checkBox = new JCheckBox();
            bindingContext.bind(descriptor.getName(), new ComponentAdapter() {
                @Override public JComponent[] getComponents() { return new JComponent[]{checkBox}; }
                @Override public void bindComponents() { checkBox.addActionListener(e -> getBinding().setPropertyValue(checkBox.isSelected())); }
                @Override public void unbindComponents() { }
                @Override public void adjustComponents() { checkBox.setSelected(Boolean.TRUE.equals(getBinding().getPropertyValue())); }
            });
            return checkBox;
        }
    }

    private static class TextFieldEditor extends LabelledEditor {
        @Override
        public JComponent createEditorComponent(PropertyDescriptor descriptor, BindingContext bindingContext) {
            JTextField textField = new JTextField();
            bindingContext.bind(descriptor.getName(), new ComponentAdapter() {
                @Override public JComponent[] getComponents() { return new JComponent[]{textField}; }
                @Override public void bindComponents() {
                    textField.addActionListener(e -> commit());
                    textField.addFocusListener(new java.awt.event.FocusAdapter() {
                        @Override public void focusLost(java.awt.event.FocusEvent e) { commit(); }
                    });
                }
                @Override public void unbindComponents() { }
                @Override public void adjustComponents() {
                    try {
                        textField.setText(ConverterRegistry.getInstance().format(getBinding().getPropertyValue(), null));
                    } catch (ConversionException e) {
                        textField.setText("");
                    }
                }

                private void commit() {
                    try {
                        getBinding().setPropertyValue(ConverterRegistry.getInstance().parse(textField.getText(), descriptor.getType(), null));
                    } catch (ConversionException e) {
                        adjustComponents();
                    }
                }
            });
            return textField;
        }
    }
}
