/*
 * Builds a vertical column of tool buttons that open, save and show information about a prediction
 * model, plus a help button. Loading reads a model file and accepts it only when the current
 * product has every source band and training area mask it names; the model is then pushed into the
 * form controller. Saving writes the controller's current model. Button enablement follows the
 * controller: opening needs a product, and saving and the info dialog need a model. The info
 * dialog is created on first use and refreshed on later model changes.
 */
package org.esa.snap.glass.toolview;

import com.bc.ceres.swing.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.esa.beam.framework.datamodel.Mask;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductNodeGroup;
import org.esa.beam.framework.help.HelpSys;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.application.PageComponentDescriptor;
import org.esa.beam.framework.ui.application.support.AbstractToolView;
import org.esa.beam.framework.ui.tool.ToolButtonFactory;
import org.esa.snap.glass.Model;
import org.esa.snap.glass.ModelIO;
import org.esa.snap.glass.util.PredictionModelFileChooser;

/**
 * Panel containing buttons to open, save and inspect a model.
 */
public class SideButtonPanel extends AbstractPredictionPanel {

    /**
     * Controller holding the current product and model; both reads and updates go through it.
     */
    private final FormModelController modelHandler;
    private final AbstractToolView toolView;
    private AbstractButton saveModelButton;
    private AbstractButton openModelButton;
    private AbstractButton showModelInfoButton;

    /**
     * Created on first request and reused, so later model changes can refresh a dialog that was
     * already shown.
     */
    private ModelInfoDialog modelInfoDialog;

    SideButtonPanel(AbstractToolView toolView, FormModelController modelHandler) {
        super(modelHandler);
        this.modelHandler = modelHandler;
        this.toolView = toolView;
        initUI();
    }

    private void initUI() {
        final AbstractButton helpButton = ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/Help22.png"), false);
        helpButton.setName("helpButton");
        helpButton.setToolTipText("Help.");
        PageComponentDescriptor descriptor = toolView.getDescriptor();
        // Help is wired to the button and the help key only when the tool view descriptor carries
        // a help id; otherwise the button has no action.
        if (descriptor.getHelpId() != null) {
            HelpSys.enableHelpOnButton(helpButton, descriptor.getHelpId());
            HelpSys.enableHelpKey(this, descriptor.getHelpId());
        }

        openModelButton = ToolButtonFactory.createButton(UIUtils.loadImageIcon("/org/esa/beam/resources/images/icons/Open24.gif"), false);
        // Opening needs a product to check the model against, so the button starts disabled when
        // none is set.
        openModelButton.setEnabled(modelHandler.getProduct() != null);
        openModelButton.setToolTipText("Opens an existing model.");
        openModelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                loadModel();
            }
        });

        saveModelButton = ToolButtonFactory.createButton(UIUtils.loadImageIcon("/org/esa/beam/resources/images/icons/Save24.gif"), false);
        // Save and info stay disabled until reactToModelChange reports a non-null model.
        saveModelButton.setEnabled(false);
        saveModelButton.setToolTipText("Saves the model.");
        saveModelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveModel();
            }
        });

        showModelInfoButton = ToolButtonFactory.createButton(UIUtils.loadImageIcon("/org/esa/beam/resources/images/icons/Information24.gif"), false);
        showModelInfoButton.setEnabled(false);
        showModelInfoButton.setToolTipText("Shows information about the current model");
        showModelInfoButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showModelInfo();
            }
        });

        // One column of buttons; the vertical spacer separates the help button from the model
        // buttons.
        TableLayout tableLayout = new TableLayout(1);
        tableLayout.setTablePadding(0, 2);
        setLayout(tableLayout);
        add(openModelButton);
        add(saveModelButton);
        add(showModelInfoButton);
        add(tableLayout.createVerticalSpacer());
        add(helpButton);
    }

    private void loadModel() {
        PredictionModelFileChooser fileChooser = PredictionModelFileChooser.createLoadPredictionModelFileChooser();
        // Nothing happens when the dialog is cancelled.
        if (JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(toolView.getPaneControl())) {
            File selectedFile = fileChooser.getSelectedFile();
            try {
                Model readModel = ModelIO.readModel(selectedFile);
                boolean applicable = checkIfModelIsApplicableToCurrentProduct(readModel);
                // An inapplicable model is reported and the controller keeps its current model.
                if (applicable) {
                    // The model is set first and the saved flag second, so listeners see the new
                    // model before the flag update.
                    modelHandler.update(FormModelController.MODEL_PROPERTY, readModel);
                    modelHandler.update(FormModelController.MODEL_IS_SAVED_PROPERTY, true);
                } else {
                    JOptionPane.showMessageDialog(toolView.getPaneControl(), "<html>Model is not applicable to current product.</html>");
                }
            } catch (IOException e) {
                JOptionPane.showMessageDialog(toolView.getPaneControl(), "<html>Model could not be read from "
                        + selectedFile.getPath() + " .<br/>" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts a model only if the product contains a raster node for each source dimension and a
     * mask for each training area mask name. A model naming bands b1 and b2 fails against a
     * product that has only b1. Relies on a product being set, which is the case whenever the open
     * button is enabled.
     */
    private boolean checkIfModelIsApplicableToCurrentProduct(Model readModel) {
        if (readModel == null) {
            return false;
        }

        Product product = modelHandler.getProduct();
        String[] sourceDimensionNames = readModel.getSourceDimensionNames();
        for (String sourceDimensionName : sourceDimensionNames) {
            if (!product.containsRasterDataNode(sourceDimensionName)) {
                return false;
            }
        }

        ProductNodeGroup<Mask> productMaskGroup = product.getMaskGroup();
        String[] trainingAreaMaskNames = readModel.getTrainingAreaMaskNames();
        for (String trainingAreaMaskName : trainingAreaMaskNames) {
            if (!productMaskGroup.contains(trainingAreaMaskName)) {
                return false;
            }
        }

        return true;
    }

    private void saveModel() {
        PredictionModelFileChooser fileChooser = PredictionModelFileChooser.createSavePredictionModelFileChooser();
        if (JFileChooser.APPROVE_OPTION == fileChooser.showSaveDialog(toolView.getPaneControl())) {
            File selectedFile = fileChooser.getSelectedFile();
            try {
                // Writes the controller's current model; a failed write is reported with the path
                // and leaves the flag untouched.
                ModelIO.writeModel(modelHandler.getModel(), selectedFile);
                modelHandler.update(FormModelController.MODEL_IS_SAVED_PROPERTY, false);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(toolView.getPaneControl(), "<html>Model could not be saved to "
                        + selectedFile.getPath() + " .<br/>" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the dialog with the current model each time before showing it.
     */
    private void showModelInfo() {
        if (modelInfoDialog == null) {
            modelInfoDialog = new ModelInfoDialog(toolView.getPaneWindow());
        }
        modelInfoDialog.update(modelHandler.getModel());
        modelInfoDialog.setVisible(true);
    }

    @Override
    public void reactToModelChange(Model changedModel) {
        boolean modelIsValid = changedModel != null;
        saveModelButton.setEnabled(modelIsValid);
        showModelInfoButton.setEnabled(modelIsValid);
        // A null model leaves the dialog with its last content, and a dialog that was never opened
        // is not created here.
        if (modelIsValid && modelInfoDialog != null) {
            modelInfoDialog.update(changedModel);
        }
    }

    @Override
    public void reactToProductChange(Product changedProduct) {
        // Opening a model requires a product to validate it against.
        openModelButton.setEnabled(changedProduct != null);
    }

}
