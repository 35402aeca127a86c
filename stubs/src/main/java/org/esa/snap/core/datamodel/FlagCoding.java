package org.esa.snap.core.datamodel;

/**
 * Stand-in for the framework's flag coding: marks a band as holding flag bits.
 */
public class FlagCoding {

    private final String name;

    public FlagCoding(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
