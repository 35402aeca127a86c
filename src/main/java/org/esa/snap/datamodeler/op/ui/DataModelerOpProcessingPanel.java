/*
 * Builds the Swing form for the data modeler operator's parameters and writes every user change
 * back into the form model handler's properties. The top of a vertical split holds fixed editors:
 * the model file chooser, one editor per visible property of the handler's property set, and the
 * valid pixel expression controls. The bottom holds three containers that are emptied and rebuilt
 * from the loaded model: output band checkboxes, a table mapping model dimensions to source bands,
 * and the model application parameters. update() rebuilds them with the model's defaults,
 * update(Map) rebuilds them with saved values, and updateSourceProduct refreshes the parts that
 * depend on the source product. The output band rebuild reads the model directly, so the model
 * must be set before either update method is called.
 */
package org.esa.snap.datamodeler.op.ui;

import com.bc.ceres.binding.Property;
import com.bc.ceres.binding.PropertyDescriptor;
import com.bc.ceres.binding.PropertySet;
import com.bc.ceres.swing.TableLayout;
import com.bc.ceres.swing.binding.BindingContext;
import com.bc.ceres.swing.binding.PropertyEditor;
import com.bc.ceres.swing.binding.PropertyEditorRegistry;
import com.bc.ceres.swing.binding.PropertyPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.ModalDialog;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.product.ProductExpressionPane;
import org.esa.beam.util.ArrayUtils;
import org.esa.beam.util.StringUtils;
import org.esa.snap.glass.Model;
import org.esa.snap.glass.ModelApplicationProperties;
import org.esa.snap.glass.ModelIO;
import org.esa.snap.glass.OutputBandConfiguration;
import org.esa.snap.glass.util.PredictionModelFileChooser;

public class DataModelerOpProcessingPanel extends JPanel
{
    /**
     * Binds the handler's property set to the editors generated in the top area, so edits there
     * change the handler's values directly.
     */
    private final BindingContext bindingCtx;
    /**
     * Receives every value this panel produces through setPropertyValue and supplies the current
     * source product.
     */
    private DataModelerOpFormModelHandler modelHandler;

    /**
     * Loaded prediction model, null until openModel or setModel assigns it; the three lower
     * containers are built from it.
     */
    private Model model;
    /**
     * The three containers are created in createStaticParametersPanel and refilled by the update
     * methods; createDynamicParametersPanel places them, so they must exist before it runs.
     */
    private JPanel outputBandsPanel;
    private JPanel bandsCorrespondencePanel;
    private JPanel modelApplicationPropertiesPanel;

    /**
     * Index-aligned with the checkbox array below: checkbox i selects configuration i. Both are
     * replaced together on each rebuild.
     */
    private OutputBandConfiguration[] outputBandConfigurations;
    private JCheckBox[] outputBandConfigurationCheckboxes;

    /**
     * One combo per model source dimension, in the order of the model's source dimension names.
     */
    private JComboBox[] correspondingBandComboBoxes;


    private JTextField validExpressionTextField;
    private JButton editExpressionButton;
    private JCheckBox validExpressionCheckBox;

    /**
     * Shows the path of the loaded model; it is disabled, so only the chooser button or setModel
     * can change it.
     */
    private JTextField modelFileTextField;

    /**
     * Registers this panel with the handler before building any component, then binds to the
     * handler's property set.
     */
    public DataModelerOpProcessingPanel(DataModelerOpFormModelHandler dataModelerOpModelHandler) {

        modelHandler = dataModelerOpModelHandler;
        modelHandler.setProcessingPanel(this);
        bindingCtx = new BindingContext(modelHandler.getPropertySet());

        init();
    }

    /**
     * Order matters: the static panel is built first because it creates the three containers that
     * the dynamic panel puts into its split panes; reversing the calls would hand null components
     * to the split panes.
     */
    private void init() {

        setLayout(new BorderLayout());

        JSplitPane splitPane =
                new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        splitPane.setUI(createPlainDividerSplitPaneUI());
        splitPane.setDividerLocation(.35);

        Component staticParametersPane = createStaticParametersPanel();
        splitPane.setTopComponent(staticParametersPane);

        Component dynamicParametersPanel = createDynamicParametersPanel();
        splitPane.setBottomComponent(dynamicParametersPanel);


        add(splitPane, BorderLayout.CENTER);

    }

    /**
     * Scrolls 20 pixels per wheel or arrow step in both directions.
     */
    private JScrollPane wrapInScrollPane(Component component) {
        JScrollPane scrollPane = new JScrollPane(component);
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
        return scrollPane;
    }

    /**
     * Lays out a two-column grid: row 0 is the model file panel across both columns, then one row
     * per shown property, then the valid-expression row and a spacer. The three empty lower
     * containers are created here as well.
     */
    private Component createStaticParametersPanel() {

        final PropertySet propertyContainer = bindingCtx.getPropertySet();
        final Property[] properties = propertyContainer.getProperties();

        final TableLayout layout = new TableLayout(2);
        layout.setTableAnchor(TableLayout.Anchor.NORTHWEST);
        layout.setTableFill(TableLayout.Fill.HORIZONTAL);
        layout.setTablePadding(3, 3);

        JPanel topContent = new JPanel(createOneColumnSimpleTableLayout());
        final JPanel panel = new JPanel(layout);
        panel.setBorder(BorderFactory.createEmptyBorder());
        // Row 0 spans both columns and takes all horizontal weight.
        layout.setCellColspan(0, 0, 2);
        layout.setCellWeightX(0, 0, 1);
        panel.add(createModelFilePanel(), layout.cell(0, 0));
        int rowIndex = 1;
        final PropertyEditorRegistry registry = PropertyEditorRegistry.getInstance();
        // Each property editor yields either two components or one. With two, the second goes into
        // the non-stretching column 0 and the first into the stretching column 1. A single
        // component spans both columns.
        for (Property property : properties) {
            final PropertyDescriptor descriptor = property.getDescriptor();
            if (!skipProperty(descriptor)) {
                final PropertyEditor propertyEditor = registry.findPropertyEditor(descriptor);
                final JComponent[] components = propertyEditor.createComponents(descriptor, bindingCtx);
                if (components.length == 2) {
                    layout.setCellWeightX(rowIndex, 0, 0.0);
                    panel.add(components[1], layout.cell(rowIndex, 0));
                    layout.setCellWeightX(rowIndex, 1, 1.0);
                    // Editors that come wrapped in a scroll pane get vertical weight and fill, so
                    // that row grows with the panel.
                    if (components[0] instanceof JScrollPane) {
                        layout.setRowWeightY(rowIndex, 1.0);
                        layout.setRowFill(rowIndex, TableLayout.Fill.BOTH);
                    }
                    panel.add(components[0], layout.cell(rowIndex, 1));
                } else {
                    layout.setCellColspan(rowIndex, 0, 2);
                    layout.setCellWeightX(rowIndex, 0, 1.0);
                    panel.add(components[0], layout.cell(rowIndex, 0));
                }
                // Advances only for shown properties, so hidden ones leave no empty rows.
                rowIndex++;
            }
        }
        // The valid-expression panel takes the row after the last property, across both columns.
        layout.setCellColspan(rowIndex, 0, 2);
        layout.setCellWeightX(rowIndex, 0, 1.0);

        panel.add(createValidExpressionPanel(), layout.cell(rowIndex, 0));
        // Spacer takes the leftover height so the rows stay at the top.
        panel.add(layout.createVerticalSpacer());


        // In each container, row 0 holds the heading label at fixed height and the later scroll
        // pane row takes the remaining space.
        TableLayout outputBandsPanelLayout = createOneColumnSimpleTableLayout();
        outputBandsPanelLayout.setRowWeightY(0, 0.0);
        outputBandsPanelLayout.setRowFill(0, TableLayout.Fill.HORIZONTAL);
        outputBandsPanel = new JPanel(outputBandsPanelLayout);

        TableLayout bandsCorrespondencePanelLayout = createOneColumnSimpleTableLayout();
        bandsCorrespondencePanelLayout.setRowWeightY(0, 0.0);
        bandsCorrespondencePanelLayout.setRowFill(0, TableLayout.Fill.HORIZONTAL);
        bandsCorrespondencePanel = new JPanel(bandsCorrespondencePanelLayout);

        TableLayout modelApplicationPropertiesPanelLayout = createOneColumnSimpleTableLayout();
        modelApplicationPropertiesPanelLayout.setRowWeightY(0, 0.0);
        modelApplicationPropertiesPanelLayout.setRowFill(0, TableLayout.Fill.HORIZONTAL);
        modelApplicationPropertiesPanel = new JPanel(modelApplicationPropertiesPanelLayout);


        topContent.add(wrapInScrollPane(panel));

        return topContent;
    }

    /**
     * Nests two vertical splits: output bands over the band correspondence, and both over the
     * application parameters. A resize weight of 0.5 shares extra height evenly at each level.
     */
    private Component createDynamicParametersPanel() {

        JSplitPane splitPane =
                new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        splitPane.setUI(createPlainDividerSplitPaneUI());
        splitPane.setDividerLocation(0.5);
        splitPane.setResizeWeight(0.5);

        JSplitPane centralSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        centralSplitPane.setBorder(BorderFactory.createEmptyBorder());
        centralSplitPane.setUI(createPlainDividerSplitPaneUI());
        centralSplitPane.setDividerLocation(0.5);
        centralSplitPane.setResizeWeight(0.5);
        centralSplitPane.setTopComponent(outputBandsPanel);
        centralSplitPane.setBottomComponent(bandsCorrespondencePanel);

        splitPane.setTopComponent(centralSplitPane);

        splitPane.setBottomComponent(modelApplicationPropertiesPanel);

        return splitPane;
    }


    /**
     * Hides a property only when its "visible" attribute is exactly Boolean.FALSE; a missing
     * attribute leaves it shown. Deprecated properties are always hidden.
     */
    private boolean skipProperty(PropertyDescriptor descriptor) {
        return Boolean.FALSE.equals(descriptor.getAttribute("visible")) || descriptor.isDeprecated();
    }

    private JPanel createModelFilePanel() {

        // Three columns: label, a stretching path field, and a fixed-width button.
        TableLayout tableLayout = new TableLayout(3);
        tableLayout.setTableFill(TableLayout.Fill.HORIZONTAL);
        tableLayout.setTableWeightY(1);
        tableLayout.setTableAnchor(TableLayout.Anchor.WEST);
        tableLayout.setColumnWeightX(0, 0.0);
        tableLayout.setColumnWeightX(1, 1.0);
        tableLayout.setColumnWeightX(2, 0.0);
        tableLayout.setTablePadding(4, 4);
        tableLayout.setCellPadding(0, 0, new Insets(0, 2, 0, 2));
        tableLayout.setCellPadding(0, 1, new Insets(0, 2, 0, 2));
        tableLayout.setCellPadding(0, 2, new Insets(0, 2, 0, 2));

        JPanel modelFilePanel = new JPanel(tableLayout);
        modelFilePanel.add(new JLabel("Model File:"));
        modelFileTextField = new JTextField();
        modelFileTextField.setEnabled(false);
        modelFilePanel.add(modelFileTextField);

        // Keeps the button's natural height but forces its width to 25 pixels.
        final JButton modelFileLoadButton = new JButton("...");
        Dimension preferredSize = modelFileLoadButton.getPreferredSize();
        preferredSize.setSize(25, preferredSize.getHeight());
        modelFileLoadButton.setPreferredSize(preferredSize);
        modelFileLoadButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The field is refreshed from the handler's stored file and not from the chooser,
                // so a cancelled or failed load rewrites the previously loaded path, or leaves the
                // field untouched if none was ever loaded.
                openModel();
                File modelFile = (File) modelHandler.getPropertyValue(DataModelerOpFormModel.MODEL_FILE_PROPERTY);
                if (modelFile != null) {
                    modelFileTextField.setText(modelFile.getAbsolutePath());
                }
            }
        });
        modelFilePanel.add(modelFileLoadButton);

        return modelFilePanel;
    }

    /**
     * Reads the chosen file and, only if that succeeds, records it in the handler and rebuilds all
     * panels with defaults. On an IOException the model field is not reassigned, the stored file
     * is unchanged, and a message dialog reports the error. Cancelling the chooser does nothing.
     */
    private void openModel() {
        PredictionModelFileChooser fileChooser = PredictionModelFileChooser.createLoadPredictionModelFileChooser();
        Window parent = UIUtils.getRootWindow(this);
        if (JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(parent)) {
            File selectedFile = fileChooser.getSelectedFile();
            try {
                model = ModelIO.readModel(selectedFile);
                modelHandler.setPropertyValue(DataModelerOpFormModel.MODEL_FILE_PROPERTY, selectedFile);
                update();
            } catch (IOException e) {
                JOptionPane.showMessageDialog(parent, "<html>Model could not be read from " + selectedFile.getPath() + " .<br/>" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores saved parameters. A null correspondence array falls back to the dimension names,
     * null output configurations leave every box checked, and null application properties use the
     * model's defaults. The valid-expression controls are not touched here; they follow the
     * handler's property through their own listener.
     */
    public void update(Map<String, Object> parameterMap) {

        String[] correspondingBandNames =
                (String[]) parameterMap.get(DataModelerOpFormModel.BANDS_CORRESPONDING_TO_MODEL_DIMENSIONS_PROPERTY);
        updateBandsCorrespondencePanel(modelHandler.getSourceProduct(), correspondingBandNames);

        OutputBandConfiguration[] loadedOutputBandConfigurations =
                (OutputBandConfiguration[]) parameterMap.get(DataModelerOpFormModel.OUTPUT_BAND_CONFIGURATIONS_PROPERTY);
        updateOutputBandConfigurationsPanel(loadedOutputBandConfigurations);

        ModelApplicationProperties modelApplicationProperties =
                (ModelApplicationProperties) parameterMap.get(DataModelerOpFormModel.MODEL_APPLICATION_PROPERTIES_PROPERTY);
        updateModelApplicationPropertiesPanel(modelApplicationProperties);
    }

    /**
     * Rebuilds everything with defaults after a new model is loaded, then reinstalls this panel's
     * look-and-feel delegate.
     */
    public void update() {
        updateValidPixelExpressionPanel();
        updateOutputBandConfigurationsPanel(null);
        updateBandsCorrespondencePanel(modelHandler.getSourceProduct(),null);
        updateModelApplicationPropertiesPanel(null);
        updateUI();
    }

    /**
     * Changes only the model and the displayed path. It neither rebuilds the panels nor sets the
     * handler's model file property, and modelFile must be non-null.
     */
    public void setModel(Model model, File modelFile) {
        this.model = model;
        modelFileTextField.setText(modelFile.getAbsolutePath());
    }

    private JPanel createValidExpressionPanel() {

        // Row 0 holds the checkbox across both columns; row 1 holds the text field, indented 20
        // pixels, and the edit button.
        TableLayout tableLayout = new TableLayout(2);
        tableLayout.setTableFill(TableLayout.Fill.HORIZONTAL);
        tableLayout.setTableWeightY(1);
        tableLayout.setCellWeightX(0, 0, 1.0);
        tableLayout.setCellWeightX(1, 0, 1.0);
        tableLayout.setCellWeightX(1, 1, 0.0);
        tableLayout.setTableAnchor(TableLayout.Anchor.WEST);
        tableLayout.setCellColspan(0, 0, 2);
        tableLayout.setCellPadding(1, 0, new Insets(0, 20, 0, 2));
        tableLayout.setCellPadding(1, 1, new Insets(0, 2, 0, 2));

        JPanel validExpressionPanel = new JPanel(tableLayout);

        this.validExpressionCheckBox = new JCheckBox("Use Valid Pixel Expression");
        validExpressionPanel.add(this.validExpressionCheckBox);

        this.validExpressionTextField = new JTextField();
        validExpressionPanel.add(this.validExpressionTextField);

        this.editExpressionButton = new JButton("...");
        Dimension preferredSize = this.editExpressionButton.getPreferredSize();
        preferredSize.setSize(25, preferredSize.getHeight());
        this.editExpressionButton.setPreferredSize(preferredSize);
        // Starts disabled; updateValidPixelExpressionPanel enables it once a source product and
        // the checkbox allow it.
        this.editExpressionButton.setEnabled(false);
        validExpressionPanel.add(this.editExpressionButton);

        this.validExpressionCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateValidPixelExpressionPanel();
            }
        });

        this.validExpressionTextField.setEnabled(false);
        // Each edit queues the copy into the handler instead of writing at once. A synchronous
        // write would fire the property listener below, which calls setText on this same document
        // while it is still notifying, and Swing rejects document mutation during its own
        // notification.
        this.validExpressionTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                SwingUtilities.invokeLater(new ValidExpressionComponentsUpdate());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                SwingUtilities.invokeLater(new ValidExpressionComponentsUpdate());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                SwingUtilities.invokeLater(new ValidExpressionComponentsUpdate());
            }
        });


        // Opens the expression editor on the current text. On OK the result goes into both the
        // field and the handler; a cancel or a missing source product yields null and changes
        // nothing.
        this.editExpressionButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                String expression = editExpression(validExpressionTextField.getText());
                if (expression != null) {
                    try {
                        // Setting the text also fires the document listener, which queues another
                        // write of the same value.
                        validExpressionTextField.setText(expression);
                        modelHandler.setPropertyValue(DataModelerOpFormModel.VALID_PIXEL_EXPRESSION_PROPERTY, expression);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Initial sync; with no source product this unticks the box and stores an empty
        // expression.
        updateValidPixelExpressionPanel();

        Property validPixelExpressionProperty = modelHandler.getProperty(DataModelerOpFormModel.VALID_PIXEL_EXPRESSION_PROPERTY);
        // When the property becomes non-empty, for example from loaded parameters, the box is
        // ticked, the controls are enabled and the field takes the value. An empty value leaves
        // the box as it was. The final call then reapplies the enable rules and writes back either
        // the field text or "".
        validPixelExpressionProperty.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String validExpression = (String) validPixelExpressionProperty.getValue();
                if (StringUtils.isNotNullAndNotEmpty(validExpression)) {
                    validExpressionCheckBox.setSelected(true);
                    validExpressionTextField.setEnabled(true);
                    editExpressionButton.setEnabled(true);
                    validExpressionTextField.setText(validExpression);
                }
                updateValidPixelExpressionPanel();
            }
        });

        return validExpressionPanel;
    }


    /**
     * Reads the field when it runs rather than when it is queued, so several queued runs all store
     * the latest text.
     */
    private class ValidExpressionComponentsUpdate implements Runnable {
        @Override
        public void run() {
            modelHandler.setPropertyValue(DataModelerOpFormModel.VALID_PIXEL_EXPRESSION_PROPERTY, validExpressionTextField.getText());
        }
    }

    /**
     * The checkbox is usable only with a source product; without one it is unticked and the field
     * is cleared. The field and button are enabled only when the box is ticked and a product
     * exists. The stored expression is the field text in that case, otherwise "". Example: a
     * product is present, the box is unticked and the field holds "B1 > 0", so the handler stores
     * "" while the field keeps its text.
     */
    private void updateValidPixelExpressionPanel() {
        boolean sourceProductIsPresent = modelHandler.getSourceProduct() != null;
        validExpressionCheckBox.setEnabled(sourceProductIsPresent);
        if(!sourceProductIsPresent) {
            validExpressionCheckBox.setSelected(false);
            validExpressionTextField.setText("");
        }
        boolean editValidPixelExpression = validExpressionCheckBox.isSelected() && sourceProductIsPresent;
        validExpressionTextField.setEnabled(editValidPixelExpression);
        editExpressionButton.setEnabled(editValidPixelExpression);
        if (editValidPixelExpression) {
            String expression = validExpressionTextField.getText();
            modelHandler.setPropertyValue(DataModelerOpFormModel.VALID_PIXEL_EXPRESSION_PROPERTY, expression);
        } else {
            modelHandler.setPropertyValue(DataModelerOpFormModel.VALID_PIXEL_EXPRESSION_PROPERTY, "");
        }
    }


    /**
     * Returns null when there is no source product or the dialog ends with anything but OK;
     * otherwise returns the edited boolean expression, checked against the single source product.
     */
    private String editExpression(String expression) {
        Product product = modelHandler.getSourceProduct();
        if (product == null) {
            return null;
        }
        ProductExpressionPane expressionPane = ProductExpressionPane.createBooleanExpressionPane(new Product[]{product}, product, null);
        expressionPane.setCode(expression);
        final int result = expressionPane.showModalDialog(UIUtils.getRootWindow(this), "Expression Editor");
        if (result != ModalDialog.ID_OK) {
            return null;
        }
        return expressionPane.getCode();
    }


    /**
     * Always lists the model's default configurations. With null loaded configurations every box
     * is checked; otherwise a box is checked only if its configuration equals one of the loaded
     * ones. Example: defaults A, B, C and loaded [B] leave only B checked. The selection is pushed
     * to the handler before the panel is shown.
     */
    private void updateOutputBandConfigurationsPanel(OutputBandConfiguration[] loadedOutputBandConfigurations) {

        outputBandsPanel.removeAll();

        final String labelName = "Output Bands:";
        outputBandsPanel.setName(labelName);

        this.outputBandConfigurations = model.getDefaultOutputBandConfigurations();
        this.outputBandConfigurationCheckboxes = new JCheckBox[this.outputBandConfigurations.length];

        final TableLayout outputBandsSubPanelLayout = createOneColumnSimpleTableLayout();
        outputBandsSubPanelLayout.setTableWeightY(0.0);
        outputBandsSubPanelLayout.setTableFill(TableLayout.Fill.HORIZONTAL);

        final JPanel outputBandsSubPanel = new JPanel(outputBandsSubPanelLayout);
        outputBandsPanel.add(new JLabel(labelName));

        for (int i = 0; i < this.outputBandConfigurations.length; i++) {
            OutputBandConfiguration outputBandConfiguration = this.outputBandConfigurations[i];
            JCheckBox checkBox = new JCheckBox(outputBandConfiguration.getDescription(), true);
            if (loadedOutputBandConfigurations != null) {
                checkBox.setSelected(false);
                for (OutputBandConfiguration loadedOutputBandConfiguration : loadedOutputBandConfigurations) {
                    if (this.outputBandConfigurations[i].equals(loadedOutputBandConfiguration)) {
                        checkBox.setSelected(true);
                        break;
                    }
                }
            }
            checkBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    updateOutputBandConfigurations();
                }
            });
            this.outputBandConfigurationCheckboxes[i] = checkBox;
            outputBandsSubPanel.add(checkBox);
        }

        // Checkboxes fill rows 0 to n-1, so row n, the spacer's row, takes the spare height.
        // Example: three configurations put the spacer in row 3.
        outputBandsSubPanelLayout.setRowWeightY(outputBandConfigurations.length, 1);
        outputBandsSubPanelLayout.setRowFill(outputBandConfigurations.length, TableLayout.Fill.BOTH);

        outputBandsSubPanel.add(outputBandsSubPanelLayout.createVerticalSpacer());

        updateOutputBandConfigurations();

        outputBandsPanel.add(wrapInScrollPane(outputBandsSubPanel));
        // Lays out the new children after removeAll and add.
        outputBandsPanel.validate();
    }

    /**
     * Collects the checked configurations in display order and stores them as an array; with
     * nothing checked the handler receives an empty array.
     */
    private void updateOutputBandConfigurations() {
        List<OutputBandConfiguration> outputBandConfigurationList = new ArrayList<>();
        for (int i = 0; i < outputBandConfigurationCheckboxes.length; i++) {
            JCheckBox outputBandsCheckBox = outputBandConfigurationCheckboxes[i];
            if (outputBandsCheckBox.isSelected()) {
                outputBandConfigurationList.add(outputBandConfigurations[i]);
            }
        }

        modelHandler.setPropertyValue(DataModelerOpFormModel.OUTPUT_BAND_CONFIGURATIONS_PROPERTY, outputBandConfigurationList.toArray(new OutputBandConfiguration[outputBandConfigurationList.size()]));
    }


    /**
     * Does nothing without a model. With null band names, each dimension's own name is used as its
     * preferred band.
     */
    private void updateBandsCorrespondencePanel(Product sourceProduct, String[] correspondingBandNames) {
        if (model != null) {
            String[] sourceDimensionNames = model.getSourceDimensionNames();
            if (correspondingBandNames == null) {
                correspondingBandNames = sourceDimensionNames;
            }
            updateBandsCorrespondencePanel(sourceProduct, sourceDimensionNames, correspondingBandNames);
        }
    }

    private void updateBandsCorrespondencePanel(Product sourceProduct, String[] sourceDimensionNames, String[] correspondingBandNames) {
        // The panel is emptied before the model check, so a call without a model leaves it blank.
        bandsCorrespondencePanel.removeAll();
        if (this.model == null) {
            return;
        }

        final String labelName = "Correspondence between model dimensions and bands:";
        bandsCorrespondencePanel.setName(labelName);
        bandsCorrespondencePanel.add(new JLabel(labelName));

        // Without a source product, every combo offers a single empty entry.
        String[] productBandNames = {""};
        if (sourceProduct != null) {
            productBandNames = sourceProduct.getBandGroup().getNodeNames();
        }

        final TableLayout bandsCorrespondenceSubPanelLayout = new TableLayout(2);
        bandsCorrespondenceSubPanelLayout.setTableAnchor(TableLayout.Anchor.NORTHWEST);
        bandsCorrespondenceSubPanelLayout.setTableFill(TableLayout.Fill.BOTH);
        bandsCorrespondenceSubPanelLayout.setTablePadding(3, 1);
        bandsCorrespondenceSubPanelLayout.setTableWeightX(1.0);
        bandsCorrespondenceSubPanelLayout.setTableWeightY(1.0);

        final JPanel bandsCorrespondenceSubPanel = new JPanel(bandsCorrespondenceSubPanelLayout);
        bandsCorrespondenceSubPanel.add(new JLabel("Model Dimension"));
        bandsCorrespondenceSubPanel.add(new JLabel("Band in Source Product"));

        correspondingBandComboBoxes = new JComboBox[sourceDimensionNames.length];

        for (int i = 0; i < sourceDimensionNames.length; i++) {

            bandsCorrespondenceSubPanel.add(new JLabel(sourceDimensionNames[i]));
            JComboBox comboBox = new JComboBox(productBandNames);
            // The preferred band is applied only when the product has a band named like the
            // dimension; otherwise index 0 is chosen. Example: dimension "B4", bands B1 to B8 and
            // saved "B7" select B7. A preferred name missing from a non-editable combo's list
            // leaves its first entry selected.
            if (ArrayUtils.isMemberOf(sourceDimensionNames[i], productBandNames)) {
                comboBox.setSelectedItem(correspondingBandNames[i]);
            } else {
                comboBox.setSelectedIndex(0);
            }
            comboBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    updateCorrespondingBands();
                }
            });
            bandsCorrespondenceSubPanel.add(comboBox);

            correspondingBandComboBoxes[i] = comboBox;
        }

        bandsCorrespondenceSubPanelLayout.setRowWeightY(correspondingBandComboBoxes.length, 1);
        bandsCorrespondenceSubPanelLayout.setRowFill(correspondingBandComboBoxes.length, TableLayout.Fill.BOTH);

        bandsCorrespondenceSubPanel.add(bandsCorrespondenceSubPanelLayout.createVerticalSpacer());

        // Pushes the initial selections so the handler matches the combos at once.
        updateCorrespondingBands();
        bandsCorrespondencePanel.add(wrapInScrollPane(bandsCorrespondenceSubPanel));
        bandsCorrespondencePanel.validate();
    }

    /**
     * Stores each combo's selected entry as a string, index-aligned with the model's source
     * dimension names; with no product every entry is "".
     */
    private void updateCorrespondingBands() {

        String[] correspondingBands = new String[correspondingBandComboBoxes.length];
        for (int i = 0; i < correspondingBandComboBoxes.length; i++) {

            correspondingBands[i] = correspondingBandComboBoxes[i].getSelectedItem().toString();
        }

        modelHandler.setPropertyValue(DataModelerOpFormModel.BANDS_CORRESPONDING_TO_MODEL_DIMENSIONS_PROPERTY, correspondingBands);
    }

    /**
     * Empties the panel and returns if no model is loaded. Null input uses the model's own
     * defaults. Otherwise each saved value is copied by name into the model's properties, and
     * those properties are used from then on.
     */
    private void updateModelApplicationPropertiesPanel(ModelApplicationProperties modelApplicationProperties) {

        modelApplicationPropertiesPanel.removeAll();
        if (this.model == null) {
            return;
        }

        final String labelName = "Model Application Parameters:";
        modelApplicationPropertiesPanel.setName(labelName);

        if (modelApplicationProperties == null) {
            modelApplicationProperties = model.getModelApplicationProperties();
        } else {
            // Saved values go into the model's own properties, whose descriptors name its training
            // areas.
            final ModelApplicationProperties modelProperties = model.getModelApplicationProperties();
            for (Property property : modelApplicationProperties.parameters.getProperties()) {
                modelProperties.parameters.setValue(property.getName(), property.getValue());
            }
            modelApplicationProperties = modelProperties;
        }

        // The handler receives the same object the pane below edits, so edits in the pane change
        // the handler's value without further calls.
        updateModelApplicationParameters(modelApplicationProperties);
        PropertyPane parametersPane = new PropertyPane(new BindingContext(modelApplicationProperties.parameters));

        JPanel panel = parametersPane.createPanel();
        modelApplicationPropertiesPanel.add(new JLabel(labelName));

        modelApplicationPropertiesPanel.add(wrapInScrollPane(panel));
        modelApplicationPropertiesPanel.validate();
    }

    private void updateModelApplicationParameters(ModelApplicationProperties modelApplicationProperties) {
        modelHandler.setPropertyValue(DataModelerOpFormModel.MODEL_APPLICATION_PROPERTIES_PROPERTY, modelApplicationProperties);
    }


    /**
     * Base layout for the lower containers: one column filling both directions with full weight.
     * Callers override row 0.
     */
    private TableLayout createOneColumnSimpleTableLayout() {
        TableLayout layout = new TableLayout(1);
        layout.setTableAnchor(TableLayout.Anchor.WEST);
        layout.setTableFill(TableLayout.Fill.BOTH);
        layout.setTablePadding(3, 1);
        layout.setTableWeightX(1.0);
        layout.setTableWeightY(1.0);
        return layout;
    }


    // Split pane UI whose divider paints nothing.
    protected BasicSplitPaneUI createPlainDividerSplitPaneUI() {
        // Only painting is suppressed; the divider keeps its place and its mouse handling.
        return new BasicSplitPaneUI() {
            @Override
            public BasicSplitPaneDivider createDefaultDivider() {
                return new BasicSplitPaneDivider(this) {
                    @Override
                    public void paint(Graphics g) {
                    }
                };

            }
        };
    }


    /**
     * Rebuilds the correspondence table with default preferences, dropping earlier selections, and
     * reapplies the valid-expression rules for the new product. Without a model the table is left
     * as it is.
     */
    public void updateSourceProduct(Product product) {
        updateBandsCorrespondencePanel(product, null);
        updateValidPixelExpressionPanel();
    }
}
