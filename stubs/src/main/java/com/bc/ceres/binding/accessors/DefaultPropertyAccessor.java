package com.bc.ceres.binding.accessors;

/**
 * Stand-in for the framework's default property accessor: holds the property's value
 * (subclasses may keep it elsewhere).
 */
public class DefaultPropertyAccessor {

    private Object value;

    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }
}
