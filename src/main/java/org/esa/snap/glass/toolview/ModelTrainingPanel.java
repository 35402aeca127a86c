/*
 * Builds the Swing panel where the user picks a model category and method, edits that method's
 * default settings and evaluates a trained model's performance. Each choice and each settings edit
 * is pushed to the FormModelController through update with a property key. In the other direction,
 * reactToModelChange takes a changed model, brings the combo boxes in line with it, enables
 * evaluation and clears old results. Evaluation runs the controller in a background worker with a
 * progress monitor. Back on the event thread, the result fills the lower half of a vertical split
 * with a confusion matrix tab and an accuracy measures tab; that half is rebuilt from scratch on
 * every result or model change.
 */
package org.esa.snap.glass.toolview;

import com.bc.ceres.binding.Property;
import com.bc.ceres.binding.PropertySet;
import com.bc.ceres.core.ProgressMonitor;
import com.bc.ceres.swing.TableLayout;
import com.bc.ceres.swing.binding.BindingContext;
import com.bc.ceres.swing.binding.PropertyPane;
import com.bc.ceres.swing.progress.ProgressMonitorSwingWorker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.esa.snap.glass.Model;
import org.esa.snap.glass.ModelConstants;
import org.esa.snap.glass.registration.ModelPlugin;
import org.esa.snap.glass.registration.ModelRegistry;
import org.esa.snap.glass.util.NonEditableTable;
import org.esa.snap.glass.util.PerformanceEvaluationResult;

/**
 * Top half of the split holds the category and method choosers and the method's settings form;
 * bottom half holds the evaluate button and, once evaluated, the result tabs.
 */
class ModelTrainingPanel extends AbstractPredictionPanel {
    /**
     * Kept here as well as in the superclass, because every listener below reads and writes the
     * form state through it.
     */
    private final FormModelController formModel;

    /**
     * Lists the method names registered for the current category; its model is replaced wholesale
     * whenever the category changes.
     */
    private JComboBox<String> methodComboBox;
    /**
     * Emptied and refilled with a settings form each time a method is chosen, so it always
     * reflects the selected method only.
     */
    private JPanel methodDependentParametersPanel;
    /**
     * Created once and re-added to modelPerformancePanel on every rebuild, since each rebuild
     * removes all children first.
     */
    private JButton evaluateModelPerformanceButton;
    private JPanel modelPerformancePanel;
    private JComboBox<String> modelCategoryComboBox;

    ModelTrainingPanel(FormModelController formModel) {
        super(formModel);
        this.formModel = formModel;
        initUI();
    }

    private void initUI() {
        // Two columns: a label on the left and its combo box on the right.
        TableLayout modelComboBoxLayout = createDefaultTableLayout(2);
        modelComboBoxLayout.setTablePadding(2, 4);

        JLabel modelTrainingLabel = new JLabel("Choose model category:");
        modelCategoryComboBox = new JComboBox<>(ModelConstants.MODEL_CATEGORIES);
        modelCategoryComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The category must be pushed last, after the method list and the default settings
                // for its first method are already stored in the controller.
                String category = modelCategoryComboBox.getSelectedItem().toString();
                updateMethodComboBox(category);
                // Setting the method list fires no method event, so the settings form and the
                // stored settings are rebuilt here for the newly selected method.
                updateMethodDependentParametersPanel();
                formModel.update(FormModelController.CATEGORY_PROPERTY, category);
            }
        });
        JPanel modelComboBoxPanel = new JPanel(modelComboBoxLayout);
        modelComboBoxPanel.add(modelTrainingLabel);
        modelComboBoxPanel.add(modelCategoryComboBox);

        JLabel methodLabel = new JLabel("Choose method:");
        methodComboBox = new JComboBox<>();
        methodComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateMethodDependentParametersPanel();
                // Settings are reset to the new method's defaults before the method itself is
                // reported, so the controller never pairs a method with another method's settings.
                formModel.update(FormModelController.METHOD_PROPERTY, methodComboBox.getSelectedItem());
            }
        });
        // Fills the method list for the initially selected category before the parameters panel
        // exists; this call touches only the combo box and the controller.
        updateMethodComboBox(modelCategoryComboBox.getSelectedItem().toString());
        modelComboBoxPanel.add(methodLabel);
        modelComboBoxPanel.add(methodComboBox);

        methodDependentParametersPanel = new JPanel(new BorderLayout());
        updateMethodDependentParametersPanel();
        // Lets the settings form in the third row span both columns instead of sitting in the
        // label column.
        modelComboBoxLayout.setCellColspan(2, 0, 2);
        modelComboBoxPanel.add(methodDependentParametersPanel);
        modelComboBoxPanel.add(modelComboBoxLayout.createVerticalSpacer());
        evaluateModelPerformanceButton = new JButton("Evaluate Model Performance");
        // Off until reactToModelChange reports a non-null model, as there is nothing to evaluate
        // before that.
        evaluateModelPerformanceButton.setEnabled(false);
        evaluateModelPerformanceButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The evaluation can take long, so it runs off the event thread while
                // ProgressMonitorSwingWorker shows progress with this panel as parent.
                SwingWorker<PerformanceEvaluationResult, Void> worker = new ProgressMonitorSwingWorker<PerformanceEvaluationResult, Void>(ModelTrainingPanel.this, "Evaluate Model Performance") {
                    @Override
                    protected PerformanceEvaluationResult doInBackground(ProgressMonitor pm) throws Exception {
                        // Runs on the worker thread, so only the controller is touched here, not
                        // Swing components.
                        PerformanceEvaluationResult performanceEvaluationResult = formModel.evaluateModelPerformance(pm);
                        pm.done();
                        return performanceEvaluationResult;
                    }

                    @Override
                    protected void done() {
                        try {
                            // The button stays off after a successful evaluation; only
                            // reactToModelChange turns it on again.
                            evaluateModelPerformanceButton.setEnabled(false);
                            // get rethrows any exception from doInBackground wrapped in an
                            // ExecutionException, which the catch below handles.
                            PerformanceEvaluationResult performanceEvaluationResult = get();
                            updateModelPerformancePanel(performanceEvaluationResult);
                        } catch (InterruptedException | ExecutionException e1) {
                            // On failure the panel keeps its previous content, the error is shown
                            // and the button is enabled again for another try.
                            e1.printStackTrace();
                            evaluateModelPerformanceButton.setEnabled(true);
                            JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(ModelTrainingPanel.this), e1.getMessage(),
                                                          "Error during model performance evaluation", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                };
                worker.execute();
            }
        });

        modelPerformancePanel = new JPanel();
        // Starts with only the spacer and the disabled button, because a null result stops the
        // rebuild right after them.
        updateModelPerformancePanel(null);

        // The vertical split keeps the choosers on top and the results below.
        JSplitPane modelTrainingSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, modelComboBoxPanel, modelPerformancePanel);
        modelTrainingSplitPane.setBorder(BorderFactory.createEmptyBorder());
        modelTrainingSplitPane.setUI(createPlainDividerSplitPaneUI());

        setLayout(new BorderLayout());
        add(modelTrainingSplitPane, BorderLayout.CENTER);
    }

    private TableLayout getModelPerformancePanelLayout() {
        // One column with rows: a spacer, the button anchored east, the Model Performance label
        // anchored west, then the tab pane. Rows 1 and 2 get zero weight and no fill so that the
        // spacer and the tab pane share the spare height.
        TableLayout modelPerformancePanelLayout = createDefaultTableLayout(1);
        modelPerformancePanelLayout.setTableAnchor(TableLayout.Anchor.NORTHWEST);
        modelPerformancePanelLayout.setTableWeightY(1.0);
        modelPerformancePanelLayout.setRowWeightX(1, 0.0);
        modelPerformancePanelLayout.setRowWeightX(2, 0.0);
        modelPerformancePanelLayout.setRowWeightY(1, 0.0);
        modelPerformancePanelLayout.setRowWeightY(2, 0.0);
        modelPerformancePanelLayout.setRowFill(1, TableLayout.Fill.NONE);
        modelPerformancePanelLayout.setRowFill(2, TableLayout.Fill.NONE);
        modelPerformancePanelLayout.setRowAnchor(1, TableLayout.Anchor.EAST);
        modelPerformancePanelLayout.setRowAnchor(2, TableLayout.Anchor.WEST);
        return modelPerformancePanelLayout;
    }

    private void updateModelPerformancePanel(PerformanceEvaluationResult performanceEvaluationResult) {
        // The whole panel is rebuilt instead of updated in place, so the layout and every child
        // are recreated on each call.
        modelPerformancePanel.removeAll();
        Model model = formModel.getModel();
        TableLayout modelPerformancePanelLayout = getModelPerformancePanelLayout();
        modelPerformancePanel.setLayout(modelPerformancePanelLayout);
        modelPerformancePanel.add(modelPerformancePanelLayout.createVerticalSpacer());
        modelPerformancePanel.add(evaluateModelPerformanceButton);
        // With no model or no result, the panel keeps just the spacer and button; this is how old
        // results are cleared.
        if (model == null || performanceEvaluationResult == null) {
            return;
        }
        modelPerformancePanel.add(new JLabel("Model Performance: "));
        String[] trainingAreaNames = model.getTrainingAreaNames();
        // The class count comes from the model's training area names, so the confusion matrix from
        // the result must be at least numClasses by numClasses or the copy below fails.
        final int numClasses = trainingAreaNames.length;
        int[][] confusionMatrix = performanceEvaluationResult.getConfusionMatrix();
        Object[][] confusionMatrixData = new Object[numClasses][numClasses];
        for (int i = 0; i < numClasses; i++) {
            for (int j = 0; j < numClasses; j++) {
                // Each int is boxed into an Integer, because the table constructor takes Object
                // cells.
                confusionMatrixData[i][j] = confusionMatrix[i][j];
            }
        }
        final JTable confusionMatrixTable =
                new NonEditableTable(confusionMatrixData, trainingAreaNames, trainingAreaNames, 2);

        double[] producerAccuracies = performanceEvaluationResult.getProducerAccuracies();
        double[] userAccuracies = performanceEvaluationResult.getUserAccuracies();
        JSplitPane accuracyMeasuresSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // Extra width is split equally between the per class table on the left and the summary
        // fields on the right.
        accuracyMeasuresSplitPane.setDividerLocation(0.5);
        accuracyMeasuresSplitPane.setResizeWeight(0.5);
        accuracyMeasuresSplitPane.setBorder(BorderFactory.createEmptyBorder());
        accuracyMeasuresSplitPane.setUI(createPlainDividerSplitPaneUI());

        String[] accuracyTableColumnNames = new String[]{"", "Producer Accuracy", "User Accuracy"};
        // One row per class: its name, then producer and user accuracy taken from the same index
        // of the result arrays.
        Object[][] accuracyTableData = new Object[numClasses][3];
        for (int i = 0; i < numClasses; i++) {
            accuracyTableData[i][0] = trainingAreaNames[i];
            accuracyTableData[i][1] = producerAccuracies[i];
            accuracyTableData[i][2] = userAccuracies[i];
        }
        final JTable accuracyMeasuresTable =
                new JTable(new NonEditableTableModel(accuracyTableData, accuracyTableColumnNames));
        accuracyMeasuresTable.setShowGrid(false);
        accuracyMeasuresTable.setCellSelectionEnabled(false);
        // The name column reuses the table header's renderer so class names look like row headers.
        // The cast assumes that renderer returns a JLabel.
        accuracyMeasuresTable.getColumnModel().getColumn(0).setCellRenderer(new TableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Component component =
                        table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, value, false, false, -1, -2);
                ((JLabel) component).setHorizontalAlignment(SwingConstants.CENTER);
                return component;
            }
        });
        // Both accuracy columns show two decimals, as NumberCellRenderer formats them.
        accuracyMeasuresTable.getColumnModel().getColumn(1).setCellRenderer(new NumberCellRenderer());
        accuracyMeasuresTable.getColumnModel().getColumn(2).setCellRenderer(new NumberCellRenderer());
        // Three columns: a caption, a value field and a unit label; the unit column gets no extra
        // width.
        TableLayout accuracyMeasuresPanelLayout = createDefaultTableLayout(3);
        accuracyMeasuresPanelLayout.setColumnWeightX(2, 0.0);
        JPanel accuracyMeasuresPanel = new JPanel(accuracyMeasuresPanelLayout);
        // Row 0 is filled with three empty panels and takes all spare height, which pushes the two
        // summary rows to the bottom.
        accuracyMeasuresPanelLayout.setRowWeightY(0, 1.0);
        accuracyMeasuresPanel.add(new JPanel());
        accuracyMeasuresPanel.add(new JPanel());
        accuracyMeasuresPanel.add(new JPanel());
        accuracyMeasuresPanelLayout.setRowWeightY(1, 0.0);
        accuracyMeasuresPanelLayout.setRowFill(1, TableLayout.Fill.HORIZONTAL);
        accuracyMeasuresPanelLayout.setRowWeightY(2, 0.0);
        accuracyMeasuresPanelLayout.setRowFill(2, TableLayout.Fill.HORIZONTAL);
        double overallAccuracy = performanceEvaluationResult.getOverallAccuracy();
        // A NaN overall accuracy gets three spacers instead of its row, so the kappa cells still
        // land in row 2.
        if (!Double.isNaN(overallAccuracy)) {
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            // Up to two fraction digits in the locale's number format: 87.456 shows as 87.46. The
            // value is displayed as given and not scaled to a percentage.
            numberFormat.setMaximumFractionDigits(2);
            final JFormattedTextField overallAccuracyTextField = new JFormattedTextField(numberFormat);
            overallAccuracyTextField.setValue(overallAccuracy);
            overallAccuracyTextField.setHorizontalAlignment(SwingConstants.RIGHT);
            overallAccuracyTextField.setEditable(false);
            accuracyMeasuresPanel.add(new JLabel("Overall accuracy:"));
            accuracyMeasuresPanel.add(overallAccuracyTextField);
            accuracyMeasuresPanel.add(new JLabel("%"));
        } else {
            accuracyMeasuresPanel.add(accuracyMeasuresPanelLayout.createHorizontalSpacer());
            accuracyMeasuresPanel.add(accuracyMeasuresPanelLayout.createHorizontalSpacer());
            accuracyMeasuresPanel.add(accuracyMeasuresPanelLayout.createHorizontalSpacer());
        }
        double kappaCoefficient = performanceEvaluationResult.getKappaCoefficient();
        if (!Double.isNaN(kappaCoefficient)) {
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            // Kappa shows up to four fraction digits, so 0.812345 shows as 0.8123.
            numberFormat.setMaximumFractionDigits(4);
            final JFormattedTextField kappaCoefficientTextfield = new JFormattedTextField(numberFormat);
            kappaCoefficientTextfield.setValue(kappaCoefficient);
            kappaCoefficientTextfield.setHorizontalAlignment(SwingConstants.RIGHT);
            kappaCoefficientTextfield.setEditable(false);
            accuracyMeasuresPanel.add(new JLabel("Cohen's kappa:"));
            accuracyMeasuresPanel.add(kappaCoefficientTextfield);
        } else {
            // Two spacers stand in for the kappa caption and field, keeping the grid positions the
            // same as in the other branch.
            accuracyMeasuresPanel.add(accuracyMeasuresPanelLayout.createHorizontalSpacer());
            accuracyMeasuresPanel.add(accuracyMeasuresPanelLayout.createHorizontalSpacer());
        }
        // Fills the third cell of row 2 in both branches, because the kappa row has no unit label.
        accuracyMeasuresPanel.add(accuracyMeasuresPanelLayout.createHorizontalSpacer());
        accuracyMeasuresSplitPane.setLeftComponent(wrapInScrollPane(accuracyMeasuresTable));
        accuracyMeasuresSplitPane.setRightComponent(accuracyMeasuresPanel);

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Confusion Matrix", wrapInScrollPane(confusionMatrixTable));
        tabbedPane.addTab("Accuracy Measures", accuracyMeasuresSplitPane);
        modelPerformancePanel.add(tabbedPane);
        // Children were swapped after the panel was shown, so it is laid out and repainted again
        // here.
        modelPerformancePanel.validate();
        modelPerformancePanel.updateUI();
    }

    private void updateMethodComboBox(String selectedCategory) {
        // The new combo model selects its first name, so the method shown always falls back to the
        // first registered method of the category.
        String[] modelNames = ModelRegistry.getInstance().getModelNames(selectedCategory);
        DefaultComboBoxModel<String> methodsModel = new DefaultComboBoxModel<>(modelNames);
        methodComboBox.setModel(methodsModel);
        // Reports the new selection directly, because replacing the model does not run the method
        // listener. An empty category reports null.
        formModel.update(FormModelController.METHOD_PROPERTY, methodComboBox.getSelectedItem());
    }

    private void updateMethodDependentParametersPanel() {
        methodDependentParametersPanel.removeAll();
        // The chosen method's plugin supplies the settings, so choosing a method always starts
        // from that plugin's defaults rather than earlier edits.
        ModelPlugin modelPlugin = ModelRegistry.getInstance().getModelPlugin(methodComboBox.getSelectedItem().toString());
        final PropertySet modelSettings = modelPlugin.getDefaultSettings();
        // The defaults are stored even when they have no properties, so the controller never keeps
        // a previous method's settings.
        formModel.update(FormModelController.MODEL_SETTINGS_PROPERTY, modelSettings);
        Property[] modelSettingsProperties = modelSettings.getProperties();
        // A method without settings leaves the panel empty, without the caption or form.
        if (modelSettingsProperties.length == 0) {
            return;
        }
        for (Property modelSettingsProperty : modelSettingsProperties) {
            modelSettingsProperty.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Any change to one property re-sends the whole settings set, so the
                    // controller always holds the current values of all of them.
                    formModel.update(FormModelController.MODEL_SETTINGS_PROPERTY, modelSettings);
                }
            });
        }
        // The binding context writes edits made in the generated form straight into these
        // properties, which then fires the listeners above.
        BindingContext bindingContext = new BindingContext(modelSettings);
        PropertyPane propertyPane = new PropertyPane(bindingContext);
        methodDependentParametersPanel.add(new JLabel("Method dependent parameters:"), BorderLayout.NORTH);
        JPanel propertyPanePanel = propertyPane.createPanel();
        propertyPanePanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        methodDependentParametersPanel.add(propertyPanePanel, BorderLayout.CENTER);
    }

    @Override
    public void reactToModelChange(Model changedModel) {
        // The body touches Swing components, so it is queued onto the event dispatch thread
        // whatever thread calls this method.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // A null model means there is nothing to evaluate, so the button is disabled.
                boolean changedModelIsValid = changedModel != null;
                evaluateModelPerformanceButton.setEnabled(changedModelIsValid);

                if (changedModelIsValid) {
                    // Selections change only when they differ, because each change runs a listener
                    // that resets the settings to defaults and pushes updates. The category is set
                    // first because it replaces the method list, and only then is the model's
                    // method picked from the new list.
                    if (!changedModel.getCategory().equals(modelCategoryComboBox.getSelectedItem().toString())) {
                        modelCategoryComboBox.setSelectedItem(changedModel.getCategory());
                    }
                    if (!changedModel.getName().equals(methodComboBox.getSelectedItem().toString())) {
                        methodComboBox.setSelectedItem(changedModel.getName());
                    }
                }
                // Any results shown belonged to the previous model, so the lower panel goes back
                // to just the button.
                updateModelPerformancePanel(null);
            }
        });
    }

    /**
     * One instance serves a whole column and is reconfigured for each cell before being returned.
     */
    private class NumberCellRenderer extends JFormattedTextField implements TableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (value != null && value instanceof Double && !(Double.isNaN((Double) value))) {
                // Positive values get two decimals and negatives two decimals in parentheses, so
                // 0.8567 shows as 0.86 and -0.5 as (0.50).
                DecimalFormat numberFormat = new DecimalFormat("0.00;(0.00)");
                setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(numberFormat)));
                setHorizontalAlignment(SwingConstants.RIGHT);
                setValue(value);
            } else {
                // the renderer is shared by all rows, so clear the value left from the previous cell
                setValue(null);
            }
            return this;
        }
    }

    /**
     * Makes every cell of the accuracy measures table read-only by always returning false from
     * isCellEditable.
     */
    private class NonEditableTableModel extends DefaultTableModel {
        public NonEditableTableModel(Object[][] data, String[] columnNames) {
            super(data, columnNames);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }
}
