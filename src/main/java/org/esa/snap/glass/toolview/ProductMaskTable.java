/*
 * Shows the masks of the current product as a read-only three-column table of training areas
 * (name, colour, description) and keeps that list in step with the product. The list is rebuilt
 * from the product's mask group whenever the shared form controller reports a product change. A
 * product node listener, moved from the old product to the new one on each change, patches single
 * rows when a mask is added, edited or removed, and mirrors edits and removals into the
 * controller's training areas. Callers move rows out with removeSelectedTrainingAreas and back
 * with addTrainingAreas, which restores the product's mask order. Every change ends with
 * tableChanged so the view rereads the list.
 */
package org.esa.snap.glass.toolview;

import com.jidesoft.grid.ColorCellRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.esa.beam.framework.datamodel.Mask;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductNode;
import org.esa.beam.framework.datamodel.ProductNodeEvent;
import org.esa.beam.framework.datamodel.ProductNodeGroup;
import org.esa.beam.framework.datamodel.ProductNodeListener;
import org.esa.beam.framework.datamodel.ProductNodeListenerAdapter;
import org.esa.snap.glass.TrainingArea;

public class ProductMaskTable extends JTable {

    /**
     * Rows of the table in display order; the table model reads this list directly, so every
     * change to it is followed by a tableChanged call.
     */
    private final ArrayList<TrainingArea> trainingAreas;
    /**
     * Product whose masks are listed; while it is null the list stays empty and mask lookups yield
     * nothing.
     */
    private Product product;
    /**
     * Created once in the field initializer so the same listener instance can be removed from one
     * product and added to the next.
     */
    private final ProductNodeListener productNodeListener = createProductNodeListener();
    /**
     * Controller shared with the training area table; its own training area list is updated here
     * when masks are renamed, edited or removed.
     */
    private final FormModelController formModel;

    public ProductMaskTable(final TrainingAreaTable trainingAreaTable,
            final Product product) {
        super();

        trainingAreas = new ArrayList<TrainingArea>();
        // A null product leaves the list empty until the controller reports a product.
        if (product != null) {
            this.product = product;
            product.addProductNodeListener(productNodeListener);
        }
        // Runs before the model is set, so the list is already filled when the table model is
        // first asked for its rows.
        initTrainingAreas();

        // create table
        setModel(new ProductMaskTableModel());

        // Taken from the training area table so that both tables react to the same product
        // changes.
        formModel = trainingAreaTable.getFormModel();
        formModel.addModelListener(reactToProductChangeListener());

        // Columns follow the model's order: name, colour, description.
        final TableColumn nameColumn = getColumnModel().getColumn(0);
        final TableColumn colorColumn = getColumnModel().getColumn(1);
        final TableColumn descriptionColumn = getColumnModel().getColumn(2);
        nameColumn.setPreferredWidth(50);
        colorColumn.setPreferredWidth(20);
        descriptionColumn.setPreferredWidth(150);

        final ColorCellRenderer colorRenderer = new ColorCellRenderer();
        // Only the colour swatch is painted, not the colour's value text.
        colorRenderer.setColorValueVisible(false);
        colorColumn.setCellRenderer(colorRenderer);

        setMinimumSize(new Dimension(300, 300));

    }

    /**
     * Builds the controller listener that moves the node listener to the new product before
     * rebuilding the rows, so events from the previous product no longer touch this list.
     */
    private FormModelController.ModelListenerAdapter reactToProductChangeListener() {
        return new FormModelController.ModelListenerAdapter() {
            @Override
            public void reactToProductChange(Product changedProduct) {
                if (product != null) {
                    product.removeProductNodeListener(productNodeListener);
                }
                product = changedProduct;
                if (product != null) {
                    product.addProductNodeListener(productNodeListener);
                }
                initTrainingAreas();
            }
        };
    }

    /**
     * Replaces every row with one training area per mask, in the mask group's order, taking name,
     * image colour and description from the mask; with no product the table ends up empty.
     */
    private void initTrainingAreas() {
        trainingAreas.clear();
        if (product != null) {
            final ProductNodeGroup<Mask> maskGroup = product.getMaskGroup();
            final Mask[] masks = maskGroup.toArray(new Mask[maskGroup.getNodeCount()]);
            for (Mask mask : masks) {
                final String name = mask.getName();
                final Color color = mask.getImageColor();
                final String description = mask.getDescription();
                final TrainingArea trainingArea = new TrainingArea(name, color, description);
                trainingAreas.add(trainingArea);
            }
        }

        // Tells the table the whole model changed, so the row count and all cells are reread.
        this.tableChanged(new TableModelEvent(getModel()));
    }

    /**
     * Returns the live list rather than a copy; the rows the model shows come from it.
     */
    public List<TrainingArea> getTrainingAreas() {
        return trainingAreas;
    }

    /**
     * Null when there is no product; otherwise whatever the mask group holds under that name.
     */
    private Mask getMask(String maskName) {
        return product != null ? product.getMaskGroup().get(maskName) : null;
    }

    /**
     * Removes the selected rows and returns their training areas in selection order. JTable
     * reports selected rows in ascending order, so removing from the highest index down keeps each
     * lower index pointing at its original row; for rows 1 and 3 of five, row 3 goes first and row
     * 1 is still the same entry.
     */
    public TrainingArea[] removeSelectedTrainingAreas() {
        final int[] selectedRows = this.getSelectedRows();
        final TrainingArea[] resultArray = new TrainingArea[selectedRows.length];
        for (int i = selectedRows.length - 1; i >= 0; i--) {
            resultArray[i] = trainingAreas.remove(selectedRows[i]);
        }
        this.tableChanged(new TableModelEvent(getModel()));
        return resultArray;
    }

    public void addTrainingAreas(TrainingArea[] toAdd) {
        // New areas are appended first and then sorted back into mask order, so rows returned from
        // the other table reappear where their masks stand.
        Collections.addAll(trainingAreas, toAdd);
        orderTrainingAreasAccordingToMasks();
        this.tableChanged(new TableModelEvent(getModel()));
    }

    private ProductNodeListener createProductNodeListener() {
        ProductNodeListener productNodeListener = new ProductNodeListenerAdapter() {
            @Override
            public void nodeChanged(ProductNodeEvent event) {
                final ProductNode sourceNode = event.getSourceNode();
                // Only masks belonging to the product's mask group are handled; other node events
                // are ignored.
                if (sourceNode instanceof Mask && isProductMaskNodeGroup(event)) {
                    final Mask mask = (Mask) sourceNode;
                    // On a rename the areas still carry the old name, so the search uses the
                    // event's old value; for any other property change the current name still
                    // matches.
                    final boolean masknameWasChanged = "name".equals(event.getPropertyName());
                    // A fresh area built from the mask's current values replaces the stale one in
                    // both lists.
                    final TrainingArea newTA = new TrainingArea(mask.getName(), mask.getImageColor(), mask.getDescription());
                    String searchMaskName;
                    if (masknameWasChanged) {
                        searchMaskName = (String) event.getOldValue();
                    } else {
                        searchMaskName = mask.getName();
                    }
                    // Only the first area with that mask name is replaced in the controller's
                    // list.
                    for (TrainingArea ta : formModel.getTrainingAreas()) {
                        if (searchMaskName.equals(ta.getMaskName())) {
                            formModel.replace(ta, newTA);
                            break;
                        }
                    }
                    for (TrainingArea ta : trainingAreas) {
                        if (searchMaskName.equals(ta.getMaskName())) {
                            // Replaces the entry in place so the row keeps its position; the loop
                            // stops right after the change, so iteration does not go on over the
                            // modified list.
                            final int indexOf = trainingAreas.indexOf(ta);
                            trainingAreas.remove(indexOf);
                            trainingAreas.add(indexOf, newTA);
                            break;
                        }
                    }
                    ProductMaskTable.this.tableChanged(new TableModelEvent(getModel()));
                }
            }

            @Override
            public void nodeAdded(ProductNodeEvent event) {
                final ProductNode sourceNode = event.getSourceNode();
                if (sourceNode instanceof Mask && isProductMaskNodeGroup(event)) {
                    final Mask mask = (Mask) sourceNode;
                    // A new mask is appended at the end rather than placed in mask order.
                    final TrainingArea trainingArea = new TrainingArea(mask.getName(),
                            mask.getImageColor(), mask.getDescription());
                    trainingAreas.add(trainingArea);
                    ProductMaskTable.this.tableChanged(new TableModelEvent(getModel()));
                }
            }

            @Override
            public void nodeRemoved(ProductNodeEvent event) {
                final ProductNode sourceNode = event.getSourceNode();
                if (sourceNode instanceof Mask && isProductMaskNodeGroup(event)) {
                    final Mask mask = (Mask) sourceNode;
                    final String maskName = mask.getName();
                    // The first matching area is removed from this table and from the controller's
                    // list; stopping right after each removal ends iteration before the changed
                    // list is read again.
                    for (TrainingArea trainingArea : trainingAreas) {
                        if (trainingArea.getMaskName().equals(maskName)) {
                            trainingAreas.remove(trainingArea);
                            break;
                        }
                    }
                    for (TrainingArea trainingArea : formModel.getTrainingAreas()) {
                        if (trainingArea.getMaskName().equals(maskName)) {
                            formModel.removeTrainingArea(trainingArea);
                            break;
                        }
                    }
                    ProductMaskTable.this.tableChanged(new TableModelEvent(getModel()));
                }
            }

            // Identifies the product's mask group by the group name "masks"; events without a
            // group are rejected.
            private boolean isProductMaskNodeGroup(ProductNodeEvent event) {
                ProductNodeGroup group = event.getGroup();
                return group != null && group.getName().equals("masks");
            }

        };
        return productNodeListener;
    }

    /**
     * Moves each area whose mask name matches a mask to the front, in the mask group's order, and
     * leaves unmatched areas after them in their previous relative order. With masks [a, b, c] and
     * rows [c, x, a]: a moves to index 0, giving [a, c, x]; b has no row; c moves to index 1,
     * leaving [a, c, x]. Does nothing without a product or mask group.
     */
    private void orderTrainingAreasAccordingToMasks() {
        if (product == null) {
            return;
        }

        ProductNodeGroup<Mask> maskGroup = product.getMaskGroup();
        if (maskGroup == null) {
            return;
        }

        String[] maskNames = maskGroup.getNodeNames();
        // Next slot for a matched area; everything before it is already in mask order.
        int pos = 0;
        for (String maskName : maskNames) {
            for (TrainingArea trainingArea : trainingAreas) {
                if (maskName.equals(trainingArea.getMaskName())) {
                    trainingAreas.remove(trainingArea);
                    trainingAreas.add(pos, trainingArea);
                    pos++;
                    break;
                }
            }
        }

    }

    /**
     * Read-only model over the training area list; each row shows the values of the matching mask
     * when the product has one.
     */
    class ProductMaskTableModel extends AbstractTableModel {

        private final String[] colNames = {"Mask Name", "Colour", "Description"};
        private final Class[] colClasses = {String.class, Color.class, String.class};

        @Override
        public int getRowCount() {
            return getTrainingAreas().size();
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return colNames[columnIndex];
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return colClasses[columnIndex];
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            final TrainingArea trainingArea = getTrainingAreas().get(rowIndex);
            final String maskName = trainingArea.getMaskName();
            // The values are read from the mask of the current product with that name; without
            // such a mask they come from the training area itself.
            final Mask mask = getMask(maskName);
            switch (columnIndex) {
                case 0:
                    return mask != null ? mask.getName() : maskName;
                case 1:
                    return mask != null ? mask.getImageColor() : trainingArea.getColor();
                case 2:
                    return mask != null ? mask.getDescription() : trainingArea.getDescription();
            }
            // Reached only for a column index beyond the three defined.
            return null;
        }

    }
}
