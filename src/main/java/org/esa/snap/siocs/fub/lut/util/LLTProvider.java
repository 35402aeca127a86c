package org.esa.snap.siocs.fub.lut.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache of the corner spectra read from the file for cells outside the loaded block, keyed by the
 * cell's corner indices. Not thread-safe: one per thread.
 */
public class LLTProvider {

    private final Map<String, float[][]> llts = new HashMap<>();

    public void addLLT(int[] lower, float[][] llt) {
        llts.put(Arrays.toString(lower), llt);
    }

    /**
     * The spectra cached for these corner indices, null when there are none.
     */
    public float[][] getLLT(int[] lower) {
        return llts.get(Arrays.toString(lower));
    }
}
