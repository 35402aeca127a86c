package org.esa.beam.framework.ui.application.support;

import org.esa.beam.framework.ui.application.PageComponentDescriptor;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import java.awt.Window;

/**
 * Stand-in for the desktop's tool view: a component made once on first request, shown in a
 * window of the host.
 */
public abstract class AbstractToolView {

    private PageComponentDescriptor descriptor;
    private JComponent control;

    protected abstract JComponent createControl();

    public JComponent getPaneControl() {
        if (control == null) {
            control = createControl();
        }
        return control;
    }

    /**
     * The window that shows the view; null while it is shown in none.
     */
    public Window getPaneWindow() {
        return control != null ? SwingUtilities.getWindowAncestor(control) : null;
    }

    public PageComponentDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(PageComponentDescriptor descriptor) {
        this.descriptor = descriptor;
    }
}
