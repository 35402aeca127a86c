/*
 * Declares what a sub-panel of the colour manipulation form must provide. It takes show, hide,
 * update and reset calls that carry a FormModel and reacts to raster property events. It also
 * supplies its content panel, tool buttons, extra options form and rasters.
 */
package org.esa.snap.rcp.colormanip;

import java.awt.Component;

import javax.swing.AbstractButton;

import org.esa.snap.core.datamodel.ProductNodeEvent;
import org.esa.snap.core.datamodel.RasterDataNode;

interface ColorManipulationChildForm {

    ColorManipulationForm getParentForm();

    void handleFormShown(FormModel formModel);

    void handleFormHidden(FormModel formModel);

    void updateFormModel(FormModel formModel);

    void resetFormModel(FormModel formModel);

    void handleRasterPropertyChange(ProductNodeEvent event, RasterDataNode raster);

    Component getContentPanel();

    AbstractButton[] getToolButtons();

    MoreOptionsForm getMoreOptionsForm();

    RasterDataNode[] getRasters();

}
