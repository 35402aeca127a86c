package org.esa.beam.framework.gpf.ui;

import org.esa.beam.framework.gpf.descriptor.OperatorDescriptor;
import org.esa.beam.framework.ui.AppContext;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's I/O parameters panel: a source product selector for each source
 * product of the operator, then the target product selector.
 */
public class DefaultIOParametersPanel extends JPanel {

    private final List<SourceProductSelector> sourceProductSelectorList = new ArrayList<>();

    public DefaultIOParametersPanel(AppContext appContext, OperatorDescriptor operatorDescriptor, TargetProductSelector targetProductSelector) {
        super(new BorderLayout());
        JPanel stack = new JPanel();
        stack.setLayout(new BoxLayout(stack, BoxLayout.Y_AXIS));
        add(stack, BorderLayout.NORTH);
        for (String name : operatorDescriptor.getSourceProductNames()) {
            SourceProductSelector selector = new SourceProductSelector(appContext);
            sourceProductSelectorList.add(selector);
            JPanel panel = new JPanel(new BorderLayout(4, 4));
            panel.setBorder(BorderFactory.createTitledBorder("Source product"));
            panel.add(new JLabel(name + ":"), BorderLayout.WEST);
            // Each row holds only the combo box, unlike the framework's panel, which shows each
            // selector's default panel with its file chooser button.
            panel.add(selector.getProductNameComboBox(), BorderLayout.CENTER);
            stack.add(panel);
        }
        JPanel target = targetProductSelector.createDefaultPanel();
        target.setBorder(BorderFactory.createTitledBorder("Target product"));
        stack.add(target);
    }

    public List<SourceProductSelector> getSourceProductSelectorList() {
        return sourceProductSelectorList;
    }
}
