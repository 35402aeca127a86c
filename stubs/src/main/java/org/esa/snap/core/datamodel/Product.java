package org.esa.snap.core.datamodel;

import org.esa.snap.core.image.VirtualBandOpImage;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's product: a scene of bands (which may differ in size),
 * tie-point grids, masks, metadata and a geo-coding.
 */
public class Product {

    private String name;
    private final String productType;
    private final int sceneRasterWidth;
    private final int sceneRasterHeight;
    private final List<Band> bands = new ArrayList<>();
    private final List<TiePointGrid> tiePointGrids = new ArrayList<>();
    private final List<Mask> masks = new ArrayList<>();
    private final Map<String, String> metadata = new LinkedHashMap<>();
    private GeoCoding sceneGeoCoding;

    public Product(String name, String productType, int sceneRasterWidth, int sceneRasterHeight) {
        this.name = name;
        this.productType = productType;
        this.sceneRasterWidth = sceneRasterWidth;
        this.sceneRasterHeight = sceneRasterHeight;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getProductType() { return productType; }
    public int getSceneRasterWidth() { return sceneRasterWidth; }
    public int getSceneRasterHeight() { return sceneRasterHeight; }
    public Dimension getSceneRasterSize() { return new Dimension(sceneRasterWidth, sceneRasterHeight); }
    /**
     * This stub always returns the whole scene size, unlike the framework, which returns the tile
     * size set on the product.
     */
    public Dimension getPreferredTileSize() { return getSceneRasterSize(); }
    public Map<String, String> getMetadata() { return metadata; }
    public GeoCoding getSceneGeoCoding() { return sceneGeoCoding; }
    public void setSceneGeoCoding(GeoCoding geoCoding) { this.sceneGeoCoding = geoCoding; }

    public Band addBand(String bandName, int dataType) {
        return addBand(new Band(bandName, dataType, sceneRasterWidth, sceneRasterHeight));
    }

    /**
     * Unlike the framework, which rejects a band whose name a raster of the product already has,
     * this stub adds duplicates; getBand then finds the first.
     */
    public <B extends Band> B addBand(B band) {
        band.setProduct(this);
        bands.add(band);
        return band;
    }

    public boolean removeBand(Band band) {
        return bands.remove(band);
    }

    public boolean containsRasterDataNode(String nodeName) {
        return getRasterDataNode(nodeName) != null;
    }

    public Band[] getBands() { return bands.toArray(new Band[0]); }
    public int getNumBands() { return bands.size(); }
    public Band getBandAt(int index) { return bands.get(index); }
    public boolean containsBand(String bandName) { return getBand(bandName) != null; }

    public Band getBand(String bandName) {
        for (Band band : bands) {
            if (band.getName().equals(bandName)) return band;
        }
        return null;
    }

    public void addTiePointGrid(TiePointGrid grid) {
        grid.setProduct(this);
        tiePointGrids.add(grid);
    }

    public TiePointGrid[] getTiePointGrids() { return tiePointGrids.toArray(new TiePointGrid[0]); }

    public Mask addMask(String maskName, String expression) {
        return addMask(new Mask(maskName, sceneRasterWidth, sceneRasterHeight, expression));
    }

    public <M extends Mask> M addMask(M mask) {
        mask.setProduct(this);
        masks.add(mask);
        return mask;
    }

    public Mask[] getMasks() { return masks.toArray(new Mask[0]); }

    public Mask getMask(String maskName) {
        for (Mask mask : masks) {
            if (mask.getName().equals(maskName)) return mask;
        }
        return null;
    }

    /**
     * A band, tie-point grid or mask of this name.
     */
    public RasterDataNode getRasterDataNode(String nodeName) {
        Band band = getBand(nodeName);
        if (band != null) return band;
        for (TiePointGrid grid : tiePointGrids) {
            if (grid.getName().equals(nodeName)) return grid;
        }
        return getMask(nodeName);
    }

    /**
     * True when the expression parses and names only rasters of this product.
     */
    public boolean isCompatibleBandArithmeticExpression(String expression) {
        return VirtualBandOpImage.isCompatible(expression, this);
    }
}
