/*
 * Creates operators by alias from one shared registry and returns their target products; a lone
 * source is passed as sourceProduct.
 */
package org.esa.beam.framework.gpf;

import org.esa.beam.framework.datamodel.Product;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the framework's graph processing facade under its older package.
 */
public class GPF {

    private static final GPF DEFAULT_INSTANCE = new GPF();

    private final OperatorSpiRegistry operatorSpiRegistry = new OperatorSpiRegistry();

    public static GPF getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public OperatorSpiRegistry getOperatorSpiRegistry() {
        return operatorSpiRegistry;
    }

    /**
     * The target product of an operator with a single source product.
     */
    public static Product createProduct(String alias, Map<String, Object> parameters, Product sourceProduct)
            throws OperatorException {
        Map<String, Product> sourceProducts = new HashMap<>();
        sourceProducts.put("sourceProduct", sourceProduct);
        return createProduct(alias, parameters, sourceProducts);
    }

    public static Product createProduct(String alias, Map<String, Object> parameters, Map<String, Product> sourceProducts)
            throws OperatorException {
        OperatorSpi spi = DEFAULT_INSTANCE.operatorSpiRegistry.getOperatorSpi(alias);
        if (spi == null) {
            throw new OperatorException("Unknown operator: " + alias);
        }
        return spi.createOperator(parameters, sourceProducts).getTargetProduct();
    }
}
