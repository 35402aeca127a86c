/*
 * Holds each setting as given: setters check nothing, and attributes sit in an unordered map.
 */
package com.bc.ceres.binding;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the framework's property descriptor: name, type, default value, value range,
 * description and free attributes of a property.
 */
public class PropertyDescriptor {

    private final String name;
    private final Class<?> type;
    private final Map<String, Object> attributes = new HashMap<>();
    private Object defaultValue;
    private ValueRange valueRange;
    private String description;
    private boolean deprecated;

    public PropertyDescriptor(String name, Class<?> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() { return name; }
    public Class<?> getType() { return type; }
    public Object getDefaultValue() { return defaultValue; }
    public void setDefaultValue(Object defaultValue) { this.defaultValue = defaultValue; }
    public ValueRange getValueRange() { return valueRange; }
    public void setValueRange(ValueRange valueRange) { this.valueRange = valueRange; }
    public String getDescription() { return description; }
    public boolean isDeprecated() { return deprecated; }
    public void setDeprecated(boolean deprecated) { this.deprecated = deprecated; }
    public void setDescription(String description) { this.description = description; }
    public Object getAttribute(String attributeName) { return attributes.get(attributeName); }
    public void setAttribute(String attributeName, Object value) { attributes.put(attributeName, value); }

    /**
     * Nothing to choose here: the stand-in's ConverterRegistry converts every plain type.
     */
    public void setDefaultConverter() {
    }
}
