/*
 * Two-tab panel, one tab with the I/O parameters from the operator descriptor and one with the
 * processing parameters, both sharing one DataModelerOpFormModel through a
 * DataModelerOpFormModelHandler. Changes in the source product selection are passed to the
 * handler, and a non-null selection also renames the target product. The dialog calls prepareShow
 * and prepareHide around display. It moves parameter values between the model's property set and
 * external maps with updateParameterMap and updateFormModel.
 */
package org.esa.snap.datamodeler.op.ui;

import com.bc.ceres.binding.ConversionException;
import com.bc.ceres.binding.Property;
import com.bc.ceres.binding.PropertySet;
import com.bc.ceres.binding.ValidationException;
import com.bc.ceres.swing.selection.SelectionChangeEvent;
import com.bc.ceres.swing.selection.SelectionChangeListener;

import java.util.Map;

import javax.swing.JTabbedPane;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.gpf.GPF;
import org.esa.beam.framework.gpf.OperatorSpi;
import org.esa.beam.framework.gpf.OperatorSpiRegistry;
import org.esa.beam.framework.gpf.descriptor.OperatorDescriptor;
import org.esa.beam.framework.gpf.ui.DefaultIOParametersPanel;
import org.esa.beam.framework.gpf.ui.SourceProductSelector;
import org.esa.beam.framework.gpf.ui.TargetProductSelector;
import org.esa.beam.framework.ui.AppContext;

public class DataModelerOpForm extends JTabbedPane {

    private final AppContext appContext;
    private final String operatorName;
    private final DataModelerOpFormModel dataModelerOpModel;
    private SourceProductSelector sourceProductSelector;
    private final DataModelerOpFormModelHandler dataModelerOpFormModelHandler;

    public DataModelerOpForm(TargetProductSelector targetProductSelector, AppContext appContext, String operatorName) {
        this.appContext = appContext;
        this.operatorName = operatorName;
        // Model and handler are created before createUI, which hands the handler to the processing
        // panel and assigns the sourceProductSelector used just below.
        dataModelerOpModel = new DataModelerOpFormModel(operatorName);
        dataModelerOpFormModelHandler = new DataModelerOpFormModelHandler(dataModelerOpModel);
        createUI(targetProductSelector);
        // For a non-null selection, e.g. a product "scene1", the handler receives it and the
        // target name becomes "scene1_PRED"; a null selection changes nothing here.
        sourceProductSelector.addSelectionChangeListener(new SelectionChangeListener() {
            @Override
            public void selectionChanged(SelectionChangeEvent event) {
                final Product selectedSourceProduct = sourceProductSelector.getSelectedProduct();
                if (selectedSourceProduct != null) {
                    dataModelerOpFormModelHandler.updateSourceProduct(selectedSourceProduct);
                    targetProductSelector.getModel().setProductName(selectedSourceProduct.getName() + "_PRED");
                }
            }

            @Override
            public void selectionContextChanged(SelectionChangeEvent event) {
            }
        });
        // Pushes the initial selection, which may be null, so the handler starts in step with the
        // selector.
        dataModelerOpFormModelHandler.updateSourceProduct(sourceProductSelector.getSelectedProduct());
    }

    private void createUI(TargetProductSelector selector) {

        final OperatorSpiRegistry spiRegistry = GPF.getDefaultInstance().getOperatorSpiRegistry();
        final OperatorSpi operatorSpi = spiRegistry.getOperatorSpi(operatorName);
        // The operator must be registered under operatorName, otherwise construction of the form
        // fails.
        if (operatorSpi == null) {
            throw new IllegalArgumentException("No SPI found for operator name '" + operatorName + "'");
        }
        OperatorDescriptor operatorDescriptor = operatorSpi.getOperatorDescriptor();
        DefaultIOParametersPanel ioPanel = new DefaultIOParametersPanel(appContext, operatorDescriptor, selector);
        DataModelerOpProcessingPanel processingPanel = new DataModelerOpProcessingPanel(dataModelerOpFormModelHandler);

        // Takes the first source product selector of the panel, which feeds the operator's single
        // source product.
        sourceProductSelector = ioPanel.getSourceProductSelectorList().get(0);
        sourceProductSelector.addSelectionChangeListener(new SelectionChangeListener() {
            @Override
            public void selectionChanged(SelectionChangeEvent event) {
                // This listener forwards every selection, null included, to the handler, so the
                // handler also sees a deselection.
                dataModelerOpFormModelHandler.updateSourceProduct(sourceProductSelector.getSelectedProduct());
            }

            @Override
            public void selectionContextChanged(SelectionChangeEvent event) {
            }
        });

        addTab("I/O Parameters", ioPanel);
        addTab("Processing Parameters", processingPanel);
    }

    DataModelerOpFormModel getFormModel() {
        return dataModelerOpModel;
    }

    void prepareShow() {
        // Loads the selector's products; prepareHide releases them again.
        sourceProductSelector.initProducts();
    }

    void prepareHide() {
        sourceProductSelector.releaseProducts();
    }

    /**
     * Overwrites map entries with the current value of every property in the model's container.
     */
    void updateParameterMap(Map<String, Object> parameterMap) {
        final PropertySet container = dataModelerOpModel.getPropertySet();
        for (Property property : container.getProperties()) {
            parameterMap.put(property.getName(), container.getValue(property.getName()));
        }
    }

    /**
     * Copies values from the map into matching properties; names absent from the map or mapped to
     * null keep their current values. A ValidationException from one property stops the loop, and
     * properties set before it stay changed.
     */
    public void updateFormModel(Map<String, Object> parameterMap) throws ValidationException, ConversionException {
        Property[] properties = dataModelerOpModel.getPropertySet().getProperties();
        for (Property property : properties) {
            final String propertyName = property.getName();
            final Object newValue = parameterMap.get(propertyName);
            if (newValue != null) {
                property.setValue(newValue);
            }
        }
    }

    public DataModelerOpFormModelHandler getDataModelerOpFormModelHandler() {
        return dataModelerOpFormModelHandler;
    }

}
