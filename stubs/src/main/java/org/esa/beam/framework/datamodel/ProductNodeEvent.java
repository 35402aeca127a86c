package org.esa.beam.framework.datamodel;

import java.util.EventObject;

/**
 * Stand-in for the framework's product node event: a node of a product was added, removed or
 * changed, within a group and, for a change, in a named property.
 */
public class ProductNodeEvent extends EventObject {

    private final ProductNodeGroup<?> group;
    private final String propertyName;
    private final Object oldValue;

    public ProductNodeEvent(ProductNode sourceNode, ProductNodeGroup<?> group, String propertyName, Object oldValue) {
        super(sourceNode);
        this.group = group;
        this.propertyName = propertyName;
        this.oldValue = oldValue;
    }

    public ProductNode getSourceNode() { return (ProductNode) getSource(); }
    public ProductNodeGroup<?> getGroup() { return group; }
    public String getPropertyName() { return propertyName; }
    public Object getOldValue() { return oldValue; }
}
