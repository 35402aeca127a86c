package org.esa.snap.core.image;

/**
 * Stand-in for the framework's resolution level; the stand-ins compute level 0 (full resolution).
 */
public class ResolutionLevel {

    public static final ResolutionLevel MAXRES = new ResolutionLevel(0);

    private final int index;

    public ResolutionLevel(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
