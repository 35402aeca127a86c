package org.esa.snap.core.util.converters;

import com.bc.ceres.binding.ConversionException;
import com.bc.ceres.binding.Converter;
import org.esa.snap.core.image.VirtualBandOpImage;

/**
 * Stand-in for the framework's boolean expression converter: accepts texts that parse as band-maths expressions.
 */
public class BooleanExpressionConverter implements Converter<String> {

    @Override
    public Class<? extends String> getValueType() {
        return String.class;
    }

    @Override
    public String parse(String text) throws ConversionException {
        if (!text.isEmpty() && VirtualBandOpImage.parse(text) == null) {
            throw new ConversionException("Not a valid expression: " + text);
        }
        return text;
    }

    @Override
    public String format(String value) {
        return value;
    }
}
