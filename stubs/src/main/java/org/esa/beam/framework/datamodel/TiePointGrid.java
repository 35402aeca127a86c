package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's tie-point grid under its older package.
 */
public class TiePointGrid extends org.esa.snap.core.datamodel.TiePointGrid implements RasterDataNode {

    public TiePointGrid(String name, int width, int height) {
        super(name, width, height);
    }
}
