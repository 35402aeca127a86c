package org.esa.beam.jai;

import com.bc.ceres.glevel.MultiLevelModel;

/**
 * Stand-in for the framework's resolution level under its older package.
 */
public class ResolutionLevel extends org.esa.snap.core.image.ResolutionLevel {

    public static final ResolutionLevel MAXRES = new ResolutionLevel(0);

    public ResolutionLevel(int index) {
        super(index);
    }

    public static ResolutionLevel create(MultiLevelModel model, int level) {
        return level == 0 ? MAXRES : new ResolutionLevel(level);
    }
}
