package org.esa.beam.framework.gpf.ui;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import java.awt.GridLayout;
import java.io.File;

/**
 * Stand-in for the framework's target product selector: the target product's name, whether it is
 * saved, and the directory it is saved to.
 */
public class TargetProductSelector {

    private final Model model = new Model();
    private final JTextField nameField = new JTextField();
    private final JTextField directoryField = new JTextField();
    private final JCheckBox saveCheckBox = new JCheckBox("Save as TIFF");

    public TargetProductSelector() {
        follow(nameField, () -> model.productName = nameField.getText());
        follow(directoryField, () -> model.productDir = new File(directoryField.getText()));
        saveCheckBox.addActionListener(e -> model.saveToFileSelected = saveCheckBox.isSelected());
        directoryField.setText(model.productDir.getPath());
    }

    private static void follow(JTextField field, Runnable update) {
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override public void insertUpdate(DocumentEvent e) { update.run(); }
            @Override public void removeUpdate(DocumentEvent e) { update.run(); }
            @Override public void changedUpdate(DocumentEvent e) { update.run(); }
        });
    }

    public Model getModel() {
        return model;
    }

    public JPanel createDefaultPanel() {
        JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
        panel.add(new JLabel("Target product name:"));
        panel.add(nameField);
        panel.add(new JLabel("Directory:"));
        panel.add(directoryField);
        panel.add(saveCheckBox);
        return panel;
    }

    /**
     * What the selector shows, kept in step with its fields.
     */
    public class Model {
        private String productName = "";
        private File productDir = new File(System.getProperty("user.dir"));
        private boolean saveToFileSelected;

        public String getProductName() { return productName; }
        public void setProductName(String productName) { this.productName = productName; nameField.setText(productName); }
        public File getProductDir() { return productDir; }
        public void setProductDir(File productDir) { this.productDir = productDir; directoryField.setText(productDir.getPath()); }
        public boolean isSaveToFileSelected() { return saveToFileSelected; }
        public void setSaveToFileSelected(boolean selected) { saveToFileSelected = selected; saveCheckBox.setSelected(selected); }

        public File getProductFile() {
            return new File(productDir, productName + ".tif");
        }
    }
}
