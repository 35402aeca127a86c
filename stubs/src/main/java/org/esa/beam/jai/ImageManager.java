package org.esa.beam.jai;

import com.bc.ceres.glevel.MultiLevelModel;
import org.esa.beam.framework.datamodel.Product;

import java.awt.Rectangle;

/**
 * Stand-in for the framework's image manager: the stand-in's images have a single level.
 */
public class ImageManager {

    public static MultiLevelModel createMultiLevelModel(Product product) {
        return new MultiLevelModel(1, new Rectangle(product.getSceneRasterSize()));
    }
}
