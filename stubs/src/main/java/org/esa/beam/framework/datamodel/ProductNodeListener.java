package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's product node listener.
 */
public interface ProductNodeListener {

    void nodeChanged(ProductNodeEvent event);

    void nodeDataChanged(ProductNodeEvent event);

    void nodeAdded(ProductNodeEvent event);

    void nodeRemoved(ProductNodeEvent event);
}
