package org.esa.beam.framework.datamodel;

import com.bc.ceres.glevel.MultiLevelImage;

/**
 * Stand-in for the framework's raster node under its older package: what its bands, masks and
 * grids share, implemented by the org.esa.snap.core raster stand-ins that they extend.
 */
public interface RasterDataNode extends ProductNode {

    MultiLevelImage getSourceImage();

    double scale(double rawValue);

    MultiLevelImage getGeophysicalImage();

    int getGeophysicalDataType();

    double getNoDataValue();

    int getDataType();

    int getRasterWidth();

    int getRasterHeight();
}
