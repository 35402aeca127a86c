package com.bc.ceres.binding;

/**
 * Stand-in for the framework's property set: named, typed values.
 */
public interface PropertySet {

    void addProperty(Property property);

    Property getProperty(String name);

    Property[] getProperties();

    /**
     * The value of the named property, null when there is no such property.
     */
    Object getValue(String name);

    void setValue(String name, Object value);

    boolean isPropertyDefined(String name);

    /**
     * Sets every property that has a default value to it.
     */
    void setDefaultValues();

    PropertyDescriptor getDescriptor(String name);
}
