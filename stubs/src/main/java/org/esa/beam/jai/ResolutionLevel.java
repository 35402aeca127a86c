package org.esa.beam.jai;

/**
 * Stand-in for the framework's resolution level under its older package.
 */
public class ResolutionLevel extends org.esa.snap.core.image.ResolutionLevel {

    public static final ResolutionLevel MAXRES = new ResolutionLevel(0);

    public ResolutionLevel(int index) {
        super(index);
    }
}
