package com.bc.ceres.binding;

/**
 * Stand-in for the framework's converter: turns a value into text and back.
 */
public interface Converter<T> {

    Class<? extends T> getValueType();

    T parse(String text) throws ConversionException;

    String format(T value);
}
