package org.esa.beam.framework.gpf.ui;

import com.bc.ceres.binding.ConversionException;
import com.bc.ceres.binding.ConverterRegistry;
import com.bc.ceres.binding.PropertySet;
import com.bc.ceres.binding.ValidationException;
import org.esa.beam.framework.gpf.annotations.Parameter;
import org.esa.beam.framework.gpf.descriptor.OperatorDescriptor;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the framework's parameter support: saves an operator's parameters to a properties
 * file, as the texts that each parameter's converter writes, and loads them back.
 */
public class OperatorParameterSupport {

    private final OperatorDescriptor operatorDescriptor;
    private final PropertySet propertySet;
    private final Map<String, Object> parameterMap;
    private final ParameterUpdater parameterUpdater;

    public OperatorParameterSupport(OperatorDescriptor operatorDescriptor, PropertySet propertySet,
                                    Map<String, Object> parameterMap, ParameterUpdater parameterUpdater) {
        this.operatorDescriptor = operatorDescriptor;
        this.propertySet = propertySet;
        this.parameterMap = parameterMap;
        this.parameterUpdater = parameterUpdater;
    }

    /**
     * The parameters as texts, after the updater brought the map up to date.
     */
    public Properties toProperties() throws ConversionException {
        parameterUpdater.handleParameterSaveRequest(parameterMap);
        Properties properties = new Properties();
        for (Field field : operatorDescriptor.getParameterFields()) {
            String name = OperatorDescriptor.getParameterName(field);
            if (parameterMap.get(name) != null) {
                properties.setProperty(name, ConverterRegistry.getInstance().format(parameterMap.get(name), field.getAnnotation(Parameter.class).converter()));
            }
        }
        return properties;
    }

    /**
     * The file is a Java properties file in this stub, whereas the framework stores and loads
     * operator parameters as XML.
     */
    public void storeParameters(File file) throws IOException, ConversionException {
        try (Writer writer = new FileWriter(file)) {
            toProperties().store(writer, operatorDescriptor.getAlias() + " parameters");
        }
    }

    public void loadParameters(File file) throws IOException, ConversionException, ValidationException {
        Properties properties = new Properties();
        try (Reader reader = new FileReader(file)) {
            properties.load(reader);
        }
        for (Field field : operatorDescriptor.getParameterFields()) {
            String name = OperatorDescriptor.getParameterName(field);
            if (properties.containsKey(name) && propertySet.isPropertyDefined(name)) {
                Object value = ConverterRegistry.getInstance().parse(properties.getProperty(name), field.getType(), field.getAnnotation(Parameter.class).converter());
                propertySet.getProperty(name).setValue(value);
            }
        }
        parameterUpdater.handleParameterLoadRequest(parameterMap);
    }
}
