package org.esa.beam.framework.gpf.ui;

import org.esa.beam.framework.gpf.descriptor.OperatorDescriptor;
import org.esa.beam.framework.ui.AppContext;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import java.awt.Component;
import java.io.StringWriter;

/**
 * Stand-in for the framework's operator menu: a File menu to load, save and display the
 * operator's parameters.
 */
public class OperatorMenu {

    private final Component parent;
    private final OperatorDescriptor operatorDescriptor;
    private final OperatorParameterSupport parameterSupport;

    /**
     * This stub ignores the application context and help id, and its menu bar has only the File
     * menu, unlike the framework's, which also has a Help menu.
     */
    public OperatorMenu(Component parent, OperatorDescriptor operatorDescriptor, OperatorParameterSupport parameterSupport,
                        AppContext appContext, String helpId) {
        this.parent = parent;
        this.operatorDescriptor = operatorDescriptor;
        this.parameterSupport = parameterSupport;
    }

    public JMenuBar createDefaultMenu() {
        JMenu file = new JMenu("File");
        file.add(item("Load Parameters...", () -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
                parameterSupport.loadParameters(chooser.getSelectedFile());
            }
        }));
        file.add(item("Save Parameters...", () -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
                parameterSupport.storeParameters(chooser.getSelectedFile());
            }
        }));
        file.add(item("Display Parameters...", () -> {
            StringWriter text = new StringWriter();
            parameterSupport.toProperties().store(text, null);
            JOptionPane.showMessageDialog(parent, new JScrollPane(new JTextArea(text.toString(), 12, 60)),
                                          operatorDescriptor.getAlias() + " parameters", JOptionPane.PLAIN_MESSAGE);
        }));
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(file);
        return menuBar;
    }

    private interface Action {
        void run() throws Exception;
    }

    private JMenuItem item(String text, Action action) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> {
            try {
                action.run();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(parent, text + " failed: " + ex.getMessage());
            }
        });
        return item;
    }
}
