package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's image info: how a band is coloured.
 */
public class ImageInfo {

    private final ColorPaletteDef colorPaletteDef;

    public ImageInfo(ColorPaletteDef colorPaletteDef) {
        this.colorPaletteDef = colorPaletteDef;
    }

    public ColorPaletteDef getColorPaletteDef() { return colorPaletteDef; }
}
