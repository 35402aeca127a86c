package org.esa.beam.framework.gpf.descriptor;

import org.esa.beam.framework.gpf.annotations.OperatorMetadata;
import org.esa.beam.framework.gpf.annotations.Parameter;
import org.esa.beam.framework.gpf.annotations.SourceProduct;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's operator descriptor: the alias, source products and parameter
 * fields of an operator class, read from its annotations.
 */
public class OperatorDescriptor {

    private final Class<?> operatorClass;

    public OperatorDescriptor(Class<?> operatorClass) {
        this.operatorClass = operatorClass;
    }

    public String getAlias() {
        OperatorMetadata metadata = operatorClass.getAnnotation(OperatorMetadata.class);
        return metadata != null ? metadata.alias() : operatorClass.getSimpleName();
    }

    /**
     * The alias (else the field name) of each source product.
     */
    public List<String> getSourceProductNames() {
        List<String> names = new ArrayList<>();
        for (Field field : getFields(SourceProduct.class)) {
            String alias = field.getAnnotation(SourceProduct.class).alias();
            names.add(alias.isEmpty() ? field.getName() : alias);
        }
        return names;
    }

    public List<Field> getParameterFields() {
        return getFields(Parameter.class);
    }

    private List<Field> getFields(Class<? extends java.lang.annotation.Annotation> annotation) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> type = operatorClass; type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(annotation)) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * The name under which a parameter field is known: its alias, else the field name.
     */
    public static String getParameterName(Field field) {
        String alias = field.getAnnotation(Parameter.class).alias();
        return alias.isEmpty() ? field.getName() : alias;
    }
}
