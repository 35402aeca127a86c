package org.esa.beam.framework.datamodel;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the framework's product under its older package: the same product, holding bands
 * and masks of the older types, index codings, start and end times and auto-grouping.
 */
public class Product extends org.esa.snap.core.datamodel.Product {

    private final ProductNodeGroup<Mask> maskGroup = new ProductNodeGroup<>(this, "masks");
    private final List<ProductNodeListener> listeners = new ArrayList<>();
    /**
     * This group has no owning product, so adding or removing an index coding tells no listener,
     * unlike the framework's group, which reports such changes.
     */
    private final ProductNodeGroup<IndexCoding> indexCodingGroup = new ProductNodeGroup<>();
    private Date startTime;
    private Date endTime;
    private Dimension preferredTileSize;
    private int numResolutionsMax = 1;
    private String autoGrouping;
    private File fileLocation;

    public Product(String name, String productType, int sceneRasterWidth, int sceneRasterHeight) {
        super(name, productType, sceneRasterWidth, sceneRasterHeight);
    }

    @Override
    public Band addBand(String bandName, int dataType) {
        return addBand(new Band(bandName, dataType, getSceneRasterWidth(), getSceneRasterHeight()));
    }

    @Override
    public Band getBand(String bandName) {
        return (Band) super.getBand(bandName);
    }

    @Override
    public Band getBandAt(int index) {
        return (Band) super.getBandAt(index);
    }

    @Override
    public Band[] getBands() {
        org.esa.snap.core.datamodel.Band[] bands = super.getBands();
        Band[] result = new Band[bands.length];
        System.arraycopy(bands, 0, result, 0, bands.length);
        return result;
    }

    public Mask addMask(String maskName, String expression, String description, Color color, double transparency) {
        Mask mask = addMask(new Mask(maskName, getSceneRasterWidth(), getSceneRasterHeight(), expression, description, color, transparency));
        maskGroup.add(mask);
        return mask;
    }

    public void addProductNodeListener(ProductNodeListener listener) {
        listeners.add(listener);
    }

    public void removeProductNodeListener(ProductNodeListener listener) {
        listeners.remove(listener);
    }

    void fireNodeEvent(ProductNodeEvent event, boolean added) {
        for (ProductNodeListener listener : new ArrayList<>(listeners)) {
            if (added) {
                listener.nodeAdded(event);
            } else {
                listener.nodeRemoved(event);
            }
        }
    }

    public ProductNodeGroup<Mask> getMaskGroup() {
        return maskGroup;
    }

    /**
     * The bands as a group, as they are now.
     */
    public ProductNodeGroup<Band> getBandGroup() {
        // Unlike the framework, whose band group is the product's own live group, this stub builds
        // a new group on each call, so adding a band to it or removing one leaves the product
        // unchanged and tells no listener.
        ProductNodeGroup<Band> group = new ProductNodeGroup<>();
        for (Band band : getBands()) {
            group.add(band);
        }
        return group;
    }

    public ProductNodeGroup<IndexCoding> getIndexCodingGroup() {
        return indexCodingGroup;
    }

    @Override
    public TiePointGrid[] getTiePointGrids() {
        org.esa.snap.core.datamodel.TiePointGrid[] grids = super.getTiePointGrids();
        TiePointGrid[] result = new TiePointGrid[grids.length];
        System.arraycopy(grids, 0, result, 0, grids.length);
        return result;
    }

    public boolean containsTiePointGrid(String name) {
        return getRasterDataNode(name) instanceof TiePointGrid;
    }

    public String getDisplayName() { return getName(); }
    public String[] getBandNames() { return getBandGroup().getNodeNames(); }
    public File getFileLocation() { return fileLocation; }
    public void setFileLocation(File fileLocation) { this.fileLocation = fileLocation; }
    public Date getStartTime() { return startTime; }
    public void setStartTime(Date startTime) { this.startTime = startTime; }
    public Date getEndTime() { return endTime; }
    public void setEndTime(Date endTime) { this.endTime = endTime; }
    public int getNumResolutionsMax() { return numResolutionsMax; }
    public void setNumResolutionsMax(int numResolutionsMax) { this.numResolutionsMax = numResolutionsMax; }
    public String getAutoGrouping() { return autoGrouping; }
    public void setAutoGrouping(String autoGrouping) { this.autoGrouping = autoGrouping; }
    public void setPreferredTileSize(Dimension preferredTileSize) { this.preferredTileSize = preferredTileSize; }

    @Override
    public Dimension getPreferredTileSize() {
        return preferredTileSize != null ? preferredTileSize : super.getPreferredTileSize();
    }
}
