package org.esa.snap.core.datamodel;

/**
 * Stand-in for the framework's band: a raster node of a product, optionally holding flags.
 */
public class Band extends RasterDataNode {

    private FlagCoding flagCoding;

    public Band(String name, int dataType, int width, int height) {
        super(name, dataType, width, height);
    }

    public FlagCoding getFlagCoding() { return flagCoding; }
    public void setSampleCoding(FlagCoding flagCoding) { this.flagCoding = flagCoding; }
    public boolean isFlagBand() { return flagCoding != null; }
}
