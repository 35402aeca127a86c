package org.esa.snap.core.datamodel;

import org.esa.snap.core.image.ResolutionLevel;
import org.esa.snap.core.image.VirtualBandOpImage;

import java.awt.image.RenderedImage;

/**
 * Stand-in for the framework's band-maths mask: 255 where its expression holds, else 0.
 */
public class Mask extends Band {

    private final String expression;

    /**
     * The framework's Mask takes an image type that holds the expression; this stub takes the
     * expression itself.
     */
    public Mask(String name, int width, int height, String expression) {
        super(name, ProductData.TYPE_UINT8, width, height);
        this.expression = expression;
    }

    public String getExpression() { return expression; }

    @Override
    protected RenderedImage createSourceImage() {
        return VirtualBandOpImage.builder(expression, getProduct()).mask(true).level(ResolutionLevel.MAXRES).create();
    }
}
