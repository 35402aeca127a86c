package org.esa.beam.framework.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's product node group: the nodes of one kind in a product, by
 * position and by name.
 */
public class ProductNodeGroup<T extends ProductNode> {

    private final List<T> nodes = new ArrayList<>();
    private final Product owner;
    private final String name;

    public ProductNodeGroup() {
        this(null, "");
    }

    /**
     * A named group of a product, which tells the product's listeners of added and removed nodes.
     */
    public ProductNodeGroup(Product owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    public String getName() { return name; }
    public int getNodeCount() { return nodes.size(); }
    public T get(int index) { return nodes.get(index); }

    public boolean add(T node) {
        nodes.add(node);
        if (owner != null) {
            owner.fireNodeEvent(new ProductNodeEvent(node, this, null, null), true);
        }
        return true;
    }

    public boolean remove(T node) {
        boolean removed = nodes.remove(node);
        if (removed && owner != null) {
            owner.fireNodeEvent(new ProductNodeEvent(node, this, null, null), false);
        }
        return removed;
    }

    public T[] toArray(T[] array) {
        return nodes.toArray(array);
    }

    public boolean contains(String name) {
        return get(name) != null;
    }

    public String[] getNodeNames() {
        String[] names = new String[nodes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = nodes.get(i).getName();
        }
        return names;
    }

    public T get(String name) {
        for (T node : nodes) {
            if (node.getName().equals(name)) {
                return node;
            }
        }
        return null;
    }
}
