/*
 * Stores output band configurations in a DOM element as the single text line of
 * OutputBandConfigurationConverter, so an element with empty text reads as no output bands.
 */
package org.esa.snap.glass;

import com.bc.ceres.binding.ConversionException;
import com.bc.ceres.binding.dom.DomConverter;
import com.bc.ceres.binding.dom.DomElement;

/**
 * Output band configurations in a DOM element, as the text of OutputBandConfigurationConverter.
 */
public class OutputBandConfigurationDomConverter implements DomConverter {

    private final OutputBandConfigurationConverter converter = new OutputBandConfigurationConverter();

    @Override
    public Class<?> getValueType() {
        return OutputBandConfiguration[].class;
    }

    @Override
    public Object convertDomToValue(DomElement parentElement, Object value) throws ConversionException {
        // The value argument is ignored: a new array is parsed from the element's text on every
        // call.
        return converter.parse(parentElement.getValue());
    }

    @Override
    public void convertValueToDom(Object value, DomElement parentElement) {
        parentElement.setValue(converter.format((OutputBandConfiguration[]) value));
    }
}
