/*
 * Assembles the tool's content panel, built lazily on first request. A product selector sits on
 * top, three tabs (training set, model training, model application) fill the middle, the train and
 * apply buttons sit below, and a side button column sits on the right. Every panel receives the
 * same FormModelController, through which they share state and notifications.
 */
package org.esa.snap.glass.toolview;

import com.bc.ceres.core.Assert;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.esa.beam.framework.ui.application.support.AbstractToolView;

public class DataModelerForm {

    private final AbstractToolView toolView;

    private JPanel contentPanel;
    private final FormModelController modelHandler;

    /**
     * Only the tool view is asserted non-null; the controller is stored unchecked.
     */
    public DataModelerForm(DataModelerToolView dataModelerToolView, FormModelController modelHandler) {
        Assert.notNull(dataModelerToolView);
        toolView = dataModelerToolView;
        this.modelHandler = modelHandler;
    }

    /**
     * Builds the panel on the first call and returns that same instance afterward.
     */
    public JPanel getContentPanel() {
        if (contentPanel == null) {
            initContentPanel();
        }
        return contentPanel;
    }

    private void initContentPanel() {
        contentPanel = new JPanel(new BorderLayout(4, 4));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        JPanel innerContentPanel = new JPanel(new BorderLayout());
        innerContentPanel.add(new TrainingDataSourceProductSelectorPanel(modelHandler), BorderLayout.NORTH);
        innerContentPanel.add(createTabbedPane(), BorderLayout.CENTER);
        innerContentPanel.add(new BottomButtonPanel(modelHandler), BorderLayout.SOUTH);

        contentPanel.add(innerContentPanel, BorderLayout.CENTER);
        contentPanel.add(new SideButtonPanel(toolView, modelHandler), BorderLayout.EAST);
        // A preferred size of 320 by 200 pixels sets the starting size; the layouts can still
        // stretch it.
        contentPanel.setPreferredSize(new Dimension(320, 200));
    }

    private JTabbedPane createTabbedPane() {
        final JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Training Set", new TrainingSetPanel(modelHandler));
        tabbedPane.addTab("Model Training", new ModelTrainingPanel(modelHandler));
        tabbedPane.addTab("Model Application", new ModelApplicationPanel(toolView.getPaneWindow(), modelHandler));
        return tabbedPane;
    }

}
