package org.esa.beam.framework.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's product node group: the nodes of one kind in a product, by
 * position and by name.
 */
public class ProductNodeGroup<T extends ProductNode> {

    private final List<T> nodes = new ArrayList<>();

    public int getNodeCount() { return nodes.size(); }
    public T get(int index) { return nodes.get(index); }
    public boolean add(T node) { return nodes.add(node); }
    public boolean remove(T node) { return nodes.remove(node); }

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
