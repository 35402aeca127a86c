/*
 * Base for the tool's Swing panels. Each instance registers itself with the shared
 * FormModelController when constructed and then receives every change notification; the handlers
 * are empty by default, so subclasses override only the events they need. It also offers layout
 * helpers shared by the panels: a padded table layout, a scroll pane with a coarser scroll step,
 * and a split-pane UI whose divider is not painted.
 */
package org.esa.snap.glass.toolview;

import com.bc.ceres.binding.PropertySet;
import com.bc.ceres.swing.TableLayout;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.esa.beam.framework.datamodel.Product;
import org.esa.snap.glass.Model;
import org.esa.snap.glass.TrainingArea;

abstract class AbstractPredictionPanel extends JPanel implements FormModelController.ModelListener {

    AbstractPredictionPanel(FormModelController modelHandler) {
        modelHandler.addModelListener(this);
    }

    @Override
    public void reactToProductChange(Product changedProduct) {

    }

    @Override
    public void reactToModelChange(Model changedModel) {

    }

    @Override
    public void reactToCategoryChange(String changedCategory) {

    }

    @Override
    public void reactToSourceDimensionsChange(String[] changedSourceDimensions) {

    }

    @Override
    public void reactToTrainingAreasChange(TrainingArea[] changedTrainingAreas) {

    }

    @Override
    public void reactToModelSaveStateChange(boolean modelIsSaved) {

    }

    @Override
    public void reactToModelSettingsChange(PropertySet changedModelSettings) {

    }

    @Override
    public void reactToTrainingExpressionChange(String expression) {

    }

    /**
     * Gives 2-pixel padding, lets cells fill both directions and spreads spare width across
     * columns with weight 1.0; callers may override per-column weights afterward.
     */
    protected TableLayout createDefaultTableLayout(int numberOfColumns) {
        final TableLayout tableLayout = new TableLayout(numberOfColumns);
        tableLayout.setTablePadding(2, 2);
        tableLayout.setTableFill(TableLayout.Fill.BOTH);
        tableLayout.setTableWeightX(1.0);
        return tableLayout;
    }

    /**
     * Sets a 20-pixel step per scroll unit on both bars, so wheel and arrow scrolling move in
     * visible steps.
     */
    protected JScrollPane wrapInScrollPane(Component component) {
        JScrollPane scrollPane = new JScrollPane(component);
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
        return scrollPane;
    }

    /**
     * Overrides the divider's paint with a no-op, so the divider is not drawn while it still takes
     * its place in the split pane.
     */
    protected BasicSplitPaneUI createPlainDividerSplitPaneUI() {
        return new BasicSplitPaneUI() {
            public BasicSplitPaneDivider createDefaultDivider() {
                return new BasicSplitPaneDivider(this) {
                    public void paint(Graphics g) {
                        // do nothing
                    }
                };
            }
        };
    }
}
