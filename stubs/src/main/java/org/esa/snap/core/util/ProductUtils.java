package org.esa.snap.core.util;

import org.esa.snap.core.datamodel.Band;
import org.esa.snap.core.datamodel.Mask;
import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.datamodel.TiePointGrid;

/**
 * Stand-in for the framework's product utilities: copies parts of one product into another.
 */
public class ProductUtils {

    public static void copyMetadata(Product source, Product target) {
        target.getMetadata().putAll(source.getMetadata());
    }

    public static void copyTiePointGrids(Product source, Product target) {
        for (TiePointGrid grid : source.getTiePointGrids()) {
            TiePointGrid copy = new TiePointGrid(grid.getName(), grid.getRasterWidth(), grid.getRasterHeight());
            copy.setUnit(grid.getUnit());
            copy.setSourceImage(grid.getSourceImage());
            target.addTiePointGrid(copy);
        }
    }

    public static void copyMasks(Product source, Product target) {
        for (Mask mask : source.getMasks()) {
            if (target.getMask(mask.getName()) == null) {
                // Unlike the framework's copy, masks are added even where the target lacks rasters
                // the expression names, and colour and transparency are not carried over.
                target.addMask(mask.getName(), mask.getExpression());
            }
        }
    }

    public static void copyFlagBands(Product source, Product target, boolean copySourceImage) {
        for (Band band : source.getBands()) {
            if (band.isFlagBand() && !target.containsBand(band.getName())) {
                Band copy = target.addBand(band.getName(), band.getDataType());
                copy.setSampleCoding(band.getFlagCoding());
                copy.setUnit(band.getUnit());
                if (copySourceImage) {
                    copy.setSourceImage(band.getSourceImage());
                }
            }
        }
    }

    public static void copyGeoCoding(Product source, Product target) {
        target.setSceneGeoCoding(source.getSceneGeoCoding());
    }
}
