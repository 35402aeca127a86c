/*
 * Holds the operator parameters for the dialog in a property set built from the operator's
 * descriptor and backed by parameterMap, so a value set on a property shows up in the map later
 * passed to GPF. It also keeps the source product selected in the form. Five parameters are marked
 * as not visible.
 */
package org.esa.snap.datamodeler.op.ui;

import com.bc.ceres.binding.Property;
import com.bc.ceres.binding.PropertySet;
import com.bc.ceres.binding.ValidationException;

import java.util.HashMap;
import java.util.Map;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.gpf.annotations.ParameterDescriptorFactory;

public class DataModelerOpFormModel {

    private Product sourceProduct;
    private final PropertySet container;
    /**
     * Initialised before the constructor body runs, so the container can be bound to it.
     */
    private final Map<String, Object> parameterMap = new HashMap<>();

    public static final String MODEL_FILE_PROPERTY = "modelFile";
    public static final String VALID_PIXEL_EXPRESSION_PROPERTY = "validPixelExpression";
    public static final String OUTPUT_BAND_CONFIGURATIONS_PROPERTY = "outputBandConfigurations";
    public static final String BANDS_CORRESPONDING_TO_MODEL_DIMENSIONS_PROPERTY = "bandsCorrespondingToModelDimensions";
    public static final String MODEL_APPLICATION_PROPERTIES_PROPERTY = "modelApplicationProperties";

    DataModelerOpFormModel(String operatorName) {
        container = ParameterDescriptorFactory.createMapBackedOperatorPropertyContainer(operatorName, parameterMap);
        // Setting the "visible" attribute to false marks these properties as not to be shown in
        // generated parameter panels.
        container.getProperty(MODEL_FILE_PROPERTY).getDescriptor().setAttribute("visible", false);
        container.getProperty(VALID_PIXEL_EXPRESSION_PROPERTY).getDescriptor().setAttribute("visible", false);
        container.getProperty(MODEL_APPLICATION_PROPERTIES_PROPERTY).getDescriptor().setAttribute("visible", false);
        container.getProperty(BANDS_CORRESPONDING_TO_MODEL_DIMENSIONS_PROPERTY).getDescriptor().setAttribute("visible", false);
        container.getProperty(OUTPUT_BAND_CONFIGURATIONS_PROPERTY).getDescriptor().setAttribute("visible", false);

        sourceProduct = null;
        // Fills the map with the descriptor defaults, e.g. true for outputSourceProductBands.
        container.setDefaultValues();
    }

    PropertySet getPropertySet() {
        return container;
    }

    public Property getProperty(String propertyName) {
        return container.getProperty(propertyName);
    }

    /**
     * A value rejected by validation is only printed; the property keeps its previous value.
     */
    public void setPropertyValue(String propertyName, Object value) {
        try {
            container.getProperty(propertyName).setValue(value);
        } catch (ValidationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept outside the property set; the dialog passes it to GPF separately from the parameter
     * map.
     */
    public void setSourceProduct(Product sourceProduct) {
        this.sourceProduct = sourceProduct;
    }

    public Product getSourceProduct() {
        return sourceProduct;
    }

    Map<String, Object> getParameterMap() {
        return parameterMap;
    }
}
