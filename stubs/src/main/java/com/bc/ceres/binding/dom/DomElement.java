package com.bc.ceres.binding.dom;

/**
 * Stand-in for the framework's DOM element, as the parameter converters use it: a named element
 * holding a text value.
 */
public class DomElement {

    private final String name;
    private String value;

    public DomElement(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
