/*
 * Stores model application properties in a DOM element as the single text line of
 * ModelApplicationPropertiesConverter, with one shared converter handling both directions.
 */
package org.esa.snap.glass;

import com.bc.ceres.binding.ConversionException;
import com.bc.ceres.binding.dom.DomConverter;
import com.bc.ceres.binding.dom.DomElement;

/**
 * Model application properties in a DOM element, as the text of
 * ModelApplicationPropertiesConverter.
 */
public class ModelApplicationPropertiesDomConverter implements DomConverter {

    private final ModelApplicationPropertiesConverter converter = new ModelApplicationPropertiesConverter();

    @Override
    public Class<?> getValueType() {
        return ModelApplicationProperties.class;
    }

    @Override
    public Object convertDomToValue(DomElement parentElement, Object value) throws ConversionException {
        // The value passed in is not used: a new properties object is always parsed from the
        // element's text, with the named model's defaults for any parameter the text omits.
        return converter.parse(parentElement.getValue());
    }

    @Override
    public void convertValueToDom(Object value, DomElement parentElement) {
        parentElement.setValue(converter.format((ModelApplicationProperties) value));
    }
}
