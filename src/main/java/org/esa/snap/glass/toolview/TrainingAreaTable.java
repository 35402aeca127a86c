/*
 * Shows the form controller's training areas as an editable four-column table (label, mask name,
 * colour, description) that reads and writes the TrainingArea objects in the controller's list
 * directly. Edits fire a cell update, which the table model's listener turns into a training areas
 * notification on the controller. Training area changes reported by the controller only refresh
 * this view. Only the mask name column is read-only.
 */
package org.esa.snap.glass.toolview;

import com.jidesoft.grid.ColorCellEditor;
import com.jidesoft.grid.ColorCellRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.esa.snap.glass.TrainingArea;

public class TrainingAreaTable extends JTable {

    private final FormModelController formModel;

    public TrainingAreaTable(final FormModelController formModel) {
        super();

        this.formModel = formModel;

        final TrainingAreaTableModel tableModel = new TrainingAreaTableModel();

        // Calling the JTable's tableChanged directly refreshes the view without going through the
        // model's listeners, so a controller change does not trigger the notification registered
        // below.
        formModel.addModelListener(new FormModelController.ModelListenerAdapter() {
            @Override
            public void reactToTrainingAreasChange(TrainingArea[] changedTrainingAreas) {
                TrainingAreaTable.this.tableChanged(new TableModelEvent(tableModel));
            }
        });

        setModel(tableModel);

        final TableColumn labelColumn = getColumnModel().getColumn(0);
        final TableColumn maskNameColumn = getColumnModel().getColumn(1);
        final TableColumn colorColumn = getColumnModel().getColumn(2);
        final TableColumn descriptionColumn = getColumnModel().getColumn(3);
        labelColumn.setPreferredWidth(50);
        maskNameColumn.setPreferredWidth(50);
        colorColumn.setPreferredWidth(20);
        descriptionColumn.setPreferredWidth(150);

        final ColorCellRenderer colorRenderer = new ColorCellRenderer();
        colorRenderer.setColorValueVisible(false);
        colorColumn.setCellRenderer(colorRenderer);
        // Colour cells get a colour picker editor alongside the swatch renderer.
        colorColumn.setCellEditor(new ColorCellEditor());

        // Every event fired by the table model, including each cell edit, is reported to the
        // controller as a change of its training areas.
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                formModel.notifyModelListenersAboutChangesIn(FormModelController.TRAINING_AREAS_PROPERTY);
            }
        });


        setMinimumSize(new Dimension(300, 300));

    }

    /**
     * Lets the product mask table share this controller.
     */
    public FormModelController getFormModel() {
        return formModel;
    }

    /**
     * Reads the controller's list on every call, so the rows always reflect its current contents.
     */
    private List<TrainingArea> getTrainingAreas() {
        return formModel.getTrainingAreas();
    }

    class TrainingAreaTableModel extends AbstractTableModel {

        private final String[] colNames = {"Label", "Mask Name", "Colour", "Description"};
        private final Class[] colClasses = {String.class, String.class, Color.class, String.class};

        @Override
        public int getRowCount() {
            return getTrainingAreas().size();
        }

        @Override
        public int getColumnCount() {
            return 4;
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
            // Mask name is read-only; the product mask table finds areas by that name.
            return columnIndex != 1;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            final TrainingArea trainingArea = getTrainingAreas().get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return trainingArea.getLabel();
                case 1:
                    return trainingArea.getMaskName();
                case 2:
                    return trainingArea.getColor();
                case 3:
                    return trainingArea.getDescription();
            }
            return null;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // The casts rely on the column classes: strings for label and description, and a Color
            // for the colour column.
            final TrainingArea trainingArea = getTrainingAreas().get(rowIndex);

            switch (columnIndex) {
                case 0:
                    trainingArea.setLabel((String) aValue);
                    break;
                case 1:
                    // Guard for a column that isCellEditable already refuses.
                    throw new IllegalArgumentException("columnIndex should never be 1 because this column is not editable.");
                case 2:
                    trainingArea.setColor((Color) aValue);
                    break;
                case 3:
                    trainingArea.setDescription((String) aValue);
                    break;
            }
            // Fired for every handled column; the event reaches the controller through the
            // listener set in the constructor.
            fireTableCellUpdated(rowIndex, columnIndex);
        }

    }
}
