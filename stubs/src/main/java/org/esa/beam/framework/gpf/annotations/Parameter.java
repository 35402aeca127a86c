package org.esa.beam.framework.gpf.annotations;

import com.bc.ceres.binding.Converter;
import com.bc.ceres.binding.dom.DomConverter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the framework's parameter annotation under its older package: marks an operator field that is set from
 * the parameter map, by alias or else by field name, or from the default value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Parameter {
    String alias() default "";
    String description() default "";
    String label() default "";
    /**
     * The default value as text; NO_DEFAULT when there is none, so that "" is a default too.
     */
    String defaultValue() default NO_DEFAULT;

    String NO_DEFAULT = "\u0000";

    Class<?> rasterDataNodeType() default Object.class;
    @SuppressWarnings("rawtypes")
    Class<? extends Converter> converter() default Converter.class;
    Class<? extends DomConverter> domConverter() default DomConverter.class;
}
