/*
 * Builds the training-set form. The top half lists the product's bands as source dimension
 * checkboxes. The bottom half has two tables, the chosen training areas held in the form model and
 * the product masks still available, with arrow buttons that move entries between them, plus an
 * optional valid-pixel expression. Each user change is written straight to FormModelController. A
 * product change resets dimensions and training areas. A model change re-ticks dimensions and
 * moves entries between the tables to match the model's mask names. Construction order matters:
 * initUI creates the components that addListenersToUiComponents and checkState then use.
 */
package org.esa.snap.glass.toolview;

import com.bc.ceres.swing.TableLayout;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.ModalDialog;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.product.ProductExpressionPane;
import org.esa.beam.framework.ui.tool.ToolButtonFactory;
import org.esa.beam.util.ArrayUtils;
import org.esa.snap.glass.Model;
import org.esa.snap.glass.TrainingArea;

public class TrainingSetPanel extends AbstractPredictionPanel {

    private final FormModelController formModel;
    
    private SourceDimensionPanel sourceDimensionPanel;
    private JCheckBox validExpressionCheckBox;
    private JTextField validExpressionTextField;
    private JButton editExpressionButton;
    private TrainingAreaTable trainingAreaTable;
    private ProductMaskTable productMaskTable;
    private AbstractButton buttonMoveToLeft;
    private AbstractButton buttonMoveToRight;

    TrainingSetPanel(FormModelController formModel) {
        super(formModel);
        this.formModel = formModel;
        this.initUI();
        this.addListenersToUiComponents();
        // Runs last so that, with no product yet, the expression controls start out cleared and
        // disabled.
        checkState();
    }

    private void initUI() {
        // Building the north panel calls setProduct, which fills in the band checkboxes for the
        // current product before the panel is laid out.
        JPanel splitPaneNorthPanel = createSplitPaneNorthPanel();
        JPanel splitPaneSouthPanel = createSplitPaneSouthPanel();
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, splitPaneNorthPanel , splitPaneSouthPanel);
        splitPane.setDividerLocation(0.5);
        // Extra height on resize is shared equally between the two halves.
        splitPane.setResizeWeight(0.5);
        splitPane.setUI(createPlainDividerSplitPaneUI());
        splitPane.setBorder(new EmptyBorder(4, 4, 4, 4));
        setLayout(new BorderLayout());
        add(splitPane);
    }
    
    private JPanel createSplitPaneSouthPanel() {
        validExpressionCheckBox = new JCheckBox("Use valid pixel expression");
        validExpressionCheckBox.setSelected(false);
        validExpressionCheckBox.setEnabled(formModel.getProduct()!=null);
        // One column: row 0, the two tables, takes all spare height; row 1, the checkbox, is
        // anchored to the left.
        TableLayout trainingAreasBorderPanelLayout = createDefaultTableLayout(1);
        trainingAreasBorderPanelLayout.setTableWeightY(0.0);
        trainingAreasBorderPanelLayout.setRowWeightY(0, 1.0);
        trainingAreasBorderPanelLayout.setRowAnchor(1, TableLayout.Anchor.WEST);
        trainingAreasBorderPanelLayout.setCellWeightX(1, 0, 1.0);
        JPanel trainingAreaAndExpressionPanel = new JPanel(trainingAreasBorderPanelLayout);
        trainingAreaAndExpressionPanel.add(createTrainingAreaPanel());
        trainingAreaAndExpressionPanel.add(validExpressionCheckBox);
        trainingAreaAndExpressionPanel.add(createValidExpressionTextFieldPanel());
        return trainingAreaAndExpressionPanel;
    }

    private JPanel createSplitPaneNorthPanel() {
        initSourceDimensionPanel();
        return sourceDimensionPanel;
    }
    
    private JPanel createTrainingAreaPanel() {
        trainingAreaTable = new TrainingAreaTable(formModel);
        buttonMoveToLeft = ToolButtonFactory.createButton(UIUtils.loadImageIcon("/org/esa/beam/resources/images/icons/Left24.gif"), false);
        buttonMoveToRight = ToolButtonFactory.createButton(UIUtils.loadImageIcon("/org/esa/beam/resources/images/icons/Right24.gif"), false);
        productMaskTable = new ProductMaskTable(trainingAreaTable, formModel.getProduct());
        
        JPanel trainingAreasLabelPanel = new JPanel(new BorderLayout(4,4));
        trainingAreasLabelPanel.add(new JLabel("Selected training areas:"), BorderLayout.NORTH);
        trainingAreasLabelPanel.add(wrapInScrollPane(trainingAreaTable));
    
        // Four equal grid rows, with blank labels above and below, so the two arrow buttons sit in
        // the middle of the column.
        GridLayout layout = new GridLayout(4, 1, 10, 10);
        
        JPanel buttons = new JPanel(layout);
        buttons.setBorder(new EmptyBorder(30, 5, 5, 5));
        buttons.add(new JLabel(" "));
        buttons.add(buttonMoveToLeft);
        buttons.add(buttonMoveToRight);
        buttons.add(new JLabel(" "));
        
        JPanel productMaskLabelPanel = new JPanel(new BorderLayout(4,4));
        productMaskLabelPanel.add(new JLabel("Available product masks:"), BorderLayout.NORTH);
        productMaskLabelPanel.add(wrapInScrollPane(productMaskTable));
        
        // The two table columns share spare width equally and fill both ways; the middle button
        // column keeps its preferred width.
        TableLayout trainingAreasPanelLayout = createDefaultTableLayout(3);
        trainingAreasPanelLayout.setTableWeightY(1.0);
        trainingAreasPanelLayout.setColumnFill(0, TableLayout.Fill.BOTH);
        trainingAreasPanelLayout.setColumnFill(1, TableLayout.Fill.VERTICAL);
        trainingAreasPanelLayout.setColumnFill(2, TableLayout.Fill.BOTH);
        trainingAreasPanelLayout.setColumnWeightX(0, 1.0);
        trainingAreasPanelLayout.setColumnWeightX(1, 0.0);
        trainingAreasPanelLayout.setColumnWeightX(2, 1.0);
        JPanel trainingAreaPanel = new JPanel(trainingAreasPanelLayout);
        trainingAreaPanel.add(trainingAreasLabelPanel);
        trainingAreaPanel.add(buttons);
        trainingAreaPanel.add(productMaskLabelPanel);
        return trainingAreaPanel;
    }
    
    private JPanel createValidExpressionTextFieldPanel(){
        validExpressionTextField = new JTextField();
        // Both stay disabled until the checkbox listener enables them.
        validExpressionTextField.setEnabled(false);
        editExpressionButton = new JButton("...");
        editExpressionButton.setEnabled(false);
        TableLayout validExpressionTextFieldPanelLayout = createDefaultTableLayout(2);
        // The 25-pixel left inset places the text field under the checkbox label.
        validExpressionTextFieldPanelLayout.setCellPadding(0, 0, new Insets(0, 25, 0, 10));
        validExpressionTextFieldPanelLayout.setCellWeightX(0, 0, 1.0);
        validExpressionTextFieldPanelLayout.setCellFill(0, 0, TableLayout.Fill.HORIZONTAL);
        validExpressionTextFieldPanelLayout.setCellWeightX(0, 1, 0.0);
        validExpressionTextFieldPanelLayout.setCellFill(0, 1, TableLayout.Fill.NONE);
        JPanel validExpressionTextFieldPanel = new JPanel(validExpressionTextFieldPanelLayout);
        validExpressionTextFieldPanel.add(validExpressionTextField);
        validExpressionTextFieldPanel.add(editExpressionButton);
        return validExpressionTextFieldPanel;
    }

    
    private void initSourceDimensionPanel() {
        sourceDimensionPanel = new SourceDimensionPanel();
        sourceDimensionPanel.setProduct(formModel.getProduct());
    }

    private void addListenersToUiComponents() {
        validExpressionCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The field and the editor button are usable only while the checkbox is ticked.
                validExpressionTextField.setEnabled(validExpressionCheckBox.isSelected());
                editExpressionButton.setEnabled(validExpressionCheckBox.isSelected());
                // Clearing the checkbox sends an empty expression; ticking it sends the field text.
                formModel.update(FormModelController.TRAINING_EXPRESSION_PROPERTY, validExpressionCheckBox.isSelected() ? validExpressionTextField.getText() : "");
            }
        });
        // Each edit sends the whole field text. A setText may fire a remove and then an insert, so
        // the property can be updated twice, the last time with the final text.
        validExpressionTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                formModel.update(FormModelController.TRAINING_EXPRESSION_PROPERTY, validExpressionTextField.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                formModel.update(FormModelController.TRAINING_EXPRESSION_PROPERTY, validExpressionTextField.getText());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                formModel.update(FormModelController.TRAINING_EXPRESSION_PROPERTY, validExpressionTextField.getText());
            }
        });
        editExpressionButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The button is enabled only while the checkbox is ticked, and checkState unticks
                // the box and disables the button when there is no product, so a product is
                // expected here.
                final Product product = formModel.getProduct();
                ProductExpressionPane expressionPane = ProductExpressionPane.createBooleanExpressionPane(
                        new Product[]{product},
                        product,
                        null);
                expressionPane.setCode(validExpressionTextField.getText());
                // Only OK copies the edited code back. The new text reaches the form model through
                // the document listener.
                if (expressionPane.showModalDialog(UIUtils.getRootWindow(editExpressionButton), "Expression Editor") == ModalDialog.ID_OK) {
                    validExpressionTextField.setText(expressionPane.getCode());
                }
            }
        });
        buttonMoveToLeft.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveTrainingAreasToLeft();
            }

        });
        buttonMoveToRight.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveTrainingAreasToRight();
            }
        });
        
    }

    /**
     * this method is called when training area entries have been selected and the 
     * right arrow button has been clicked
     * the selected training areas are removed from the training area model
     * and added to the product mask table
     */
    private void moveTrainingAreasToRight() {
        // Editing is cancelled first so an open cell editor does not keep working on a row that is
        // about to be removed; the unfinished edit is discarded.
        TableCellEditor cellEditor = trainingAreaTable.getCellEditor();
        if (cellEditor != null) {
            cellEditor.cancelCellEditing();
        }
        final int[] selectedRows = trainingAreaTable.getSelectedRows();
        TrainingArea[] trainingAreas = new TrainingArea[selectedRows.length];
        // Table row indexes serve directly as indexes into the form model's training areas.
        // getSelectedRows is in ascending order, so removing from the end keeps the remaining
        // indexes valid: for rows {1,3}, index 3 is removed before 1, whereas removing 1 first
        // would shift old row 3 to index 2. The array keeps the table order, and an empty
        // selection passes an empty array.
        for (int i = selectedRows.length - 1; 0 <= i; i--) {
            trainingAreas[i] = formModel.removeTrainingArea(selectedRows[i]);
        }
        productMaskTable.addTrainingAreas(trainingAreas);
    }

    /**
     * this method is called when product-mask entries have been selected and the 
     * left arrow button has been clicked
     * the selected table entries are removed and the associated training areas
     * are added to the training area model
     */
    private void moveTrainingAreasToLeft() {
        TableCellEditor cellEditor = productMaskTable.getCellEditor();
        if (cellEditor != null) {
            cellEditor.cancelCellEditing();
        }
        // The removed areas are appended to the form model in the order the mask table returns
        // them.
        TrainingArea[] trainingAreas = productMaskTable.removeSelectedTrainingAreas();
        for(TrainingArea trainingArea:trainingAreas){
            formModel.addTrainingArea(trainingArea);
        }
    }


    /**
     * this method is called when the change of a model was initialized elsewhere and
     * the present training areas have to be synchronized to the new one
     * present training areas whose mask names are not in the new model are moved to
     * the product mask table, product masks whose names are in the new model are moved
     * to the training area table, and label, description and color of the kept
     * training areas are taken from the new model
     */
    private void updateTrainingAreasFromNewModel(Model newModel){
        // The two arrays are treated as parallel: an index found among the names is used to pick
        // from the training areas.
        TrainingArea[] newTrainingAreas = newModel.getTrainingAreas();
        String[] newTrainingAreaNames = newModel.getTrainingAreaMaskNames();
        // Starting from an empty selection ensures only the areas picked below are moved right.
        trainingAreaTable.clearSelection();
        List<TrainingArea> presentTrainingAreas = formModel.getTrainingAreas();
        for(int i=0;i<presentTrainingAreas.size();i++){
            TrainingArea presentTrainingArea = presentTrainingAreas.get(i);
            // Example: present areas [water, cloud] and new names [cloud, land]. Water is selected
            // and moved to the mask table. Cloud stays and takes the model's label, description
            // and colour. Then a land entry in the mask table is selected, updated and moved left.
            int indexInNewNames = ArrayUtils.getElementIndex(presentTrainingArea.getMaskName(), newTrainingAreaNames);
            if(indexInNewNames==-1){
                trainingAreaTable.getSelectionModel().addSelectionInterval(i, i);
            } else {
                TrainingArea modelTrainingArea = newTrainingAreas[indexInNewNames];
                presentTrainingArea.setLabel(modelTrainingArea.getLabel());
                presentTrainingArea.setDescription(modelTrainingArea.getDescription());
                presentTrainingArea.setColor(modelTrainingArea.getColor());
            }
            
        }
        // Goes through the same path as the right arrow, including cancelling any open cell edit.
        moveTrainingAreasToRight();
        productMaskTable.clearSelection();
        // Reread after the move, so the list now also holds the areas just moved out; their names
        // are not in the new model, so they stay unselected.
        presentTrainingAreas = productMaskTable.getTrainingAreas();
        for(int i=0;i<presentTrainingAreas.size();i++){
            TrainingArea presentTrainingArea = presentTrainingAreas.get(i);
            int indexInNewNames = ArrayUtils.getElementIndex(presentTrainingArea.getMaskName(), newTrainingAreaNames);
            if(indexInNewNames!=-1){
                productMaskTable.getSelectionModel().addSelectionInterval(i, i);
                TrainingArea modelTrainingArea = newTrainingAreas[indexInNewNames];
                presentTrainingArea.setLabel(modelTrainingArea.getLabel());
                presentTrainingArea.setDescription(modelTrainingArea.getDescription());
                presentTrainingArea.setColor(modelTrainingArea.getColor());
            }
            
        }
        // Model names with no matching entry in either table are not added.
        moveTrainingAreasToLeft();
    }

    @Override
    public void reactToProductChange(Product changedProduct) {
        // The form model loses its dimensions and training areas before the checkboxes are
        // rebuilt, all unticked, for the new product.
        formModel.clearSourceDimensions();
        formModel.clearTrainingAreas();
        sourceDimensionPanel.setProduct(changedProduct);
        checkState();
    }

    private void checkState() {
        final Product product = formModel.getProduct();
        if (product == null) {
            // With no product, the expression is emptied, unchecked and disabled. Clearing the
            // text also sends an empty expression to the form model through the document listener.
            validExpressionTextField.setText("");
            validExpressionCheckBox.setSelected(false);
            validExpressionTextField.setEnabled(false);
            editExpressionButton.setEnabled(false);
        }
        // With a product present, the text field and button keep their current state; only the
        // checkbox is enabled.
        validExpressionCheckBox.setEnabled(product!=null);
    }




    @Override
    public void reactToModelChange(Model changedModel) {
        // A null model, such as the one sent after a product change, leaves dimensions and
        // training areas as they are.
        if(changedModel!=null){
            sourceDimensionPanel.update(changedModel.getSourceDimensionNames());
            updateTrainingAreasFromNewModel(changedModel);
        }
    }
    
    @Override
    public void reactToCategoryChange(String changedCategory) {
        // nothing to do
    }


    /**
     * One checkbox per band of the product, plus "Select all" and "Select none" boxes that
     * checkState keeps consistent with the band boxes. Each box's text is the dimension name sent
     * to the form model.
     */
    class SourceDimensionPanel extends JPanel {

        private final JPanel sourcesPanel;
        private JCheckBox selectAllBox;
        private JCheckBox selectNoneBox;
        private final List<JCheckBox> sourceCheckBoxList;

        SourceDimensionPanel() {
            super(new BorderLayout(4, 4));
            sourceCheckBoxList = new ArrayList<JCheckBox>();
            setBorder(new EmptyBorder(2, 2, 2, 2));
            add(new JLabel("Source dimensions:"), BorderLayout.NORTH);
            TableLayout sourceDimensionPanelLayout = createDefaultTableLayout(1);
            sourceDimensionPanelLayout.setTableAnchor(TableLayout.Anchor.WEST);
            sourceDimensionPanelLayout.setTableFill(TableLayout.Fill.HORIZONTAL);
            sourcesPanel = new JPanel(sourceDimensionPanelLayout);
            add(wrapInScrollPane(sourcesPanel));
            add(createSelectAllNoneCheckBoxes(), BorderLayout.SOUTH);
        }
        
        private JComponent createSelectAllNoneCheckBoxes(){
            JPanel allNonePanel = new JPanel(new BorderLayout(10,0));
            selectAllBox = new JCheckBox("Select all");
            selectNoneBox = new JCheckBox("Select none");
            allNonePanel.add(selectAllBox,BorderLayout.WEST);
            allNonePanel.add(selectNoneBox,BorderLayout.CENTER);
            selectAllBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Acts only when ticked. The form model's dimensions are cleared first and
                    // then each box's name is added, so the list is rebuilt from the checkboxes
                    // rather than appended to. setSelected fires no action events, so the names
                    // are added here directly.
                    if(selectAllBox.isSelected()) {
                        formModel.clearSourceDimensions();
                        for(JCheckBox box:sourceCheckBoxList){
                            box.setSelected(true);
                            formModel.addSourceDimension(box.getText());
                        }
                    }
                    // This calls the inner checkState, which refreshes only the all/none boxes.
                    checkState();
                }
            });
            selectNoneBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Removes each listed name one by one instead of clearing, then unticks every
                    // box.
                    if(selectNoneBox.isSelected()) {
                        for(JCheckBox box:sourceCheckBoxList){
                            box.setSelected(false);
                            formModel.removeSourceDimension(box.getText());
                        }
                    }
                    checkState();
                }
            });
            return allNonePanel;
        }

        public void setProduct(Product product) {
            sourcesPanel.removeAll();
            sourceCheckBoxList.clear();
            if (product != null) {
                final String[] bandNames = product.getBandNames();
                for (String bandName : bandNames) {
                    addSourceDimensionCheckBox(bandName);
                }
            }
            // With no product the list is empty, so 0 ticked equals size 0 and the first branch
            // applies: "Select all" is ticked and disabled, and "Select none" stays enabled.
            checkState();
            // Rebuilds the layout and repaints after the children are replaced.
            validate();
            updateUI();
        }

        private void addSourceDimensionCheckBox(final String sourceDimensionName) {
            final JCheckBox sourceDimensionCheckBox = new JCheckBox(sourceDimensionName);
            sourceCheckBoxList.add(sourceDimensionCheckBox);
            sourceDimensionCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Only a user click reaches this listener. The form model follows the box's
                    // new state, and the all/none boxes are recomputed afterwards.
                    if(sourceDimensionCheckBox.isSelected()){
                        formModel.addSourceDimension(sourceDimensionName);
                    } else {
                        formModel.removeSourceDimension(sourceDimensionName);
                    }
                    checkState();
                }
            });
            sourcesPanel.add(sourceDimensionCheckBox);
        }

        /**
         * Three cases: all ticked disables "Select all", none ticked disables "Select none",
         * anything in between leaves both unticked and enabled. For example, with 3 boxes and 1
         * ticked, neither box is ticked and both can be clicked.
         */
        private void checkState() {
            int selectCount=0;
            for(JCheckBox box:sourceCheckBoxList){
                if(box.isSelected()) selectCount++;
            }
            if(selectCount==sourceCheckBoxList.size()){
                selectAllBox.setSelected(true);
                selectAllBox.setEnabled(false);
                selectNoneBox.setSelected(false);
                selectNoneBox.setEnabled(true);
            } else if(selectCount==0) {
                selectAllBox.setSelected(false);
                selectAllBox.setEnabled(true);
                selectNoneBox.setSelected(true);
                selectNoneBox.setEnabled(false);
            } else {
                selectAllBox.setSelected(false);
                selectAllBox.setEnabled(true);
                selectNoneBox.setSelected(false);
                selectNoneBox.setEnabled(true);
            }
        }

        void update(String[] sourceDimensionNames) {
            for(JCheckBox sourceCheckBox:sourceCheckBoxList){
                // Only the checkbox state changes here. setSelected fires no action events, so the
                // form model's source dimensions are not touched; the all/none boxes are
                // recomputed below.
                sourceCheckBox.setSelected(ArrayUtils.isMemberOf(sourceCheckBox.getText(), sourceDimensionNames));
            }
            // Model names that have no checkbox for this product are ignored.
            checkState();
        }
    }


}
