package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's band under its older package, with a description, a valid-pixel
 * expression, an index coding for class bands and colours.
 */
public class Band extends org.esa.snap.core.datamodel.Band implements RasterDataNode {

    private String description;
    private String validPixelExpression;
    private IndexCoding indexCoding;
    private ImageInfo imageInfo;

    public Band(String name, int dataType, int width, int height) {
        super(name, dataType, width, height);
    }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getValidPixelExpression() { return validPixelExpression; }
    public void setValidPixelExpression(String validPixelExpression) { this.validPixelExpression = validPixelExpression; }
    public IndexCoding getIndexCoding() { return indexCoding; }
    public boolean isIndexBand() { return indexCoding != null; }
    public void setSampleCoding(IndexCoding indexCoding) { this.indexCoding = indexCoding; }
    public ImageInfo getImageInfo() { return imageInfo; }
    public void setImageInfo(ImageInfo imageInfo) { this.imageInfo = imageInfo; }

    /**
     * Tells listeners that the band's data changed; the stand-in's products have no listeners.
     */
    public void fireProductNodeDataChanged() {
    }
}
