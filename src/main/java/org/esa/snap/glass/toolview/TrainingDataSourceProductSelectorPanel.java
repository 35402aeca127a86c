/*
 * Wraps a source product selector so that choosing a new training product first offers to save an
 * unsaved trained model, then sends the new product to the form model controller and clears the
 * model. Two flags, set by the model-change and save-state callbacks, record whether a model
 * exists and whether it is saved. askWhetherToSaveModel reads them inside the combo box listener
 * before the selection is applied. The selector's initial product is sent to the controller once,
 * during construction.
 */
package org.esa.snap.glass.toolview;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.gpf.ui.SourceProductSelector;
import org.esa.beam.framework.ui.ModalDialog;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.util.io.BeamFileChooser;
import org.esa.beam.visat.VisatApp;
import org.esa.snap.glass.Model;
import org.esa.snap.glass.ModelIO;

/**
 * Lets the user select the training data source product and offers to save an
 * unsaved prediction model before the selection changes.
 */
public class TrainingDataSourceProductSelectorPanel extends AbstractPredictionPanel {

    private final FormModelController modelHandler;
    /**
     * Becomes true when a model arrives and false when the product changes; modelIsSaved keeps its
     * default false until the first save-state callback.
     */
    private boolean modelIsPresent;
    private boolean modelIsSaved;

    TrainingDataSourceProductSelectorPanel(FormModelController modelHandler) {
        super(modelHandler);
        this.modelHandler = modelHandler;
        modelIsPresent = false;
        initUI();
    }

    private void initUI() {
        setLayout(new BorderLayout());
        final SourceProductSelector sourceProductSelector = new SourceProductSelector(VisatApp.getApp(), "");/*I18N*/
        sourceProductSelector.initProducts();
        // Sends the preselected product so the controller has one before the user makes any
        // choice.
        modelHandler.update(FormModelController.PRODUCT_PROPERTY, sourceProductSelector.getSelectedProduct());
        final JComboBox productNameComboBox = sourceProductSelector.getProductNameComboBox();
        // Listeners already on the combo box, including any the selector added, are removed so
        // that only the listener below reacts to selection changes.
        final ActionListener[] actionListeners = productNameComboBox.getActionListeners();
        for (ActionListener actionListener : actionListeners) {
            productNameComboBox.removeActionListener(actionListener);
        }
        productNameComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The prompt must come before the model is cleared below, so saveModel still
                // writes the model that belonged to the previous product.
                askWhetherToSaveModel(productNameComboBox);
                final Product product = (Product) productNameComboBox.getSelectedItem();
                modelHandler.update(FormModelController.PRODUCT_PROPERTY, sourceProductSelector.getSelectedProduct()); 
                modelHandler.update(FormModelController.MODEL_PROPERTY, null);
                modelIsPresent = false;
                // Tooltip shows the file path for a product on disk, the display name for one
                // without a file, and a prompt when nothing is selected.
                if (product != null) {
                    if (product.getFileLocation() != null) {
                        productNameComboBox.setToolTipText(product.getFileLocation().getPath());
                    } else {
                        productNameComboBox.setToolTipText(product.getDisplayName());
                    }
                } else {
                    productNameComboBox.setToolTipText("Select a training data source product.");
                }
            }
        });
        final JButton productFileChooserButton = sourceProductSelector.getProductFileChooserButton();
        sourceProductSelector.getProductNameLabel().setText("Training data source product:");
        final JPanel trainingProductSelectorPanel = sourceProductSelector.createDefaultPanel();
        ((JPanel)trainingProductSelectorPanel.getComponent(1)).
                remove(productFileChooserButton);
        trainingProductSelectorPanel.setBorder(BorderFactory.createEmptyBorder());
        add(trainingProductSelectorPanel, BorderLayout.CENTER);
    }
    
    private void askWhetherToSaveModel(Component parent) {
        // Asks only when a model exists and is unsaved. Answering No or closing the dialog still
        // lets the selection change go ahead.
        if (modelIsPresent && !modelIsSaved) {
            ModalDialog warningDialog= new ModalDialog(UIUtils.getRootWindow(parent), "Prediction Tool - Warning", ModalDialog.ID_YES     | ModalDialog.ID_NO, "");
            JLabel warningLabel= new JLabel("<html>The trained prediction model has not been saved.<br>Do you want to save it now?");
            warningDialog.setContent(warningLabel);
            int show = warningDialog.show();
            if (show == ModalDialog.ID_YES){
                saveModel(parent);
            }
        }
    }

    /**
     * Cancelling the chooser writes nothing. A write failure is reported in a message dialog and a
     * stack trace, and the caller continues either way.
     */
    private void saveModel(Component parent) {
        Window rootWindow = UIUtils.getRootWindow(parent);
        final BeamFileChooser fileChooser = new BeamFileChooser();
        fileChooser.setDialogTitle("Save Prediction Model");
        fileChooser.setFileFilter(new ModelFileFilter());
        fileChooser.setCurrentFilename("PredictionModel.mod");
        final int result = fileChooser.showSaveDialog(rootWindow);
        if (JFileChooser.APPROVE_OPTION == result) { 
            final File selectedFile = fileChooser.getSelectedFile();
            try {
                ModelIO.writeModel(modelHandler.getModel(), selectedFile);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(rootWindow,"<html>Model could not be saved to "+selectedFile.getPath()+" .<br/>"+e.getMessage());
                e.printStackTrace();
            }
        }

    }
    
    @Override
    public void reactToModelChange(Model changedModel) {
        modelIsPresent = changedModel != null;
    }

    @Override
    public void reactToModelSaveStateChange(boolean modelIsSaved) {
        this.modelIsSaved = modelIsSaved;
    }

    
}
