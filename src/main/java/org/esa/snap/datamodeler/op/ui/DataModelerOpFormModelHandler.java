/*
 * Connects the operator form's property model to its processing panel. Property reads and writes
 * pass straight through to the form model, while source-product and model changes go first to the
 * form model and then to the panel. The panel must be set through setProcessingPanel before
 * updateSourceProduct or updateModel is called, since both use it without a null check.
 */
package org.esa.snap.datamodeler.op.ui;

import com.bc.ceres.binding.Property;
import com.bc.ceres.binding.PropertySet;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.esa.beam.framework.datamodel.Product;
import org.esa.snap.glass.Model;
import org.esa.snap.glass.ModelIO;

public class DataModelerOpFormModelHandler {

    private final DataModelerOpFormModel dataModelerOpModel;
    /**
     * Not final and unset by the constructor, so it stays null until setProcessingPanel is called.
     */
    private DataModelerOpProcessingPanel processingPanel;

    public DataModelerOpFormModelHandler(final DataModelerOpFormModel dataModelerOpModel) {
        this.dataModelerOpModel = dataModelerOpModel;
    }

    public void setProcessingPanel(final DataModelerOpProcessingPanel processingPanel) {
        this.processingPanel = processingPanel;
    }


    public PropertySet getPropertySet() {
        return dataModelerOpModel.getPropertySet();
    }


    public Object getPropertyValue(String propertyName) {
        return dataModelerOpModel.getProperty(propertyName).getValue();
    }

    public void setPropertyValue(String propertyName, Object value) {
        dataModelerOpModel.setPropertyValue(propertyName, value);
    }


    public Product getSourceProduct() {
        return dataModelerOpModel.getSourceProduct();
    }

    public void updateSourceProduct(Product product) {
        dataModelerOpModel.setSourceProduct(product);
        processingPanel.updateSourceProduct(product);
    }

    // reads the model file given in the parameter map and refreshes the processing panel
    public void updateModel(Map<String, Object> parameterMap) throws IOException {
        // The cast requires the value stored under MODEL_FILE_PROPERTY to be a File; any other
        // type throws ClassCastException here.
        File modelFile = (File) parameterMap.get(DataModelerOpFormModel.MODEL_FILE_PROPERTY);
        Model model = ModelIO.readModel(modelFile);
        // Reached only if readModel returns normally, so a failed read leaves the panel's current
        // model and values unchanged.
        updateProcessingPanel(model, modelFile, parameterMap);
    }


    private void updateProcessingPanel(Model model, File modelFile, Map<String, Object> parameterMap) {
        // The new model and its file are handed over before update applies the parameter map.
        processingPanel.setModel(model, modelFile);
        processingPanel.update(parameterMap);
    }

    public Property getProperty(String propertyName) {
        return dataModelerOpModel.getProperty(propertyName);
    }

}
