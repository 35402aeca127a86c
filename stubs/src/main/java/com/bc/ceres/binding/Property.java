package com.bc.ceres.binding;

import com.bc.ceres.binding.accessors.DefaultPropertyAccessor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Stand-in for the framework's property: a descriptor and the value it describes. A value outside
 * the descriptor's value range (for arrays: any element) is refused.
 */
public class Property {

    private final PropertyDescriptor descriptor;
    private final DefaultPropertyAccessor accessor;
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    public Property(PropertyDescriptor descriptor, DefaultPropertyAccessor accessor) {
        this.descriptor = descriptor;
        this.accessor = accessor;
    }

    /**
     * A property of the type; one of a primitive type starts with that type's default (false, 0).
     */
    public static Property create(String name, Class<?> type) {
        Property property = new Property(new PropertyDescriptor(name, type), new DefaultPropertyAccessor());
        if (type.isPrimitive()) {
            property.accessor.setValue(java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0));
        }
        return property;
    }

    /**
     * A property with a default value, which it starts with; notNull is not enforced here.
     */
    public static Property create(String name, Class<?> type, Object defaultValue, boolean notNull) {
        Property property = create(name, type);
        property.descriptor.setDefaultValue(defaultValue);
        property.accessor.setValue(defaultValue);
        return property;
    }

    /**
     * A property typed by its initial value.
     */
    public static Property create(String name, Object value) {
        Property property = create(name, value.getClass());
        property.accessor.setValue(value);
        return property;
    }

    public PropertyDescriptor getDescriptor() { return descriptor; }
    public String getName() { return descriptor.getName(); }
    public Class<?> getType() { return descriptor.getType(); }
    public Object getValue() { return accessor.getValue(); }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    /**
     * Sets the value and tells the listeners.
     */
    public void setValue(Object value) throws ValidationException {
        ValueRange range = descriptor.getValueRange();
        if (range != null) {
            double[] values = value instanceof double[] ? (double[]) value
                    : value instanceof Number ? new double[]{((Number) value).doubleValue()} : new double[0];
            for (double v : values) {
                if (!range.contains(v)) {
                    throw new ValidationException("Value " + v + " of " + getName() + " is out of range");
                }
            }
        }
        Object oldValue = accessor.getValue();
        accessor.setValue(value);
        listeners.firePropertyChange(getName(), oldValue, value);
    }
}
