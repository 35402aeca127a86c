package org.esa.beam.framework.gpf.ui;

import com.bc.ceres.swing.selection.SelectionChangeEvent;
import com.bc.ceres.swing.selection.SelectionChangeListener;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.AppContext;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import java.awt.Component;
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

    public SourceProductSelector(AppContext appContext) {
        this.appContext = appContext;
        comboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                return super.getListCellRendererComponent(list, value != null ? ((Product) value).getName() : "", index, selected, focus);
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

    public void initProducts() {
        comboBox.removeAllItems();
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
