package com.bc.ceres.glevel;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

/**
 * Stand-in for the framework's multi-level image: an image with several resolution levels,
 * which as a rendered image is its level 0.
 */
public abstract class MultiLevelImage implements RenderedImage {

    /**
     * Unlike the framework's class, this stub does not itself implement MultiLevelSource, so it
     * has no reset method.
     */
    public abstract RenderedImage getImage(int level);

    public abstract MultiLevelModel getModel();

    public void dispose() {
    }

    private RenderedImage base() {
        return getImage(0);
    }

    @Override public Vector<RenderedImage> getSources() { return null; }
    @Override public Object getProperty(String name) { return base().getProperty(name); }
    @Override public String[] getPropertyNames() { return base().getPropertyNames(); }
    @Override public ColorModel getColorModel() { return base().getColorModel(); }
    @Override public SampleModel getSampleModel() { return base().getSampleModel(); }
    @Override public int getWidth() { return base().getWidth(); }
    @Override public int getHeight() { return base().getHeight(); }
    @Override public int getMinX() { return base().getMinX(); }
    @Override public int getMinY() { return base().getMinY(); }
    @Override public int getNumXTiles() { return base().getNumXTiles(); }
    @Override public int getNumYTiles() { return base().getNumYTiles(); }
    @Override public int getMinTileX() { return base().getMinTileX(); }
    @Override public int getMinTileY() { return base().getMinTileY(); }
    @Override public int getTileWidth() { return base().getTileWidth(); }
    @Override public int getTileHeight() { return base().getTileHeight(); }
    @Override public int getTileGridXOffset() { return base().getTileGridXOffset(); }
    @Override public int getTileGridYOffset() { return base().getTileGridYOffset(); }
    @Override public Raster getTile(int tileX, int tileY) { return base().getTile(tileX, tileY); }
    @Override public Raster getData() { return base().getData(); }
    @Override public Raster getData(Rectangle rect) { return base().getData(rect); }
    @Override public WritableRaster copyData(WritableRaster raster) { return base().copyData(raster); }
}
