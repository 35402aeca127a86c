/*
 * Shows a dialog with a model's name, category, source dimension names, training area names and
 * any extra descriptor entries, laid out as a two-column label and value grid in a scroll pane.
 * The constructor sets up the empty grid. update clears and refills it for the given model, so the
 * same dialog can be refilled again and again.
 */
package org.esa.snap.glass.toolview;

import com.bc.ceres.swing.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.esa.snap.glass.Model;
import org.esa.snap.glass.ModelInfoDescriptor;

public class ModelInfoDialog extends JDialog {

    private JPanel contentPanel;

    public ModelInfoDialog(Window owner) {
        super(owner);
        setTitle("Model Info");
        setSize(new Dimension(400, 200));
        setLayout(new BorderLayout());
        // Column 0 holds the labels and gets no horizontal weight, while column 1 holds the values
        // and takes all extra width.
        TableLayout tableLayout = new TableLayout(2);
        tableLayout.setColumnAnchor(0, TableLayout.Anchor.NORTH);

        tableLayout.setTablePadding(4, 4);
        tableLayout.setColumnWeightX(0, 0.0);
        tableLayout.setColumnWeightX(1, 1.0);
        tableLayout.setColumnFill(0, TableLayout.Fill.HORIZONTAL);
        tableLayout.setColumnFill(1, TableLayout.Fill.BOTH);
        tableLayout.setTableWeightY(0.0);
        contentPanel = new JPanel(tableLayout);
        final JScrollPane scrollPane = new JScrollPane(contentPanel);
        // Both scroll bars move 20 pixels per unit step.
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(20);

        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * The model must not be null, since its getters are called directly. Labels and values are
     * added in pairs, so each label lands in column 0 and its value in column 1 of the same row.
     */
    public void update(Model model) {
        contentPanel.removeAll();
        contentPanel.add(new JLabel("Method: "));
        contentPanel.add(new JLabel(model.getName()));
        contentPanel.add(new JLabel("Category: "));
        contentPanel.add(new JLabel(model.getCategory()));
        contentPanel.add(new JLabel("Source Dimensions:"));
        contentPanel.add(createStringArrayPanel(model.getSourceDimensionNames()));
        contentPanel.add(new JLabel("Training Areas:"));
        contentPanel.add(createStringArrayPanel(model.getTrainingAreaNames()));
        final ModelInfoDescriptor[] infoDescriptors = model.getInfoDescriptors();
        for (ModelInfoDescriptor infoDescriptor : infoDescriptors) {
            contentPanel.add(new JLabel(infoDescriptor.getName() + ": "));
            // Each descriptor supplies its own component as the value cell.
            contentPanel.add(infoDescriptor.getComponent());
        }
        final TableLayout tableLayout = (TableLayout) contentPanel.getLayout();
        // Rows 0 to 3 hold the four fixed entries and the info descriptors follow, so the spacer
        // takes the next free row, infoDescriptors.length + 4.
        tableLayout.setCellColspan(infoDescriptors.length + 4, 0, 2);
        contentPanel.add(tableLayout.createVerticalSpacer());
        validate();
    }

    /**
     * Stacks one label per string in a single column; an empty array gives an empty panel.
     */
    private JPanel createStringArrayPanel(final String[] strings) {
        final TableLayout tableLayout = new TableLayout(1);
        tableLayout.setColumnAnchor(0, TableLayout.Anchor.NORTHWEST);
        tableLayout.setTablePadding(4, 4);
        tableLayout.setTableWeightX(1.0);
        tableLayout.setTableWeightY(1.0);
        tableLayout.setTableFill(TableLayout.Fill.BOTH);
        final JPanel panel = new JPanel(tableLayout);
        for (final String string : strings) {
            panel.add(new JLabel(string));
        }
        return panel;
    }

}
