package org.esa.snap.core.gpf;

import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.gpf.annotations.OperatorMetadata;

import java.util.Map;

/**
 * Stand-in for the framework's operator service provider: makes an operator class known under
 * its alias and creates its instances.
 */
public class OperatorSpi {

    private final Class<? extends Operator> operatorClass;

    public OperatorSpi(Class<? extends Operator> operatorClass) {
        this.operatorClass = operatorClass;
    }

    public Class<? extends Operator> getOperatorClass() {
        return operatorClass;
    }

    public String getOperatorAlias() {
        OperatorMetadata metadata = operatorClass.getAnnotation(OperatorMetadata.class);
        return metadata != null ? metadata.alias() : operatorClass.getSimpleName();
    }

    public Operator createOperator(Map<String, Object> parameters, Map<String, Product> sourceProducts)
            throws OperatorException {
        Operator operator;
        try {
            operator = operatorClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new OperatorException(e);
        }
        Operator.inject(operator, parameters, sourceProducts);
        return operator;
    }
}
