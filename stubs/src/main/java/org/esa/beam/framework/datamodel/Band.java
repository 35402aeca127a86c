package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's band under its older package.
 */
public class Band extends org.esa.snap.core.datamodel.Band implements RasterDataNode {

    public Band(String name, int dataType, int width, int height) {
        super(name, dataType, width, height);
    }

    public boolean isScalingApplied() {
        return getScalingFactor() != 1.0 || getScalingOffset() != 0.0;
    }
}
