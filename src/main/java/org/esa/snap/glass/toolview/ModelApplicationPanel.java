/*
 * Builds the Swing panel where the user chooses which output bands the current model writes, edits
 * the model's own parameters, and sets a band suffix, an optional valid-pixel expression and where
 * results go. Most controls send their value to the shared FormModelController through update with
 * a property key, so the controller holds the state and the panel mirrors it. reactToModelChange
 * rebuilds the band checkboxes and the parameter pane from the controller's current model and
 * re-derives which controls are enabled. Both rebuild methods fill panels that initUI creates, so
 * initUI has to run first.
 */
package org.esa.snap.glass.toolview;

import com.bc.ceres.binding.PropertySet;
import com.bc.ceres.swing.TableLayout;
import com.bc.ceres.swing.binding.BindingContext;
import com.bc.ceres.swing.binding.PropertyPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.gpf.ui.TargetProductSelector;
import org.esa.beam.framework.ui.ModalDialog;
import org.esa.beam.framework.ui.product.ProductExpressionPane;
import org.esa.snap.glass.Model;
import org.esa.snap.glass.ModelApplicationProperties;
import org.esa.snap.glass.OutputBandConfiguration;

class ModelApplicationPanel extends AbstractPredictionPanel {

    /**
     * The same controller is also given to the superclass constructor, and every value the panel
     * sends goes through its update method.
     */
    private final FormModelController modelController;
    private final Window parent;
    private JPanel outputBandsSelectionPanel;
    private JCheckBox validExpressionCheckBox;
    private JTextField validExpressionTextField;
    private JButton editExpressionButton;
    private JCheckBox copyTrainingProductsBandsCheckBox;
    private JRadioButton outputToNewProductRadioButton;
    private JTextField productNameTextField;
    private TargetProductSelector targetProductSelector;
    private JPanel methodDependentParametersPanel;
    /**
     * The two arrays run in parallel: checkbox i stands for configuration i. Both are replaced
     * together in updateOutputBandsSelectionPanel and stay null until a model has been present.
     */
    private JCheckBox[] outputBandsCheckBoxes;
    private OutputBandConfiguration[] defaultOutputBandConfigurations;

    ModelApplicationPanel(final Window parent, final FormModelController modelController) {
        super(modelController);
        this.parent = parent;
        this.modelController = modelController;
        initUI();
    }

    /**
     * Builds the whole panel. The band list sits on top, and a lower split puts the method
     * parameters above the application settings. Several listeners refer to fields assigned
     * further down, such as outputToNewProductRadioButton or copyTrainingProductsBandsCheckBox.
     * This works because the listeners only run on user action after initUI has finished.
     */
    private void initUI() {
        TableLayout outputBandsSelectionBorderLayout = createDefaultTableLayout(1);
        outputBandsSelectionBorderLayout.setTableWeightY(1);
        JPanel outputBandsSelectionBorderPanel = new JPanel(outputBandsSelectionBorderLayout);

        TableLayout outputBandsSelectionPanelLayout = createDefaultTableLayout(1);
        outputBandsSelectionPanelLayout.setTableAnchor(TableLayout.Anchor.WEST);
        outputBandsSelectionPanelLayout.setTableFill(TableLayout.Fill.HORIZONTAL);
        outputBandsSelectionPanelLayout.setTableWeightX(1.0);
        outputBandsSelectionPanelLayout.setTableWeightY(0.0);
        outputBandsSelectionPanel = new JPanel(outputBandsSelectionPanelLayout);
        // Called here so a model that is already set at construction gets its checkboxes at once.
        // It needs the panel assigned on the line above.
        updateOutputBandsSelectionPanel();

        outputBandsSelectionBorderPanel.add(wrapInScrollPane(outputBandsSelectionPanel));

        TableLayout createUpdateOutputBandsPanelLayout = createDefaultTableLayout(1);
        createUpdateOutputBandsPanelLayout.setTableWeightY(1);
        // Row 0 holds the label and gets no vertical weight, so the band list below it takes all
        // extra height.
        createUpdateOutputBandsPanelLayout.setRowWeightY(0, 0.0);
        JPanel createUpdateOutputBandsPanel = new JPanel(createUpdateOutputBandsPanelLayout);
        createUpdateOutputBandsPanel.add(new JLabel("Create / Update output bands:"));
        createUpdateOutputBandsPanel.add(outputBandsSelectionBorderPanel);


        TableLayout applicationParamsBorderPanelLayout = createDefaultTableLayout(1);
        JPanel applicationParamsBorderPanel = new JPanel(applicationParamsBorderPanelLayout);

        applicationParamsBorderPanelLayout.setTableAnchor(TableLayout.Anchor.WEST);
        applicationParamsBorderPanelLayout.setTableFill(TableLayout.Fill.HORIZONTAL);
        applicationParamsBorderPanelLayout.setTableWeightY(0.0);

        TableLayout methodDependentParametersLayout = createDefaultTableLayout(1);
        methodDependentParametersLayout.setTableFill(TableLayout.Fill.BOTH);
        methodDependentParametersLayout.setTableWeightY(1.0);
        // Row 0 is the "Method dependent parameters" label; only the scroll pane below it grows.
        methodDependentParametersLayout.setRowWeightY(0, 0.0);
        methodDependentParametersLayout.setRowFill(0, TableLayout.Fill.HORIZONTAL);

        methodDependentParametersPanel = new JPanel(methodDependentParametersLayout);
        // When a model exists, this also sends its application properties to the controller.
        updateMethodDependentParametersPanel();

        TableLayout suffixTextFieldPanelLayout = createDefaultTableLayout(3);
        suffixTextFieldPanelLayout.setColumnWeightX(0, 0.0);
        JPanel suffixTextFieldPanel = new JPanel(suffixTextFieldPanelLayout);
        suffixTextFieldPanel.setName("suffixTextFieldPanel");

        final JLabel suffixLabel = new JLabel("Band suffix:");
        suffixTextFieldPanel.add(suffixLabel);

        final JTextField suffixTextField = new JTextField();
        // Each of the three callbacks sends the whole current text, not the change, so the
        // controller always holds the field's full content.
        suffixTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                modelController.update(FormModelController.SUFFIX_PROPERTY, suffixTextField.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                modelController.update(FormModelController.SUFFIX_PROPERTY, suffixTextField.getText());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                modelController.update(FormModelController.SUFFIX_PROPERTY, suffixTextField.getText());
            }
        });
        suffixTextField.setText("");
        suffixTextField.setName("suffixTextField");
        suffixTextField.setHorizontalAlignment(SwingConstants.LEFT);

        suffixTextFieldPanel.add(suffixTextField);
        suffixTextFieldPanel.add(suffixTextFieldPanelLayout.createHorizontalSpacer());

        applicationParamsBorderPanel.add(suffixTextFieldPanel);
        applicationParamsBorderPanel.add(applicationParamsBorderPanelLayout.createVerticalSpacer());


        validExpressionCheckBox = new JCheckBox("Use valid pixel expression");
        // Ticking or clearing enables the text field and the edit button together. The typed text
        // stays in the field while the checkbox is cleared, so ticking it again sends that same
        // text back.
        validExpressionCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                validExpressionTextField.setEnabled(validExpressionCheckBox.isSelected());
                editExpressionButton.setEnabled(validExpressionCheckBox.isSelected());
                if(!validExpressionCheckBox.isSelected()) {
                    modelController.update(FormModelController.APPLICATION_EXPRESSION_PROPERTY, "");
                } else {
                    modelController.update(FormModelController.APPLICATION_EXPRESSION_PROPERTY, validExpressionTextField.getText());
                }
            }
        });
        validExpressionCheckBox.setSelected(false);
        // Only the product present at construction counts here; reactToModelChange re-evaluates
        // this later.
        validExpressionCheckBox.setEnabled(modelController.getProduct() != null);


        // The suffix panel and its spacer took rows 0 and 1, so the checkbox goes into row 2 and
        // the expression panel into row 3.
        applicationParamsBorderPanelLayout.setCellColspan(2, 0, 2);
        applicationParamsBorderPanelLayout.setRowWeightY(2, 0.0);
        applicationParamsBorderPanel.add(validExpressionCheckBox);

        TableLayout validExpressionTextFieldPanelLayout = createDefaultTableLayout(2);
        JPanel validExpressionTextFieldPanel = new JPanel(validExpressionTextFieldPanelLayout);
        validExpressionTextField = new JTextField();
        validExpressionTextField.setEnabled(false);
        // Every document edit pushes the full text. The field is enabled only while the checkbox
        // is ticked, and clearing the checkbox sends the empty expression.
        validExpressionTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                modelController.update(FormModelController.APPLICATION_EXPRESSION_PROPERTY, validExpressionTextField.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                modelController.update(FormModelController.APPLICATION_EXPRESSION_PROPERTY, validExpressionTextField.getText());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                modelController.update(FormModelController.APPLICATION_EXPRESSION_PROPERTY, validExpressionTextField.getText());
            }
        });

        // The 25-pixel left inset indents the field under the checkbox. Cell (0,0) gets all the
        // horizontal weight so the "..." button keeps its preferred size.
        validExpressionTextFieldPanelLayout.setCellPadding(0, 0, new Insets(0, 25, 0, 10));
        validExpressionTextFieldPanelLayout.setCellWeightX(0, 0, 1.0);
        validExpressionTextFieldPanelLayout.setCellFill(0, 0, TableLayout.Fill.HORIZONTAL);
        validExpressionTextFieldPanel.add(validExpressionTextField);
        validExpressionTextFieldPanelLayout.setCellWeightX(0, 1, 0.0);
        validExpressionTextFieldPanelLayout.setCellFill(0, 1, TableLayout.Fill.NONE);
        editExpressionButton = new JButton("...");
        editExpressionButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The button is enabled only together with the checkbox, which needs a product, so
                // the product read from the controller at click time is set.
                final Product product = modelController.getProduct();
                // Opens a boolean expression editor over the single current product, seeded with
                // the field's text. On OK the text is written back into the field, which fires the
                // field's document listener and so sends the expression to the controller.
                final ProductExpressionPane expressionPane = ProductExpressionPane.createBooleanExpressionPane(
                        new Product[]{product}, product, null);
                expressionPane.setCode(validExpressionTextField.getText());
                if (expressionPane.showModalDialog(parent, "Expression Editor") == ModalDialog.ID_OK) {
                    validExpressionTextField.setText(expressionPane.getCode());
                }
            }
        });
        editExpressionButton.setEnabled(false);
        validExpressionTextFieldPanel.add(editExpressionButton);
        applicationParamsBorderPanelLayout.setCellColspan(3, 0, 2);
        applicationParamsBorderPanelLayout.setRowWeightY(3, 0.0);
        applicationParamsBorderPanel.add(validExpressionTextFieldPanel);

        TableLayout outputModePanelLayout = createDefaultTableLayout(2);
        JPanel outputModePanel = new JPanel(outputModePanelLayout);
        final ButtonGroup outputModeGroup = new ButtonGroup();

        JRadioButton outputToTrainingProductRadioButton = new JRadioButton("Output to training data source product");
        outputToTrainingProductRadioButton.setSelected(true);
        // The two radio buttons share a group, so after this one is picked the new-product button
        // reads false. The target controls are therefore disabled and the controller is told
        // false. Clearing the name then makes the name field's listener send an empty target name.
        outputToTrainingProductRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final boolean isSelected = outputToNewProductRadioButton.isSelected();
                targetProductSelector.setEnabled(isSelected);
                productNameTextField.setEnabled(isSelected);
                copyTrainingProductsBandsCheckBox.setEnabled(isSelected);
                modelController.update(FormModelController.APPLICATION_OUTPUT_NEW_TARGET_PROPERTY, isSelected);
                productNameTextField.setText("");
            }
        });
        outputModePanel.add(outputToTrainingProductRadioButton);
        outputModeGroup.add(outputToTrainingProductRadioButton);

        outputToNewProductRadioButton = new JRadioButton("Output to a new target product");
        outputToNewProductRadioButton.setSelected(false);
        // Enables the target controls and suggests the source product's name plus "_classif", so a
        // product named "scene" gives "scene_classif". Setting that text also sends it as the
        // target name. With no product the name field keeps whatever it held.
        outputToNewProductRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final boolean isSelected = outputToNewProductRadioButton.isSelected();
                targetProductSelector.setEnabled(isSelected);
                productNameTextField.setEnabled(isSelected);
                copyTrainingProductsBandsCheckBox.setEnabled(isSelected);
                modelController.update(FormModelController.APPLICATION_OUTPUT_NEW_TARGET_PROPERTY, isSelected);
                if (modelController.getProduct() != null) {
                    productNameTextField.setText(modelController.getProduct().getName() + "_classif");
                }
            }
        });
        outputModePanel.add(outputToNewProductRadioButton);
        outputModeGroup.add(outputToNewProductRadioButton);

        applicationParamsBorderPanel.add(outputModePanel);

        targetProductSelector = new TargetProductSelector();
        // The selector and its name field start disabled because output goes to the training
        // product by default.
        targetProductSelector.setEnabled(false);
        productNameTextField = targetProductSelector.getProductNameTextField();
        productNameTextField.setEnabled(false);
        // Edits to the selector's name field are sent under the target name key, whichever way the
        // text changed.
        productNameTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                modelController.update(FormModelController.APPLICATION_TARGET_NAME_PROPERTY, productNameTextField.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                modelController.update(FormModelController.APPLICATION_TARGET_NAME_PROPERTY, productNameTextField.getText());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                modelController.update(FormModelController.APPLICATION_TARGET_NAME_PROPERTY, productNameTextField.getText());
            }
        });
        // These six parts of the selector are hidden before its default panel is built.
        targetProductSelector.getProductDirChooserButton().setVisible(false);
        targetProductSelector.getProductDirLabel().setVisible(false);
        targetProductSelector.getFormatNameComboBox().setVisible(false);
        targetProductSelector.getSaveToFileCheckBox().setVisible(false);
        targetProductSelector.getOpenInAppCheckBox().setVisible(false);
        targetProductSelector.getProductDirTextField().setVisible(false);
        JPanel targetProductSelectorPanel = targetProductSelector.createDefaultPanel();
        applicationParamsBorderPanel.add(targetProductSelectorPanel);

        copyTrainingProductsBandsCheckBox = new JCheckBox("Copy bands of training product to new target product");
        copyTrainingProductsBandsCheckBox.setEnabled(false);
        // The box starts ticked, but the controller only learns that from its listener or from
        // updateCopyTrainingProductBandsState in reactToModelChange.
        copyTrainingProductsBandsCheckBox.setSelected(true);
        copyTrainingProductsBandsCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                modelController.update(FormModelController.OUTPUT_TRAINING_PRODUCT_BANDS_PROPERTY, copyTrainingProductsBandsCheckBox.isSelected());
            }
        });
        applicationParamsBorderPanel.add(copyTrainingProductsBandsCheckBox);


        JPanel applyModelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        applyModelPanel.setName("applyModel");

        applicationParamsBorderPanel.add(applyModelPanel);

        // Both split panes start with the divider at half height. A resize weight of 0.5 shares
        // extra height equally between the two sides.
        JSplitPane lowerSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                methodDependentParametersPanel,
                applicationParamsBorderPanel);
        lowerSplitPane.setBorder(BorderFactory.createEmptyBorder());
        lowerSplitPane.setUI(createPlainDividerSplitPaneUI());
        lowerSplitPane.setDividerLocation(.5d);
        lowerSplitPane.setResizeWeight(.5d);

        // The outer split puts the band selection above the lower split.
        JSplitPane modelApplicationSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                createUpdateOutputBandsPanel,
                lowerSplitPane);
        modelApplicationSplitPane.setBorder(BorderFactory.createEmptyBorder());
        modelApplicationSplitPane.setUI(createPlainDividerSplitPaneUI());
        modelApplicationSplitPane.setDividerLocation(.5d);
        modelApplicationSplitPane.setResizeWeight(.5d);

        setLayout(new BorderLayout());
        add(modelApplicationSplitPane, BorderLayout.CENTER);
    }

    /**
     * Removes the old checkboxes first. With no model it returns and leaves the panel empty.
     */
    private void updateOutputBandsSelectionPanel() {
        outputBandsSelectionPanel.removeAll();

        final Model model = modelController.getModel();
        if (model == null) {
            return;
        }

        TableLayout outputBandsSelectionPanelLayout = (TableLayout) outputBandsSelectionPanel.getLayout();

        defaultOutputBandConfigurations = model.getDefaultOutputBandConfigurations();
        outputBandsCheckBoxes = new JCheckBox[defaultOutputBandConfigurations.length];
        for (int i = 0; i < defaultOutputBandConfigurations.length; i++) {
            // Each checkbox starts ticked, so by default every one of the model's default
            // configurations is written.
            final JCheckBox outputBandCheckBox = new JCheckBox(defaultOutputBandConfigurations[i].getDescription(), true);
            outputBandCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    updateOutputBands();
                }
            });
            outputBandsCheckBoxes[i] = outputBandCheckBox;
            outputBandsSelectionPanel.add(outputBandCheckBox);
        }
        // The index equal to the array length is the first free row. For example, 3 configurations
        // fill rows 0 to 2, and the empty JPanel in row 3 takes all extra height, keeping the
        // checkboxes packed at the top.
        outputBandsSelectionPanelLayout.setRowWeightY(defaultOutputBandConfigurations.length, 1.0);
        outputBandsSelectionPanelLayout.setRowFill(defaultOutputBandConfigurations.length, TableLayout.Fill.BOTH);
        outputBandsSelectionPanel.add(new JPanel());

        // Sends the initial, all-ticked list to the controller.
        updateOutputBands();

        // Lays out and repaints the panel after its children were swapped.
        outputBandsSelectionPanel.validate();
        outputBandsSelectionPanel.updateUI();
    }

    /**
     * Gathers the ticked configurations in array order and sends them as one array. Ticks of
     * [true, false, true] give [c0, c2], and none ticked sends an empty array.
     */
    private void updateOutputBands() {
        List<OutputBandConfiguration> outputBandConfigurationList = new ArrayList<>();
        for (int i = 0; i < outputBandsCheckBoxes.length; i++) {
            JCheckBox outputBandsCheckBox = outputBandsCheckBoxes[i];
            if(outputBandsCheckBox.isSelected()) {
                outputBandConfigurationList.add(defaultOutputBandConfigurations[i]);
            }
        }
        modelController.update(FormModelController.MODEL_OUTPUT_BAND_CONFIGURATIONS_PROPERTY,
                                 outputBandConfigurationList.toArray(new OutputBandConfiguration[outputBandConfigurationList.size()]));
    }

    /**
     * Clears the panel. When a model is set, its application properties go to the controller even
     * if they hold no parameters. Only with at least one parameter does the method add the label
     * and a scrolled property pane whose editors are bound to that property set.
     */
    private void updateMethodDependentParametersPanel() {
        methodDependentParametersPanel.removeAll();

        final Model model = modelController.getModel();
        if (model == null) {
            return;
        }
        final ModelApplicationProperties modelApplicationProperties = model.getModelApplicationProperties();
        modelController.update(FormModelController.MODEL_PROPERTIES_PROPERTY, modelApplicationProperties);
        final PropertySet applicationParameters = modelApplicationProperties.parameters;
        if (applicationParameters.getProperties().length == 0) {
            return;
        }
        BindingContext bindingContext = new BindingContext(applicationParameters);
        PropertyPane propertyPane = new PropertyPane(bindingContext);
        methodDependentParametersPanel.add(new JLabel("Method dependent parameters:"));
        JPanel propertyPanePanel = propertyPane.createPanel();
        propertyPanePanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4 ,4));
        methodDependentParametersPanel.add(wrapInScrollPane(propertyPanePanel));
    }

    /**
     * Sends the current checkbox state again, so the controller matches the UI after a model
     * change.
     */
    private void updateCopyTrainingProductBandsState() {
        modelController.update(FormModelController.OUTPUT_TRAINING_PRODUCT_BANDS_PROPERTY, copyTrainingProductsBandsCheckBox.isSelected());
    }

    @Override
    public void reactToModelChange(Model changedModel) {
        updateOutputBandsSelectionPanel();
        updateMethodDependentParametersPanel();
        // The expression needs the product's bands, so the checkbox also needs a product; the text
        // field and button are enabled only while the checkbox is enabled and ticked.
        validExpressionCheckBox.setEnabled(changedModel != null && modelController.getProduct() != null);
        // If the checkbox was ticked earlier but is now disabled because the product is gone, the
        // field and button turn off while the checkbox keeps its tick.
        final boolean expressionInUse = validExpressionCheckBox.isEnabled() && validExpressionCheckBox.isSelected();
        validExpressionTextField.setEnabled(expressionInUse);
        editExpressionButton.setEnabled(expressionInUse);
        updateCopyTrainingProductBandsState();
    }
}
