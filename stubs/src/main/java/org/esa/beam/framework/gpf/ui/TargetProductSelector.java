package org.esa.beam.framework.gpf.ui;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import java.awt.GridLayout;
import java.io.File;

/**
 * Stand-in for the framework's target product selector: the target product's name, whether it is
 * saved (as TIFF, the only format here) and opened, and the directory it is saved to.
 */
public class TargetProductSelector {

    private final Model model = new Model();
    private final JLabel productNameLabel = new JLabel("Target product name:");
    private final JTextField productNameTextField = new JTextField();
    private final JLabel productDirLabel = new JLabel("Directory:");
    private final JTextField productDirTextField = new JTextField();
    private final JButton productDirChooserButton = new JButton("...");
    /**
     * Only TIFF is offered here, where the framework's selector lists the formats of the installed
     * product writers.
     */
    private final JComboBox<String> formatNameComboBox = new JComboBox<>(new String[]{"TIFF"});
    private final JCheckBox saveToFileCheckBox = new JCheckBox("Save as TIFF");
    /**
     * The open-in-application choice is never copied into the model in this stub, which has no
     * such property, unlike the framework's model.
     */
    private final JCheckBox openInAppCheckBox = new JCheckBox("Open in application", true);

    public TargetProductSelector() {
        follow(productNameTextField, () -> model.productName = productNameTextField.getText());
        follow(productDirTextField, () -> model.productDir = new File(productDirTextField.getText()));
        saveToFileCheckBox.addActionListener(e -> model.saveToFileSelected = saveToFileCheckBox.isSelected());
        productDirTextField.setText(model.productDir.getPath());
        productDirChooserButton.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(model.productDir);
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showDialog(productDirChooserButton, "Select") == JFileChooser.APPROVE_OPTION) {
                model.setProductDir(chooser.getSelectedFile());
            }
        });
    }

    private static void follow(JTextField field, Runnable update) {
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override public void insertUpdate(DocumentEvent e) { update.run(); }
            @Override public void removeUpdate(DocumentEvent e) { update.run(); }
            @Override public void changedUpdate(DocumentEvent e) { update.run(); }
        });
    }

    public Model getModel() { return model; }
    public JLabel getProductNameLabel() { return productNameLabel; }
    public JTextField getProductNameTextField() { return productNameTextField; }
    public JLabel getProductDirLabel() { return productDirLabel; }
    public JTextField getProductDirTextField() { return productDirTextField; }
    public JButton getProductDirChooserButton() { return productDirChooserButton; }
    public JComboBox<String> getFormatNameComboBox() { return formatNameComboBox; }
    public JCheckBox getSaveToFileCheckBox() { return saveToFileCheckBox; }
    public JCheckBox getOpenInAppCheckBox() { return openInAppCheckBox; }

    public void setEnabled(boolean enabled) {
        for (JComponent component : new JComponent[]{productNameLabel, productNameTextField, productDirLabel, productDirTextField,
                productDirChooserButton, formatNameComboBox, saveToFileCheckBox, openInAppCheckBox}) {
            component.setEnabled(enabled);
        }
    }

    public JPanel createDefaultPanel() {
        JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
        panel.add(productNameLabel);
        panel.add(productNameTextField);
        panel.add(productDirLabel);
        JPanel directory = new JPanel(new java.awt.BorderLayout());
        directory.add(productDirTextField, java.awt.BorderLayout.CENTER);
        directory.add(productDirChooserButton, java.awt.BorderLayout.EAST);
        panel.add(directory);
        panel.add(saveToFileCheckBox);
        panel.add(formatNameComboBox);
        panel.add(openInAppCheckBox);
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
        public void setProductName(String productName) { this.productName = productName; productNameTextField.setText(productName); }
        public File getProductDir() { return productDir; }
        public void setProductDir(File productDir) { this.productDir = productDir; productDirTextField.setText(productDir.getPath()); }
        public boolean isSaveToFileSelected() { return saveToFileSelected; }
        public void setSaveToFileSelected(boolean selected) { saveToFileSelected = selected; saveToFileCheckBox.setSelected(selected); }

        public File getProductFile() {
            // The extension is always .tif here, whereas the framework derives it from the
            // selected format.
            return new File(productDir, productName + ".tif");
        }
    }
}
