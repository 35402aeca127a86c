package org.esa.snap.core.gpf;

import org.esa.snap.core.datamodel.RasterDataNode;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Stand-in for the framework's tile: a rectangle of a raster's samples in scene coordinates.
 * Float and double samples are geophysical (scaled), int samples raw.
 */
public class Tile {

    private final RasterDataNode node;
    private final Raster raster;
    private final Rectangle rectangle;

    protected Tile(RasterDataNode node, Raster raster, Rectangle rectangle) {
        this.node = node;
        this.raster = raster;
        this.rectangle = rectangle;
    }

    public Rectangle getRectangle() {
        return new Rectangle(rectangle);
    }

    public int getSampleInt(int x, int y) {
        return raster.getSample(x, y, 0);
    }

    public boolean getSampleBoolean(int x, int y) {
        return getSampleInt(x, y) != 0;
    }

    public float getSampleFloat(int x, int y) {
        return (float) getSampleDouble(x, y);
    }

    public double getSampleDouble(int x, int y) {
        return node.scale(raster.getSampleDouble(x, y, 0));
    }

    public void setSample(int x, int y, int sample) {
        ((WritableRaster) raster).setSample(x, y, 0, sample);
    }

    public void setSample(int x, int y, float sample) {
        setSample(x, y, (double) sample);
    }

    public void setSample(int x, int y, double sample) {
        ((WritableRaster) raster).setSample(x, y, 0, node.scaleInverse(sample));
    }
}
