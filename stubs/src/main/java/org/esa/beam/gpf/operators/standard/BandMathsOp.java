package org.esa.beam.gpf.operators.standard;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.beam.framework.gpf.Operator;
import org.esa.beam.framework.gpf.OperatorException;
import org.esa.snap.core.image.VirtualBandOpImage;

/**
 * Stand-in for the framework's band-maths operator: a target product of one band computed from
 * an expression over a source product.
 */
public class BandMathsOp extends Operator {

    private String expression;
    private Product sourceProduct;

    /**
     * The operator for a band that is 1 where the expression holds and 0 elsewhere.
     */
    public static BandMathsOp createBooleanExpressionBand(String expression, Product sourceProduct) {
        BandMathsOp op = new BandMathsOp();
        op.expression = expression;
        op.sourceProduct = sourceProduct;
        return op;
    }

    @Override
    public void initialize() throws OperatorException {
        Product target = new Product(sourceProduct.getName(), "BandMaths", sourceProduct.getSceneRasterWidth(), sourceProduct.getSceneRasterHeight());
        try {
            target.addBand("band_maths", ProductData.TYPE_UINT8).setSourceImage(VirtualBandOpImage.builder(expression, sourceProduct).create());
        } catch (IllegalArgumentException e) {
            throw new OperatorException(e.getMessage());
        }
        setTargetProduct(target);
    }
}
