package com.bc.ceres.binding.dom;

import com.bc.ceres.binding.ConversionException;
import com.bc.ceres.binding.ValidationException;

/**
 * Stand-in for the framework's DOM converter: turns a parameter value into a DOM element (as in a
 * parameter file) and back.
 */
public interface DomConverter {

    Class<?> getValueType();

    Object convertDomToValue(DomElement parentElement, Object value) throws ConversionException, ValidationException;

    void convertValueToDom(Object value, DomElement parentElement);
}
