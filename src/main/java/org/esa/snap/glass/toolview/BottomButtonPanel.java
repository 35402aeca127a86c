/*
 * Bottom row of the tool, holding Train Model and Apply Model buttons. Controller callbacks keep
 * two flags that record whether source dimensions and training areas are chosen, and Train is
 * enabled only while both are set; choosing a model enables Apply and disables Train. Training
 * runs on a background worker with a progress dialog, application runs directly on the calling
 * thread, and each ends with a message dialog. A listener on the current product re-evaluates
 * Train when a mask's data changes.
 */
package org.esa.snap.glass.toolview;

import com.bc.ceres.binding.PropertySet;
import com.bc.ceres.core.ProgressMonitor;
import com.bc.ceres.swing.TableLayout;
import com.bc.ceres.swing.progress.ProgressMonitorSwingWorker;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.esa.beam.framework.datamodel.Mask;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductNode;
import org.esa.beam.framework.datamodel.ProductNodeEvent;
import org.esa.beam.framework.datamodel.ProductNodeGroup;
import org.esa.beam.framework.datamodel.ProductNodeListenerAdapter;
import org.esa.beam.framework.gpf.OperatorException;
import org.esa.beam.util.logging.BeamLogManager;
import org.esa.snap.glass.Model;
import org.esa.snap.glass.TrainingArea;

public class BottomButtonPanel extends AbstractPredictionPanel {

    private FormModelController formModelController;

    /**
     * Both start false, so the train button stays disabled until both callbacks report non-empty
     * arrays.
     */
    private boolean sourceDimensionsPresent;
    private boolean trainingAreasPresent;
    private JButton trainModelButton;
    private JButton applyModelButton;
    private Product product;
    private ProductNodeListenerAdapter maskChangeListener;

    BottomButtonPanel(FormModelController modelHandler) {
        super(modelHandler);
        formModelController = modelHandler;
        formModelController.addModelListener(this);
        sourceDimensionsPresent = false;
        trainingAreasPresent = false;
        maskChangeListener = new MaskChangesListener();
        initUI();
    }

    private void initUI() {
        trainModelButton = new JButton("Train Model");
        trainModelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                train();
            }
        });
        trainModelButton.setEnabled(false);

        applyModelButton = new JButton("Apply Model");
        applyModelButton.setEnabled(false);
        applyModelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        });

        // Three columns: a spacer that takes all spare width (weight 1 from the default layout),
        // then the two buttons with weight 0, which pushes the buttons to the right edge.
        TableLayout bottomButtonPanelLayout = createDefaultTableLayout(3);

        bottomButtonPanelLayout.setTableAnchor(TableLayout.Anchor.EAST);
        bottomButtonPanelLayout.setColumnWeightX(1, 0.0);
        bottomButtonPanelLayout.setColumnWeightX(2, 0.0);

        setLayout(bottomButtonPanelLayout);

        add(bottomButtonPanelLayout.createHorizontalSpacer());
        add(trainModelButton);
        add(applyModelButton);

    }

    private void train() {
        // One-element array so the anonymous worker can hand an error text back to done(); it
        // stays null on success.
        final String[] errorMessage = new String[1];
        SwingWorker worker = new ProgressMonitorSwingWorker(BottomButtonPanel.this, "Model Training") {

            @Override
            protected Object doInBackground(ProgressMonitor pm) throws Exception {
                // Any exception is caught here, logged and stored, so the worker finishes normally
                // and done() reports it; pm.done() in finally closes the progress monitor either
                // way.
                try {
                    formModelController.train(pm);
                } catch (Exception e) {
                    Logger systemLogger = BeamLogManager.getSystemLogger();
                    String msg = "I/O error during model training: " + e.getMessage();
                    errorMessage[0] = msg;
                    systemLogger.log(Level.WARNING, msg, e);
                    return null;
                } finally {
                    pm.done();
                }
                return null;
            }

            @Override
            protected void done() {
                // Retrieves the result to surface exceptions that escaped doInBackground; an
                // interruption or execution failure is rethrown unchecked on the event thread, and
                // no dialog appears.
                try {
                    get();
                } catch (InterruptedException | ExecutionException e) {
                    throw new RuntimeException(e);
                }
                Window parentWindow = SwingUtilities.getWindowAncestor(BottomButtonPanel.this);
                String msg = errorMessage[0];
                if (msg != null) {
                    JOptionPane.showMessageDialog(parentWindow, msg, "Error during model training", JOptionPane.ERROR_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(parentWindow, "Model was trained successfully.", "Model Training", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        };
        worker.execute();
    }

    /**
     * Runs model application synchronously on the caller, so the UI waits until applyModel
     * returns; only OperatorException is caught, and other failures propagate to the action
     * listener.
     */
    private void apply() {
        final String[] errorMsg = new String[1];
        final String[] applyMsg = new String[1];
        try {
            applyMsg[0] = formModelController.applyModel();
        } catch (OperatorException e) {
            String msg = "Error in model application";
            BeamLogManager.getSystemLogger().log(Level.WARNING, msg, e);
            errorMsg[0] = msg;
        }
        Window parentWindow = SwingUtilities.getWindowAncestor(BottomButtonPanel.this);
        String errorMessage = errorMsg[0];
        if (errorMessage != null) {
            JOptionPane.showMessageDialog(parentWindow, errorMessage, errorMessage, JOptionPane.ERROR_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(parentWindow, applyMsg[0], "Model Application", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    @Override
    public void reactToSourceDimensionsChange(String[] changedSourceDimensions) {
        // An empty array clears the flag; a null array raises NullPointerException.
        sourceDimensionsPresent = changedSourceDimensions.length > 0;
        trainModelButton.setEnabled(sourceDimensionsPresent && trainingAreasPresent);
    }

    @Override
    public void reactToTrainingAreasChange(TrainingArea[] changedTrainingAreas) {
        trainingAreasPresent = changedTrainingAreas.length > 0;
        trainModelButton.setEnabled(sourceDimensionsPresent && trainingAreasPresent);
    }

    @Override
    public void reactToTrainingExpressionChange(String trainingExpression) {
        trainModelButton.setEnabled(sourceDimensionsPresent && trainingAreasPresent);
    }

    /**
     * Enables Apply only for a non-null model and disables Train, which stays off until a later
     * dimension, area, setting, expression or mask change re-enables it.
     */
    @Override
    public void reactToModelChange(Model changedModel) {
        applyModelButton.setEnabled(changedModel != null);
        trainModelButton.setEnabled(false);
    }

    @Override
    public void reactToModelSettingsChange(PropertySet changedModelSettings) {
        trainModelButton.setEnabled(sourceDimensionsPresent && trainingAreasPresent);
    }

    /**
     * Moves the mask listener from the old product to the new one, so only the current product's
     * mask edits affect the button; a null on either side is skipped.
     */
    @Override
    public void reactToProductChange(Product changedProduct) {
        if (product != null) {
            product.removeProductNodeListener(maskChangeListener);
        }

        product = changedProduct;

        if (product != null) {
            product.addProductNodeListener(maskChangeListener);
        }
    }

    /**
     * Reacts only to data changes of Mask nodes in the product group named "masks"; the button
     * update is posted with invokeLater so it runs on the Swing event thread.
     */
    private class MaskChangesListener extends ProductNodeListenerAdapter {
        @Override
        public void nodeDataChanged(ProductNodeEvent event) {
            ProductNode sourceNode = event.getSourceNode();
            if (sourceNode instanceof Mask && isProductMaskNodeGroup(event)) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // A mask edit re-enables the button when dimensions and areas are chosen.
                        trainModelButton.setEnabled(sourceDimensionsPresent && trainingAreasPresent);
                    }
                });

            }
        }

        /**
         * Returns false for events without a group, avoiding a NullPointerException on getName.
         */
        private boolean isProductMaskNodeGroup(ProductNodeEvent event) {
            ProductNodeGroup group = event.getGroup();
            return group != null && group.getName().equals("masks");
        }
    }
}
