package com.bc.siocs.core;

import com.bc.ceres.binding.ValidationException;

import java.io.IOException;

/**
 * Stand-in for the framework's forward model: gives the modelled signal of a parameter vector.
 */
public interface ForwardModel {

    void setReferenceSignal(double[] referenceSignal);

    void finishOptimization(double[] referenceSignal, double[] parameters);

    double[] getModeledSignal(double[] parameters) throws Exception;

    String[] getRequiredNonSpectralBandNames() throws IOException;

    String[] getNonSpectralTargetBandNames() throws ValidationException;

    String getUnit(String name);

    String getDescription(String name);

    double[] getWavelengths();

    String getName();

    String[] getBandsRequiredForInitialization() throws IOException, ValidationException;

    boolean returnsIrradianceReflectances();

    void dispose();
}
