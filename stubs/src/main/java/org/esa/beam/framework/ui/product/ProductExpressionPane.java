package org.esa.beam.framework.ui.product;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.ModalDialog;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import java.awt.BorderLayout;
import java.awt.Window;

/**
 * Stand-in for the desktop's expression editor: a text area for a band-maths expression over the
 * product's bands, whose names it lists; OK takes only an expression that the product accepts.
 */
public class ProductExpressionPane extends JPanel {

    private final Product product;
    private final JTextArea code = new JTextArea(4, 40);

    private ProductExpressionPane(Product product) {
        super(new BorderLayout(4, 4));
        this.product = product;
        StringBuilder names = new StringBuilder("Bands:");
        for (String name : product.getBandGroup().getNodeNames()) {
            names.append(' ').append(name);
        }
        add(new JLabel(names.toString()), BorderLayout.NORTH);
        add(code, BorderLayout.CENTER);
    }

    /**
     * The products and preferences are ignored here, and only the current product's band names are
     * listed, unlike the framework's editor, which also offers operators and functions.
     */
    public static ProductExpressionPane createBooleanExpressionPane(Product[] products, Product currentProduct, Object preferences) {
        return new ProductExpressionPane(currentProduct);
    }

    public void setCode(String expression) {
        code.setText(expression);
    }

    public String getCode() {
        return code.getText();
    }

    public int showModalDialog(Window parent, String title) {
        while (JOptionPane.showConfirmDialog(parent, this, title, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            if (product.isCompatibleBandArithmeticExpression(getCode())) {
                return ModalDialog.ID_OK;
            }
            JOptionPane.showMessageDialog(parent, "Invalid expression: " + getCode());
        }
        return ModalDialog.ID_CANCEL;
    }
}
