package org.esa.beam.framework.gpf.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the framework's source product annotation under its older package: marks an operator field that is set
 * from the source products, by alias or else by field name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SourceProduct {
    String alias() default "";
    String description() default "";
    String label() default "";
}
