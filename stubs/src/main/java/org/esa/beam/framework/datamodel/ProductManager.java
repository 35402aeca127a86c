/*
 * Finds open products by position and by identity over the inherited list.
 */
package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's product manager under its older package: the open products.
 */
public class ProductManager extends org.esa.snap.core.datamodel.ProductManager {

    @Override
    public Product getProduct(int index) {
        return (Product) super.getProduct(index);
    }

    public boolean contains(Product product) {
        for (int i = 0; i < getProductCount(); i++) {
            if (getProduct(i) == product) {
                return true;
            }
        }
        return false;
    }

    public Product[] getProducts() {
        Product[] products = new Product[getProductCount()];
        for (int i = 0; i < products.length; i++) {
            products[i] = getProduct(i);
        }
        return products;
    }
}
