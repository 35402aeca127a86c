package org.esa.beam.jai;

import com.bc.ceres.glevel.MultiLevelImage;
import com.bc.ceres.glevel.MultiLevelModel;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.snap.core.util.ImageUtils;

import java.awt.Rectangle;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Stand-in for the framework's raster image computed by its subclass: on first use the subclass
 * computes the samples of the whole raster, in the raster's data type, as one tile.
 */
public abstract class RasterDataNodeOpImage extends MultiLevelImage {

    private final RasterDataNode rasterDataNode;
    private final ResolutionLevel level;
    private RenderedImage image;

    protected RasterDataNodeOpImage(RasterDataNode rasterDataNode, ResolutionLevel level) {
        this.rasterDataNode = rasterDataNode;
        this.level = level;
    }

    public int getLevel() {
        return level.getIndex();
    }

    protected abstract void computeProductData(ProductData productData, Rectangle region) throws IOException;

    /**
     * Unlike the framework's class, which computes each requested tile in the raster's data type
     * at its resolution level, this stub ignores the level argument and computes the whole raster
     * once as float samples.
     */
    @Override
    public synchronized RenderedImage getImage(int level) {
        if (image == null) {
            int w = rasterDataNode.getRasterWidth();
            int h = rasterDataNode.getRasterHeight();
            ProductData data = ProductData.createInstance(rasterDataNode.getDataType(), w * h);
            try {
                computeProductData(data, new Rectangle(w, h));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            float[] values = new float[w * h];
            for (int i = 0; i < values.length; i++) {
                values[i] = (float) data.getElemDoubleAt(i);
            }
            image = ImageUtils.createFloatImage(w, h, values);
        }
        return image;
    }

    @Override
    public MultiLevelModel getModel() {
        return new MultiLevelModel(1, new Rectangle(rasterDataNode.getRasterWidth(), rasterDataNode.getRasterHeight()));
    }
}
