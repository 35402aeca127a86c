package org.esa.beam.framework.gpf;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Stand-in for the framework's operator registry under its older package: the service providers
 * listed in META-INF/services/org.esa.beam.framework.gpf.OperatorSpi, by alias (the first listed
 * wins).
 */
public class OperatorSpiRegistry {

    private final Map<String, OperatorSpi> spis = new LinkedHashMap<>();

    OperatorSpiRegistry() {
        for (OperatorSpi spi : ServiceLoader.load(OperatorSpi.class)) {
            spis.putIfAbsent(spi.getOperatorAlias(), spi);
        }
    }

    public OperatorSpi getOperatorSpi(String alias) {
        return spis.get(alias);
    }
}
