package org.esa.beam.framework.datamodel;

import java.awt.Color;

/**
 * Stand-in for the framework's product under its older package: the same product, holding bands
 * and masks of the older types.
 */
public class Product extends org.esa.snap.core.datamodel.Product {

    private final ProductNodeGroup<Mask> maskGroup = new ProductNodeGroup<>();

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

    public ProductNodeGroup<Mask> getMaskGroup() {
        return maskGroup;
    }
}
