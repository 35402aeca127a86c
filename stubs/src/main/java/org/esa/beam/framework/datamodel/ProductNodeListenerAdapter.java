package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's product node listener that ignores every event.
 */
public class ProductNodeListenerAdapter implements ProductNodeListener {

    @Override public void nodeChanged(ProductNodeEvent event) { }
    @Override public void nodeDataChanged(ProductNodeEvent event) { }
    @Override public void nodeAdded(ProductNodeEvent event) { }
    @Override public void nodeRemoved(ProductNodeEvent event) { }
}
