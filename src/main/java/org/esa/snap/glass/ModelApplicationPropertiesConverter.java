/*
 * Turns model application properties into text and back. parse looks up the plugin named by the
 * first ';'-separated entry, starts from that plugin's default properties and overwrites each
 * parameter given as name=value. format writes the name and every non-null parameter in the same
 * layout. Parameters left out of the text keep the plugin's defaults, so skipping null values in
 * format does not lose them on parsing.
 */
package org.esa.snap.glass;

import com.bc.ceres.binding.ConversionException;
import com.bc.ceres.binding.Converter;
import com.bc.ceres.binding.ConverterRegistry;
import com.bc.ceres.binding.Property;
import com.bc.ceres.binding.ValidationException;
import org.esa.snap.glass.registration.ModelPlugin;
import org.esa.snap.glass.registration.ModelRegistry;

import java.lang.reflect.Array;

/**
 * Model application properties as text: {@code <model name>;<parameter>=<value>;...}, arrays as
 * comma-separated values. The parameters are those of the named model's plugin.
 */
public class ModelApplicationPropertiesConverter implements Converter<ModelApplicationProperties> {

    @Override
    public Class<? extends ModelApplicationProperties> getValueType() {
        return ModelApplicationProperties.class;
    }

    @Override
    public ModelApplicationProperties parse(String text) throws ConversionException {
        String[] entries = text.split(";");
        ModelPlugin plugin = ModelRegistry.getInstance().getModelPlugin(entries[0]);
        if (plugin == null) {
            // An unknown model name fails here, before any parameter is read, because the
            // parameters that can be set come from the plugin.
            throw new ConversionException("No model named " + entries[0]);
        }
        ModelApplicationProperties properties = plugin.createDefaultModelApplicationProperties();
        for (int i = 1; i < entries.length; i++) {
            // The limit of 2 splits only at the first '=', so a value may itself hold '='. An
            // entry with no '=' gives one field and is rejected below, as is a name the model's
            // parameters lack.
            String[] pair = entries[i].split("=", 2);
            Property property = properties.parameters.getProperty(pair[0]);
            if (property == null || pair.length < 2) {
                throw new ConversionException("Not a parameter of " + entries[0] + ": " + entries[i]);
            }
            try {
                // The value text is converted to the property's own type through the converter
                // registry, and a value the property refuses is reported as a conversion error.
                property.setValue(ConverterRegistry.getInstance().parse(pair[1], property.getType(), null));
            } catch (ValidationException e) {
                throw new ConversionException(e.getMessage());
            }
        }
        return properties;
    }

    @Override
    public String format(ModelApplicationProperties properties) {
        StringBuilder text = new StringBuilder(properties.name);
        for (Property property : properties.parameters.getProperties()) {
            Object value = property.getValue();
            if (value == null) {
                continue;
            }
            text.append(';').append(property.getName()).append('=');
            if (value.getClass().isArray()) {
                // Arrays, primitive ones included, are read by reflection and joined with commas:
                // a double array {0.5, 0.8} in a parameter p gives ";p=0.5,0.8".
                for (int i = 0; i < Array.getLength(value); i++) {
                    text.append(i > 0 ? "," : "").append(Array.get(value, i));
                }
            } else {
                text.append(value);
            }
        }
        return text.toString();
    }
}
