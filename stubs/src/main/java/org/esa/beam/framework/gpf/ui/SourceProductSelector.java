package org.esa.beam.framework.gpf.ui;

import com.bc.ceres.swing.selection.SelectionChangeEvent;
import com.bc.ceres.swing.selection.SelectionChangeListener;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.AppContext;

import org.esa.snap.core.gpf.main.GPT;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JComboBox;
import javax.swing.JList;
import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's source product selector: a combo box of the application's open
 * products, the selected one chosen first.
 */
public class SourceProductSelector {

    private final AppContext appContext;
    private final JComboBox<Product> comboBox = new JComboBox<>();
    private final List<SelectionChangeListener> listeners = new ArrayList<>();
    private final JLabel productNameLabel = new JLabel("Source product:");
    private final JButton productFileChooserButton = new JButton("...");

    public SourceProductSelector(AppContext appContext, String label) {
        this(appContext);
        productNameLabel.setText(label);
    }

    public SourceProductSelector(AppContext appContext) {
        this.appContext = appContext;
        comboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                // Only the product name is shown in this stub, where the framework's selector
                // shows the product's display name with its reference number.
                return super.getListCellRendererComponent(list, value != null ? ((Product) value).getName() : "", index, selected, focus);
            }
        });
        productFileChooserButton.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(comboBox) == JFileChooser.APPROVE_OPTION) {
                try {
                    Product product = GPT.readProduct(chooser.getSelectedFile());
                    appContext.getProductManager().addProduct(product);
                    comboBox.addItem(product);
                    comboBox.setSelectedItem(product);
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(comboBox, ex.getMessage());
                }
            }
        });
        comboBox.addActionListener(e -> {
            for (SelectionChangeListener listener : new ArrayList<>(listeners)) {
                listener.selectionChanged(new SelectionChangeEvent(this));
            }
        });
    }

    public JComboBox<Product> getProductNameComboBox() {
        return comboBox;
    }

    public JLabel getProductNameLabel() {
        return productNameLabel;
    }

    /**
     * Opens an image file as a further product.
     */
    public JButton getProductFileChooserButton() {
        return productFileChooserButton;
    }

    /**
     * The label above a panel of the combo box and the file chooser button.
     */
    public JPanel createDefaultPanel() {
        JPanel panel = new JPanel(new BorderLayout(4, 4));
        panel.add(productNameLabel, BorderLayout.NORTH);
        JPanel row = new JPanel(new BorderLayout(4, 4));
        row.add(comboBox, BorderLayout.CENTER);
        row.add(productFileChooserButton, BorderLayout.EAST);
        panel.add(row, BorderLayout.CENTER);
        return panel;
    }

    public void initProducts() {
        comboBox.removeAllItems();
        // Every open product is listed here, whereas the framework's selector can narrow the list
        // with a product filter, which this stub lacks.
        for (Product product : appContext.getProductManager().getProducts()) {
            comboBox.addItem(product);
        }
        if (appContext.getSelectedProduct() != null) {
            comboBox.setSelectedItem(appContext.getSelectedProduct());
        }
    }

    public void releaseProducts() {
        comboBox.removeAllItems();
    }

    public Product getSelectedProduct() {
        return (Product) comboBox.getSelectedItem();
    }

    public void setSelectedProduct(Product product) {
        comboBox.setSelectedItem(product);
    }

    public void addSelectionChangeListener(SelectionChangeListener listener) {
        listeners.add(listener);
    }
}
