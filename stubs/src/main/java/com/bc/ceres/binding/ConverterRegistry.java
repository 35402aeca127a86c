/*
 * Converts texts and values without registered converters: a given converter class is instantiated
 * anew for each call, arrays are split at commas and each part converted alone, and the listed
 * plain types are matched in turn; any other type throws ConversionException.
 */
package com.bc.ceres.binding;

import java.io.File;
import java.lang.reflect.Array;

/**
 * Stand-in for the framework's converter registry: converts parameter texts to values of plain
 * types (numbers, booleans, strings, files, enums and comma-separated arrays of them).
 */
public class ConverterRegistry {

    private static final ConverterRegistry INSTANCE = new ConverterRegistry();

    public static ConverterRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Converts a text to the given type, through the converter class when one is given.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object parse(String text, Class<?> type, Class<? extends Converter> converterClass) throws ConversionException {
        if (converterClass != null && converterClass != Converter.class) {
            try {
                return converterClass.getDeclaredConstructor().newInstance().parse(text);
            } catch (ReflectiveOperationException e) {
                throw new ConversionException("Cannot create converter " + converterClass.getName(), e);
            }
        }
        if (type.isArray()) {
            // An empty text gives an empty array rather than one empty part.
            String[] parts = text.isEmpty() ? new String[0] : text.split(",");
            Object array = Array.newInstance(type.getComponentType(), parts.length);
            for (int i = 0; i < parts.length; i++) {
                Array.set(array, i, parse(parts[i].trim(), type.getComponentType(), null));
            }
            return array;
        }
        try {
            if (type == String.class) return text;
            if (type == int.class || type == Integer.class) return Integer.valueOf(text.trim());
            if (type == double.class || type == Double.class) return Double.valueOf(text.trim());
            if (type == float.class || type == Float.class) return Float.valueOf(text.trim());
            if (type == long.class || type == Long.class) return Long.valueOf(text.trim());
            if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(text.trim());
            if (type == File.class) return new File(text);
            if (type.isEnum()) return Enum.valueOf((Class<Enum>) type, text.trim());
        } catch (IllegalArgumentException e) {
            throw new ConversionException("Cannot convert '" + text + "' to " + type.getSimpleName(), e);
        }
        throw new ConversionException("No converter for " + type.getName());
    }

    /**
     * A value as the text that parse turns back into it, through the converter class when one is
     * given; arrays as comma-separated values.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String format(Object value, Class<? extends Converter> converterClass) throws ConversionException {
        if (value == null) {
            return "";
        }
        if (converterClass != null && converterClass != Converter.class) {
            try {
                return converterClass.getDeclaredConstructor().newInstance().format(value);
            } catch (ReflectiveOperationException e) {
                throw new ConversionException("Cannot create converter " + converterClass.getName(), e);
            }
        }
        if (!value.getClass().isArray()) {
            return value.toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < Array.getLength(value); i++) {
            text.append(i > 0 ? "," : "").append(Array.get(value, i));
        }
        return text.toString();
    }
}
