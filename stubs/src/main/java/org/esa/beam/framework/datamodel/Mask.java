package org.esa.beam.framework.datamodel;

import java.awt.Color;

/**
 * Stand-in for the framework's mask under its older package: a band-maths mask with a colour,
 * a transparency and a description.
 */
public class Mask extends org.esa.snap.core.datamodel.Mask implements RasterDataNode {

    private final String description;
    private final Color imageColor;
    private final double imageTransparency;

    public Mask(String name, int width, int height, String expression, String description, Color imageColor, double imageTransparency) {
        super(name, width, height, expression);
        this.description = description;
        this.imageColor = imageColor;
        this.imageTransparency = imageTransparency;
    }

    public String getDescription() { return description; }
    public Color getImageColor() { return imageColor; }
    public double getImageTransparency() { return imageTransparency; }
}
