/*
 * Keeps index names, values and descriptions in three lists that addIndex keeps in step.
 */
package org.esa.beam.framework.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's index coding: named sample values of a band that holds classes.
 */
public class IndexCoding implements ProductNode {

    private final String name;
    private final List<String> names = new ArrayList<>();
    private final List<Integer> values = new ArrayList<>();
    private final List<String> descriptions = new ArrayList<>();

    public IndexCoding(String name) {
        this.name = name;
    }

    @Override
    public String getName() { return name; }

    public void addIndex(String indexName, int value, String description) {
        names.add(indexName);
        values.add(value);
        descriptions.add(description);
    }

    public int getSampleCount() { return names.size(); }
    public String getSampleName(int index) { return names.get(index); }
    public int getSampleValue(int index) { return values.get(index); }
}
