package org.esa.beam.framework.gpf.annotations;

import com.bc.ceres.binding.ConversionException;
import com.bc.ceres.binding.ConverterRegistry;
import com.bc.ceres.binding.Property;
import com.bc.ceres.binding.PropertyContainer;
import com.bc.ceres.binding.PropertyDescriptor;
import com.bc.ceres.binding.accessors.DefaultPropertyAccessor;
import org.esa.beam.framework.gpf.GPF;
import org.esa.beam.framework.gpf.OperatorSpi;
import org.esa.beam.framework.gpf.descriptor.OperatorDescriptor;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Stand-in for the framework's parameter descriptor factory: the parameters of an operator as
 * properties, with type, default value (converted from its text) and description, whose values
 * are kept in a map under the parameter names.
 */
public class ParameterDescriptorFactory {

    public static PropertyContainer createMapBackedOperatorPropertyContainer(String operatorName, Map<String, Object> map) {
        OperatorSpi spi = GPF.getDefaultInstance().getOperatorSpiRegistry().getOperatorSpi(operatorName);
        if (spi == null) {
            throw new IllegalArgumentException("No operator named " + operatorName);
        }
        PropertyContainer container = new PropertyContainer();
        for (Field field : spi.getOperatorDescriptor().getParameterFields()) {
            Parameter parameter = field.getAnnotation(Parameter.class);
            String name = OperatorDescriptor.getParameterName(field);
            PropertyDescriptor descriptor = new PropertyDescriptor(name, field.getType());
            // Only the description, the deprecation and the default value reach the descriptor in
            // this stub; the annotation's label is ignored, unlike the framework, which uses it as
            // the display name.
            descriptor.setDescription(parameter.description());
            descriptor.setDeprecated(field.isAnnotationPresent(Deprecated.class));
            if (!parameter.defaultValue().equals(Parameter.NO_DEFAULT)) {
                try {
                    descriptor.setDefaultValue(ConverterRegistry.getInstance().parse(parameter.defaultValue(), field.getType(), parameter.converter()));
                } catch (ConversionException e) {
                    throw new IllegalArgumentException("Default value of " + name + ": " + e.getMessage(), e);
                }
            }
            container.addProperty(new Property(descriptor, new DefaultPropertyAccessor() {
                @Override
                public Object getValue() {
                    return map.get(name);
                }

                @Override
                public void setValue(Object value) {
                    map.put(name, value);
                }
            }));
        }
        return container;
    }
}
