package org.esa.beam.util;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Mask;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.TiePointGrid;

/**
 * Stand-in for the framework's product utilities under their older package.
 */
public class ProductUtils extends org.esa.snap.core.util.ProductUtils {

    /**
     * The stand-in's products keep flag codings on their bands, which copyFlagBands copies.
     */
    public static void copyFlagCodings(Product source, Product target) {
    }

    /**
     * The stand-in's products hold no vector data.
     */
    public static void copyVectorData(Product source, Product target) {
    }

    /**
     * Unlike the framework, which copies only masks the target can resolve, this stub copies every
     * mask whose name is new.
     */
    public static void copyMasks(Product source, Product target) {
        for (int i = 0; i < source.getMaskGroup().getNodeCount(); i++) {
            Mask mask = source.getMaskGroup().get(i);
            if (target.getMaskGroup().get(mask.getName()) == null) {
                target.addMask(mask.getName(), mask.getExpression(), mask.getDescription(), mask.getImageColor(), mask.getImageTransparency());
            }
        }
    }

    /**
     * The framework's copyBand also copies scaling, no-data and valid-pixel settings; this stub
     * copies only unit and description.
     */
    public static Band copyBand(String name, Product source, Product target, boolean copySourceImage) {
        Band band = source.getBand(name);
        Band copy = target.addBand(name, band.getDataType());
        copy.setUnit(band.getUnit());
        copy.setDescription(band.getDescription());
        if (copySourceImage) {
            copy.setSourceImage(band.getSourceImage());
        }
        return copy;
    }

    public static void copyRasterDataNodeProperties(Band source, Band target) {
        target.setUnit(source.getUnit());
        target.setDescription(source.getDescription());
        target.setScalingFactor(source.getScalingFactor());
        target.setScalingOffset(source.getScalingOffset());
        target.setNoDataValue(source.getNoDataValue());
        target.setNoDataValueUsed(source.isNoDataValueUsed());
        target.setValidPixelExpression(source.getValidPixelExpression());
    }

    public static TiePointGrid copyTiePointGrid(String name, Product source, Product target) {
        TiePointGrid grid = (TiePointGrid) source.getRasterDataNode(name);
        TiePointGrid copy = new TiePointGrid(name, grid.getRasterWidth(), grid.getRasterHeight());
        copy.setUnit(grid.getUnit());
        copy.setSourceImage(grid.getSourceImage());
        target.addTiePointGrid(copy);
        return copy;
    }
}
