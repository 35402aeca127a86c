package org.esa.beam.framework.dataop.barithm;

import com.bc.jexp.ParseException;
import org.esa.beam.framework.datamodel.Product;
import org.esa.snap.core.datamodel.RasterDataNode;
import org.esa.snap.core.image.VirtualBandOpImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's band arithmetic: names in expressions and valid-pixel masks. The
 * stand-in's expressions name rasters by their plain names.
 */
public class BandArithmetic {

    public static String createExternalName(String name) {
        return name;
    }

    /**
     * The given valid-mask expression, joined by "and" with "raster != no-data value" for every
     * raster of the expression that uses a no-data value.
     */
    public static String getValidMaskExpression(String expression, Product[] products, int defaultProductIndex,
                                                String validMaskExpression) throws ParseException {
        List<RasterDataNode> rasters = VirtualBandOpImage.getReferencedRasters(expression, products[defaultProductIndex]);
        if (rasters == null) {
            throw new ParseException("Invalid expression: " + expression);
        }
        List<String> terms = new ArrayList<>();
        if (validMaskExpression != null && !validMaskExpression.isEmpty()) {
            terms.add("(" + validMaskExpression + ")");
        }
        for (RasterDataNode raster : rasters) {
            if (raster.isNoDataValueUsed()) {
                terms.add(raster.getName() + " != " + raster.getNoDataValue());
            }
        }
        return terms.isEmpty() ? "true" : String.join(" and ", terms);
    }
}
