package org.esa.snap.glass;

import org.esa.beam.framework.datamodel.ImageInfo;
import org.esa.beam.framework.datamodel.IndexCoding;
import org.esa.snap.glass.util.ModelException;

import java.io.Serializable;

/**
 * An output band of a model: its name, description, data type and no-data value, its index coding
 * and colours where it holds classes, and the applier that computes it.
 */
public abstract class OutputBandConfiguration implements Serializable {

    private final String name;
    private final String description;

    protected OutputBandConfiguration(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() { return name; }
    public String getDescription() { return description; }

    public abstract int getDataType();

    public abstract double getNoData();

    public abstract IndexCoding getIndexCoding(String bandName, Model model);

    public abstract ImageInfo createImageInfo(IndexCoding indexCoding, Model model);

    public abstract BandModelApplier createApplier(Model model) throws ModelException;
}
