package org.esa.snap.core.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's product manager: the products open in the application.
 */
public class ProductManager {

    private final List<Product> products = new ArrayList<>();

    public int getProductCount() { return products.size(); }
    public Product getProduct(int index) { return products.get(index); }
    public void addProduct(Product product) { products.add(product); }
    public boolean removeProduct(Product product) { return products.remove(product); }
}
