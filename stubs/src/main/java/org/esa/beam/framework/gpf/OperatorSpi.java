/*
 * The alias falls back to the simple class name without a metadata annotation; a failing
 * no-argument construction comes back as OperatorException.
 */
package org.esa.beam.framework.gpf;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.gpf.annotations.OperatorMetadata;
import org.esa.beam.framework.gpf.descriptor.OperatorDescriptor;

import java.util.Map;

/**
 * Stand-in for the framework's operator service provider under its older package: makes an
 * operator class known under its alias and creates its instances.
 */
public class OperatorSpi {

    private final Class<? extends Operator> operatorClass;

    public OperatorSpi(Class<? extends Operator> operatorClass) {
        this.operatorClass = operatorClass;
    }

    public Class<? extends Operator> getOperatorClass() {
        return operatorClass;
    }

    public OperatorDescriptor getOperatorDescriptor() {
        return new OperatorDescriptor(operatorClass);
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
        org.esa.snap.core.gpf.Operator.inject(operator, parameters, sourceProducts);
        return operator;
    }
}
