package org.esa.beam.framework.gpf.ui;

import com.bc.ceres.binding.ConversionException;
import com.bc.ceres.binding.ValidationException;

import java.util.Map;

/**
 * Stand-in for the framework's parameter updater: a dialog's hooks around saving and loading its
 * operator's parameters.
 */
public interface ParameterUpdater {

    /**
     * Called before the parameters are saved, to bring the map up to date with the dialog.
     */
    void handleParameterSaveRequest(Map<String, Object> parameterMap);

    /**
     * Called after parameters were loaded into the map, to bring the dialog up to date.
     */
    void handleParameterLoadRequest(Map<String, Object> parameterMap) throws ValidationException, ConversionException;
}
