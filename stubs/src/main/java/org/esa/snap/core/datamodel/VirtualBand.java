package org.esa.snap.core.datamodel;

import org.esa.snap.core.image.VirtualBandOpImage;

import java.awt.image.RenderedImage;

/**
 * Stand-in for the framework's virtual band: a band whose pixels are a band-maths expression over
 * the rasters of its product.
 */
public class VirtualBand extends Band {

    private final String expression;

    public VirtualBand(String name, int dataType, int width, int height, String expression) {
        super(name, dataType, width, height);
        this.expression = expression;
    }

    public String getExpression() { return expression; }

    @Override
    protected RenderedImage createSourceImage() {
        return VirtualBandOpImage.builder(expression, getProduct()).create();
    }
}
