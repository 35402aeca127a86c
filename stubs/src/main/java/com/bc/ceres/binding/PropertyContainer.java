/*
 * Keeps properties in one insertion-ordered map by name; a second property of a name replaces the
 * first in its old place, and an unknown name or refused value throws IllegalArgumentException.
 */
package com.bc.ceres.binding;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the framework's property container: properties kept in the order they are added.
 */
public class PropertyContainer implements PropertySet {

    private final Map<String, Property> properties = new LinkedHashMap<>();

    @Override
    public void addProperty(Property property) {
        properties.put(property.getName(), property);
    }

    @Override
    public Property getProperty(String name) {
        return properties.get(name);
    }

    @Override
    public Property[] getProperties() {
        return properties.values().toArray(new Property[0]);
    }

    @Override
    public Object getValue(String name) {
        Property property = properties.get(name);
        return property != null ? property.getValue() : null;
    }

    @Override
    public void setValue(String name, Object value) {
        Property property = properties.get(name);
        if (property == null) {
            throw new IllegalArgumentException("No property named " + name);
        }
        try {
            property.setValue(value);
        } catch (ValidationException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public void setDefaultValues() {
        for (Property property : properties.values()) {
            if (property.getDescriptor().getDefaultValue() != null) {
                setValue(property.getName(), property.getDescriptor().getDefaultValue());
            }
        }
    }

    @Override
    public boolean isPropertyDefined(String name) {
        return properties.containsKey(name);
    }

    @Override
    public PropertyDescriptor getDescriptor(String name) {
        Property property = properties.get(name);
        return property != null ? property.getDescriptor() : null;
    }
}
