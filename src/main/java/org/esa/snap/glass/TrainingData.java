package org.esa.snap.glass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data object, that holds the data to train a GLASS model.
 */
public class TrainingData {

    private Map<String, double[][]> labelToDataMap;
    private int numberOfDimensions;
    private int numberOfEntries;
    private String[] inputBandNames;

    /**
     * Constructor
     * @param data the data per class
     * @param labels the labels
     * @param inputBandNames the names of the input bands
     * @throws IllegalArgumentException
     */
    public TrainingData(double[][][] data, String[] labels, String[] inputBandNames) throws IllegalArgumentException {
        if (data.length != labels.length) {
            throw new IllegalArgumentException("Length of data is different from length of labels");
        }
        // Only the first row of the first class is checked against the band names, so other rows
        // are not validated here.
        if (data.length > 0 && data[0].length > 0 && data[0][0].length != inputBandNames.length) {
            throw new IllegalArgumentException("Length of data columns is different from length of input band names");
        }

        this.inputBandNames = inputBandNames;
        labelToDataMap = new HashMap<>();
        numberOfDimensions = 0;
        numberOfEntries = 0;
        for (int i = 0; i < labels.length; i++) {
            // A duplicate label replaces the earlier class data, whose rows are no longer counted.
            double[][] replacedData = labelToDataMap.put(labels[i], data[i]);
            if (replacedData != null) {
                numberOfEntries -= replacedData.length;
            }
            numberOfEntries += data[i].length;
            // The dimensionality is taken from the last non-empty class. It stays 0 when every
            // class is empty.
            if (data[i].length > 0 && data[i][0].length > 0) {
                numberOfDimensions = data[i][0].length;
            }
        }
    }

    /**
     * Constructor
     * @param data mixed labeled data
     * @param labels the labels
     * @param inputBandNames the names of the input bands
     * @throws IllegalArgumentException
     */
    public TrainingData(double[][] data, String[] labels, String[] inputBandNames) throws IllegalArgumentException {
        if (data.length != labels.length) {
            throw new IllegalArgumentException("Length of data is different from length of labels");
        }
        if (data.length > 0 && data[0].length != inputBandNames.length) {
            throw new IllegalArgumentException("Length of data columns is different from length of input band names");
        }

        numberOfDimensions = 0;
        numberOfEntries = data.length;
        this.inputBandNames = inputBandNames;
        if (data.length > 0) {
            numberOfDimensions = data[0].length;
        }

        Map<String, List<double[]>> labelToDataListMap = new HashMap<>();
        for (int i = 0; i < labels.length; i++) {
            String label = labels[i];
            // Rows are grouped by label in input order. Each label then becomes one per-class
            // array.
            if (labelToDataListMap.containsKey(label)) {
                labelToDataListMap.get(label).add(data[i]);
            } else {
                List<double[]> dataList = new ArrayList<>();
                dataList.add(data[i]);
                labelToDataListMap.put(label, dataList);
            }
        }

        labelToDataMap = new HashMap<>();

        Set<Map.Entry<String, List<double[]>>> entries = labelToDataListMap.entrySet();
        for (Map.Entry<String, List<double[]>> entry : entries) {
            List<double[]> entryValueList = entry.getValue();
            double[][] entryValues = entryValueList.toArray(new double[entryValueList.size()][]);
            labelToDataMap.put(entry.getKey(), entryValues);
        }
    }

    /**
     * Provides the data for a class
     * @param label the label name
     * @return the data
     */
    public double[][] getData(String label) {
        if (!labelToDataMap.containsKey(label)) {
            // An unknown label yields an empty array instead of null.
            return new double[0][0];
        }
        return labelToDataMap.get(label);
    }

    /**
     * Removes the data of a class
     * @param label the label name
     */
    public void removeData(String label) {
        if (labelToDataMap.containsKey(label)) {
            double[][] removed = labelToDataMap.remove(label);
            numberOfEntries -= removed.length;
        }
    }

    /**
     * @return names off all stored labels
     */
    public String[] getLabels() {
        return labelToDataMap.keySet().toArray(new String[labelToDataMap.size()]);
    }

    /**
     * @return number of dimensions of the data
     */
    public int getNumberOfDimensions() {
        return numberOfDimensions;
    }

    /**
     * Copies the instance; the per-class row arrays are copied, the rows themselves are shared
     * @return a copy of this instance
     */
    public TrainingData copy() {
        int numberOfClasses = labelToDataMap.size();
        String[] labels = new String[numberOfClasses];
        double[][][] newData = new double[numberOfClasses][][];
        for (int i = 0; i < numberOfClasses; i++) {
            // The key set is converted to an array on every iteration, so this copy costs
            // quadratic time in the number of classes.
            labels[i] = labelToDataMap.keySet().toArray()[i].toString();
            double[][] classData = labelToDataMap.get(labels[i]);
            newData[i] = classData.clone();
        }
        return new TrainingData(newData, labels, inputBandNames);
    }

    /**
     * Replaces the data for a class
     * @param label the label name of the class
     * @param classData the new dataset
     */
    public void setData(String label, double[][] classData) {
        // The new rows must match the stored dimensionality. An empty array always passes.
        if (classData.length > 0 && classData[0].length != numberOfDimensions) {
            throw new IllegalArgumentException("New data has wrong dimensionality");
        }
        if (!labelToDataMap.containsKey(label)) {
            numberOfEntries += classData.length;
        } else {
            // numberOfEntries is adjusted by the difference in row count. Example: replacing 10
            // rows with 4 subtracts 6.
            numberOfEntries += classData.length - labelToDataMap.get(label).length;
        }
        labelToDataMap.put(label, classData);
    }

    /**
     * @return the number of all stored data entries
     */
    public int getNumberOfEntries(){
        return numberOfEntries;
    }

    /**
     * @return the names of the input bands
     */
    public String[] getInputBandNames(){
        return inputBandNames;
    }
}
