package com.bc.ceres.binding;

/**
 * Stand-in for the framework's property: a name, a type and a value.
 */
public class Property {

    private final String name;
    private final Class<?> type;
    private Object value;

    private Property(String name, Class<?> type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public static Property create(String name, Class<?> type) {
        return new Property(name, type, null);
    }

    /**
     * A property typed by its initial value.
     */
    public static Property create(String name, Object value) {
        return new Property(name, value.getClass(), value);
    }

    public String getName() { return name; }
    public Class<?> getType() { return type; }
    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }
}
