package org.esa.beam.framework.gpf.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the framework's operator metadata annotation under its older package: the alias under which an operator is known.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface OperatorMetadata {
    String alias();
    String version() default "";
    String authors() default "";
    boolean internal() default false;
    String category() default "";
    String copyright() default "";
    String description() default "";
}
